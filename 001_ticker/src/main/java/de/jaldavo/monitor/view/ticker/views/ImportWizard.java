/*
 * A one-page import wizard that passes each row from its page to the ticker controller as a pair
 * of strings. It then saves everything once and logs how many rows were imported.
 */
package de.jaldavo.monitor.view.ticker.views;

import de.jaldavo.monitor.view.ticker.Activator;
import de.jaldavo.monitor.view.ticker.controller.TickerController;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportWizard extends Wizard implements IImportWizard {

	private ImportWizardPage page1;

	public ImportWizard() {
		super();
		setWindowTitle(Messages.ImportWizard_Import);
		setNeedsProgressMonitor(true);
	}


	/**
	 * The workbench and selection are ignored; the page needs neither.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public boolean performFinish() {
		// page1 is created in addPages, which the wizard framework calls before finishing is
		// possible.
		List<String[]> data = page1.getInputData();
		TickerController controller = TickerController.getInstance();
		
		// Each row needs at least two entries; only the first two are used.
		for (String[] arr : data) {
			controller.setInformation(arr[0], arr[1]);
		}
		// Saves once, after all rows are set, rather than once per row.
		controller.saveData();
		
		// The row count fills the success message, so three rows log it bound with 3.
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", NLS.bind(Messages.ImportWizard_Success, data.size())));
		
		return true;
	}

	public void addPages() {
		page1 = new ImportWizardPage();
		addPage(page1);
	}
}
