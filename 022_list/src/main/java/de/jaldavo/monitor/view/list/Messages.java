/*
 * Holds the localized texts for the list package's UI. When the class loads, NLS fills each public
 * static field from the bundle entry with the same name.
 */
package de.jaldavo.monitor.view.list;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.list.messages"; //$NON-NLS-1$
	
	public static String AlarmlistController_10;
	
	public static String ListPreferencePage_Color;
	public static String ListPreferencePage_Description;
	public static String ListPreferencePage_Design;
	public static String ListPreferencePage_DialogMessage;
	public static String ListPreferencePage_DialogTitle;
	public static String ListPreferencePage_Height;
	public static String ListPreferencePage_Huge;
	public static String ListPreferencePage_InformationField;
	public static String ListPreferencePage_Large;
	public static String ListPreferencePage_Medium;
	public static String ListPreferencePage_Misc;
	public static String ListPreferencePage_Modern;
	public static String ListPreferencePage_Newline;
	public static String ListPreferencePage_Separator;
	public static String ListPreferencePage_Simple;
	public static String ListPreferencePage_Small;
	public static String ListPreferencePage_Tabulator;
	public static String ListPreferencePage_Validator;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * A private constructor, because the class is only used through its static fields.
	 */
	private Messages() {
	}
}
