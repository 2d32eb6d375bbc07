/*
 * Holds the plugin's localized UI strings, which the NLS static block fills from the messages
 * properties bundle when the class loads.
 */
package de.jaldavo.monitor.misc.fullscreen;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.misc.fullscreen.messages"; //$NON-NLS-1$
	/**
	 * Each public static field is matched by name to a key in the bundle, so renaming a field
	 * requires renaming its key.
	 */
	public static String FullscreenHandler_FailureWorkbench;

	public static String FullscreenPopUp_Information;
	public static String FullscreenPopUp_Hint;

	public static String FullscreenHandler_OpenWindows;

	public static String FullscreenPreferencePage_AtStartup;
	public static String FullscreenPreferencePage_Mini;
	public static String FullscreenPreferencePage_HideTabs;
	public static String FullscreenPreferencePage_RestartTitle;
	public static String FullscreenPreferencePage_Desc;
	public static String FullscreenPreferencePage_RestartMessage;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor limits the class to static access, so no instances are created.
	 */
	private Messages() {}
}
