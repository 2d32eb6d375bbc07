/*
 * Imports rows read by its single page into the FeedbackController singleton as group headers or
 * persons, chosen by each row's length, then rebuilds the controller's control and saves. A row
 * that fails is logged and the rest still import.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportPersonsWizard extends Wizard implements IImportWizard {

	/**
	 * Created in addPages, so performFinish relies on the pages having been added first.
	 */
	private ImportPersonWizardPage page1;
	
	public ImportPersonsWizard() {
		setWindowTitle(Messages.ImportPersonsWizard_Title);
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public boolean performFinish() {
		List<String[]> data = page1.getInputData();
		FeedbackController con = FeedbackController.getInstance();
		for (String[] arr : data) {
			// Column order is name, group, code, male flag, image path: two columns give a header,
			// four a person, five a person with its own image.
			if (arr.length != 2 && arr.length != 4 && arr.length != 5) {
				continue;
			}
			String name = arr[0];
			String group = arr[1];
			boolean isMale = true;
			if (arr.length == 4 || arr.length == 5) {
				String tmp = arr[3].toLowerCase();
				// Lowercased first, so "TRUE" or "Ja" give true and any other text gives false.
				isMale = (tmp.equals("true") || tmp.equals("ja"));
			}
			try {
				
				if (arr.length == 2) {
					con.addHeader(group, name);
				}
				else {
					String code = arr[2];
					if (arr.length == 5) {
						FeedbackPerson p = con.addPerson(name, code, group, isMale);
						p.setImagePath(arr[4]);
						p.setUseOwnImage(true);
					}
					else {
						con.addPerson(name, code, group, isMale);
					}
				}
			} catch (FeedbackException e) {
				// Only written to the log, not shown to the user; this row is skipped and the loop
				// goes on.
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG);
			}
		}
		con.createControl();
		con.save();
		return true;
	}
	
	@Override
	public void addPages() {
		page1 = new ImportPersonWizardPage();
		addPage(page1);
	}

}
