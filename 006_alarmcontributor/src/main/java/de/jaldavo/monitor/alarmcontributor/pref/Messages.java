/*
 * Holds the localized texts for the preference pages and the manual alarm dialog as public static
 * strings. The static initializer fills them through NLS.initializeMessages from the bundle named
 * in BUNDLE_NAME, matching each key to the field of the same name.
 */
package de.jaldavo.monitor.alarmcontributor.pref;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; localized variants are looked up beside it.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.alarmcontributor.pref.messages"; //$NON-NLS-1$

	public static String AliveWorkbenchPreferencePage_Active;
	public static String AliveWorkbenchPreferencePage_ChooseSystem;
	public static String AliveWorkbenchPreferencePage_Description;
	public static String AliveWorkbenchPreferencePage_NoSystems;
	public static String FE2WorkbenchPreferencePage_Active;
	public static String FE2WorkbenchPreferencePage_Description;
	public static String FE2WorkbenchPreferencePage_Email;
	public static String FE2WorkbenchPreferencePage_Password;
	public static String FE2WorkbenchPreferencePage_System;

	public static String ManualAlarmDialog_Alert;
	public static String ManualAlarmDialog_CouldNotLoadSavedAlarm;
	public static String ManualAlarmDialog_Description;
	public static String ManualAlarmDialog_Keyword;
	public static String ManualAlarmDialog_KeywordDescription;
	public static String ManualAlarmDialog_Message;
	public static String ManualAlarmDialog_Print;
	public static String ManualAlarmDialog_Street;
	public static String ManualAlarmDialog_Title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private because the class is used only through its static fields.
	 */
	private Messages() {
	}
}
