/*
 * Supplies localized preference-page texts: when the class loads, NLS.initializeMessages fills
 * each public static String field from the bundle entry of the same name.
 */
package de.jaldavo.monitor.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.utils.messages"; //$NON-NLS-1$
	
	public static String UtilsWorkbenchPreferencePage_Description;
	public static String UtilsWorkbenchPreferencePage_Hint;
	public static String UtilsWorkbenchPreferencePage_Mozilla;
	
	static {
    	NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    private Messages() {
    }
}
