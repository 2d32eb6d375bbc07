package de.jaldavo.monitor.view.status.export;

import de.jaldavo.monitor.view.status.controller.AaoController;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wizard for the status view to export the AAO.
 */
public class ExportAaoWizard extends Wizard implements IExportWizard {

  ExportAaoWizardPriorityPage page1;

  /**
   * Creates the Wizard.
   */
  public ExportAaoWizard() {
    super();
    setWindowTitle(de.jaldavo.monitor.view.status.Messages.ExportAaoWizard_Title);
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
    page1 = new ExportAaoWizardPriorityPage();
    addPage(page1);
  }

  /**
   * Exports the AAO to the chosen file.
   */
  public boolean performFinish() {
    // Gather data from wizard pages
    String path = page1.getPath();
    AaoController.getInstance().export(path);
    StatusManager.getManager().handle(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.Messages.ExportAaoWizard_Success, path)), StatusManager.LOG | StatusManager.SHOW);
    return true;
  }

}
