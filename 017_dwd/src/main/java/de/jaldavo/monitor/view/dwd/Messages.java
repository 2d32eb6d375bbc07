/*
 * Holds the bundle's localized texts: when the class loads, NLS fills each public static String
 * from the messages bundle entry whose key matches the field name. The private constructor
 * prevents instantiation.
 */
package de.jaldavo.monitor.view.dwd;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.dwd.messages"; //$NON-NLS-1$
	public static String Activator_CouldNotDownloadImage;
	public static String DwdView_CouldNotDuplicate;
	public static String DwdView_CouldNotSaveSettings;
	public static String DwdView_Duplicate;
	public static String DwdView_Loading;
	public static String DwdView_LoadingDone;
	public static String DwdView_Region;
	public static String DwdView_Title;
	public static String DwdView_Update;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
