/*
 * Eclipse import wizard with one page whose rows are written as mappings into the shared feedback
 * controller when the user finishes, then saved. addPages creates the page that performFinish
 * later reads.
 */
package de.jaldavo.monitor.view.feedback;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportWizardID extends Wizard implements IImportWizard {

	private ImportIDWizardPage page1;

	public ImportWizardID() {
		setWindowTitle(Messages.ImportIDWizardPage_Title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		page1 = new ImportIDWizardPage();
		addPage(page1);
	}

	@Override
	public boolean performFinish() {

		final List<String[]> data = page1.getInputData();

		FeedbackController controller = FeedbackController.getInstance();
		for(String[] s : data) {
			// Add the mapping, or update it if it already exists
			try {
				// Each row needs at least three entries here, or indexing throws.
				controller.addMapping(s[0], s[1], s[2]);
			} catch (FeedbackException e) {
				try {
					controller.editMapping(s[0], s[1], s[2]);
				} catch (FeedbackException ex) {
					// A failed edit is only logged, and the loop goes on with the next row.
					StatusManager.getManager().handle(
							new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), //$NON-NLS-1$
							StatusManager.LOG
							);
				}				
			}
		}
		// Saves once, after all rows, even when some of them failed.
		controller.save();

		return true;
	}
}
