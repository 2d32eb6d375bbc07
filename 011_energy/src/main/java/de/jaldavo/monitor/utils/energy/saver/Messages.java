/*
 * Holds the localized strings for the saver package; NLS fills each static field at class load
 * from this package's messages bundle, by field name.
 */
package de.jaldavo.monitor.utils.energy.saver;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.utils.energy.saver.messages"; //$NON-NLS-1$
	public static String ScreenSaverController_Activated;
	public static String ScreenSaverController_Error;
	public static String ScreenSaverFrame_Title;
	public static String ScreenSaverShell_Screensaver;
	public static String ScreenSaverShell_Title;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; only the static fields are used.
	 */
	private Messages() {
	}
}
