/*
 * Holds the localized texts of the startup code; NLS fills each public static String field from
 * the messages bundle when the class loads.
 */
package de.jaldavo.monitor.view.status.startup;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$
	public static String StatusStartup_ErrorLoading;
	public static String StatusStartup_Loaded;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
		
	}	
}
