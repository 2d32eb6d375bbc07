/*
 * Import wizard with a single page that shows HTML in an embedded browser; init ignores the
 * workbench and selection, and finishing does no work.
 */
package de.jaldavo.monitor.view.logo.views;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class LogoSourceWizard extends Wizard implements IImportWizard {
	
	private LogoSourceWizardPage page1;

	public LogoSourceWizard() {
	    setWindowTitle(Messages.LogoSourceWizard_Title);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		page1 = new LogoSourceWizardPage();
		addPage(page1);
	}

	@Override
	public boolean performFinish() {
		// Returning true lets the wizard close on Finish without reading anything from the page.
		return true;
	}

}
