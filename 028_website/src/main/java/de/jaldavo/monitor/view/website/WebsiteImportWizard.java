/*
 * Import wizard whose single page supplies rows of strings; on finish, the first two entries of
 * each row are added as a website through the controller, and the row count is written to the
 * plugin log.
 */
package de.jaldavo.monitor.view.website;

import de.jaldavo.monitor.view.website.controller.WebsiteController;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class WebsiteImportWizard extends Wizard implements IImportWizard {

	private ImportWizardPage page1;
	
	public WebsiteImportWizard() {
		setWindowTitle(Messages.WebsiteImportWizard_Title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench,
	        IStructuredSelection selection) {
	}

	@Override
	public boolean performFinish() {
		// page1 is set in addPages, which the wizard framework calls before the dialog opens, so
		// it is non-null here; every row needs at least two elements or the indexing throws.
		List<String[]> data = page1.getInputData();
		WebsiteController controller = WebsiteController.getInstance();
		for(String[] arr : data) {
			controller.addWebsite(arr[0], arr[1]);
		}
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", NLS.bind(Messages.ImportWizard_Success, data.size())));
		return true;
	}
	
	  public void addPages() {
		    page1 = new ImportWizardPage();
		    addPage(page1);
		  }

}
