/*
 * Import wizard that hands one VehicleImportHelper to its only page, where the import is prepared,
 * and runs importData on that same helper when Finish is pressed.
 */
package de.jaldavo.monitor.view.status.imports;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.helper.VehicleImportHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportVehiclesWizard extends Wizard implements IImportWizard {
	private ImportVehiclesWizardPage page1;
	private VehicleImportHelper importHelper = new VehicleImportHelper();

	public ImportVehiclesWizard() {
		super();
		setWindowTitle(Messages.ImportWizard_Title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	@Override
	public boolean performFinish() {
		// importData returns true on failure; the error is then shown in a blocking dialog and
		// logged, and returning false keeps the wizard open.
		boolean hasError = importHelper.importData();
		if(hasError) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status",
					Messages.ImportVehiclesWizard_ErrorWithImport), StatusManager.SHOW | StatusManager.LOG | StatusManager.BLOCK);
		}
		return hasError ? false : true;
	}
	
	@Override
	public void addPages() {
		// The page gets the same helper instance that performFinish later imports from.
		page1 = new ImportVehiclesWizardPage(importHelper);
		addPage(page1);
	}

}
