/*
 * Imports sounds through a one-page wizard: on finish, each row the page collected goes as two
 * strings to the shared sound controller, and the controller's data is saved once after all rows.
 */
package de.jaldavo.monitor.sound;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class SoundImportWizard extends Wizard implements IImportWizard {

	private ImportWizardPage page1;

	public SoundImportWizard() {
		super();
		setWindowTitle(Messages.SoundImportWizard_Title);
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	@Override
	public boolean performFinish() {
		List<String[]> data = page1.getInputData();
		SoundController con = SoundController.getInstance();
		for (String[] arr:data) {
			try {
				con.addSound(arr[0], arr[1]);
			} catch (SoundException e1) {
				// A failing row is logged and shown to the user, and the loop moves on, so the
				// other rows are still added and saved.
				StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",e1.getLocalizedMessage(),e1),StatusManager.LOG | StatusManager.SHOW);
			}
		}
		con.saveData();
		return true;
	}

	@Override
	public void addPages() {
		page1 = new ImportWizardPage();
		addPage(page1);
	}

}
