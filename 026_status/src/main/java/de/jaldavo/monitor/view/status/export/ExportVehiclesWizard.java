/*
 * Provides an Eclipse export wizard with one page that supplies a target path. On finish it passes
 * that path to VehicleExportHelper.export, then logs and shows an informational success status
 * naming the path.
 */
package de.jaldavo.monitor.view.status.export;

import de.jaldavo.monitor.view.status.controller.helper.VehicleExportHelper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wizard for the status view to export units.
 */
public class ExportVehiclesWizard extends Wizard implements IExportWizard {

  /**
   * This is assigned only in addPages, so performFinish depends on the framework calling addPages
   * first.
   */
  ExportVehiclesWizardPage page1;

  /**
   * Creates the Wizard.
   */
  public ExportVehiclesWizard() {
    super();
    setWindowTitle(Messages.ExportVehiclesWizard_Title);
    setNeedsProgressMonitor(true);
  }

  /**
   * init.
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
  }

  /**
   * Add pages.
   */
  public void addPages() {
    page1 = new ExportVehiclesWizardPage();
    addPage(page1);
  }

  /**
   * Exports the units to the chosen file.
   */
  public boolean performFinish() {
    // Gather data from wizard pages
    String path = page1.getPath();
    VehicleExportHelper vehicleHelper = new VehicleExportHelper();
    vehicleHelper.export(path);
    // NLS.bind substitutes the path into the bundle's success pattern, and LOG | SHOW both records
    // the status and displays it.
    Status status = new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.ExportVehiclesWizard_Success, path));
    StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
    // Returning true reports success, so the wizard dialog closes.
    return true;
  }

}
