/*
 * Export wizard that writes each keyword unit from the shared LogoController as one CSV line into
 * logos_export.csv, inside a folder chosen on its single page. addPages creates the page that
 * performFinish later reads, so finishing depends on that order.
 */
package de.jaldavo.monitor.view.logo.wizards;

import de.jaldavo.monitor.view.logo.controller.KeywordUnit;
import de.jaldavo.monitor.view.logo.controller.LogoController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class LogoExportWizard extends Wizard implements IExportWizard {
	
	private ExportWizardPage page1;
	
	public LogoExportWizard(){
		super();
		setWindowTitle(Messages.ExportWizardPage_Title);
		setNeedsProgressMonitor(false);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public boolean performFinish() {
		String folder = page1.getFolder();
		// Without a chosen folder the wizard stays open by returning false.
		if(folder == null)
			return false;
		
		// FileOutputStream truncates an existing file of this name, so a repeated export replaces
		// the previous one.
		File file = new File(folder+"/logos_export.csv"); //$NON-NLS-1$
		try {
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			List<KeywordUnit> data = LogoController.getInstance().getKeywordUnits();
			for (KeywordUnit unit : data) {
				wr.write(unit.toCSVEntry());
				wr.newLine();
			}
			wr.flush();
			wr.close();
			
		} catch (Exception e){
			// Any failure while getting or writing the units is shown to the user and logged, and
			// finishing still returns true, so the dialog closes.
			Status status = new Status(IStatus.ERROR, "de.jaldavo.monitor.view.logo", NLS.bind(Messages.LogoExportWizard_CouldNotExport, e.getMessage()), e);
	        StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);			
		}
		
		return true;
	}
	
	@Override
	public void addPages() {
		page1 = new ExportWizardPage();
		addPage(page1);
	}
}
