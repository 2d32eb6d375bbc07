/*
 * Runs a one-page import wizard: the page collects rows as string arrays, and finishing passes
 * them to the LogoController singleton's CSV import, whose boolean result decides whether the
 * wizard closes.
 */
package de.jaldavo.monitor.view.logo;

import de.jaldavo.monitor.view.logo.controller.LogoController;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard um einen Import einer CSV-Datei vorzunehmen
 *
 */
public class ImportWizard extends Wizard implements IImportWizard {
	private ImportWizardPage page1;
	
	public ImportWizard() {
		setWindowTitle(Messages.ImportWizard_title);
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public boolean performFinish() {
		List<String[]> data = page1.getInputData();
		
		// Nun werden die Daten an den Controller weitergegeben
		LogoController con = LogoController.getInstance();
		return con.importCSV(data);
	}
	
	public void addPages() {
		// addPages must run before performFinish, because page1 is only assigned here.
		page1 = new ImportWizardPage();
		addPage(page1);
	}

}
