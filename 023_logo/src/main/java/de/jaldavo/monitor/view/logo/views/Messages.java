/*
 * Localized strings for the logo views; on class load NLS fills each public static field from the
 * bundle entry with the same key.
 */
package de.jaldavo.monitor.view.logo.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.logo.views.messages";
	public static String LogoSourceWizard_Title;
	public static String LogoSourceWizardPage_Description;
	public static String LogoSourceWizardPage_Error;

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
