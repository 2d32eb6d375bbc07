/*
 * Wizard page whose whole area is a browser showing HTML from the plug-in activator, or a fixed
 * error message if getting that HTML throws.
 */
package de.jaldavo.monitor.view.logo.views;

import de.jaldavo.monitor.view.logo.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class LogoSourceWizardPage extends WizardPage {

	private Composite composite;
	private Browser browser;
	
	protected LogoSourceWizardPage() {
		super(Messages.LogoSourceWizard_Title);
	    setTitle(Messages.LogoSourceWizard_Title);
	    setDescription(Messages.LogoSourceWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		// FillLayout makes the single browser child fill the page.
		composite.setLayout(new FillLayout());
		
		browser = new Browser(composite, SWT.NONE);
		// The control is registered before loading, so the page still has one if the HTML lookup
		// fails.
		setControl(composite);
		try {
			browser.setText(Activator.getDefault().getHTML());
		} catch (Exception e) {
			browser.setText(Messages.LogoSourceWizardPage_Error);
		}
		// The page is complete in both cases, so Finish stays enabled even when the error text is
		// shown.
		setPageComplete(true);
	}

}
