/*
 * Holds the localized name and log message of the function-loading job, assigned by NLS from the
 * functions messages bundle.
 */
package de.jaldavo.monitor.view.feedback.wizards.functions;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.wizards.functions.messages"; //$NON-NLS-1$
	public static String LoadFunctionsJob_LoadFunctions;
	public static String LoadFunctionsJob_Name;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
