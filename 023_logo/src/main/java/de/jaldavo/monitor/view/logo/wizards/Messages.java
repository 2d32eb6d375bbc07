/*
 * Localized export wizard strings, assigned by NLS from the same-named bundle keys at class load;
 * LogoExportWizard_CouldNotExport takes one bound argument, the error message.
 */
package de.jaldavo.monitor.view.logo.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.logo.wizards.messages"; //$NON-NLS-1$
	public static String ExportWizardPage_Description;
	public static String ExportWizardPage_ExportButton;
	public static String ExportWizardPage_Title;
	public static String LogoExportWizard_CouldNotExport;

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
