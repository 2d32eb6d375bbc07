/*
 * Holds the firemanager texts; the static block has NLS fill each public static String field from
 * the bundle named by BUNDLE_NAME, matching field names to keys.
 */
package de.jaldavo.monitor.view.firemanager;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.firemanager.messages"; //$NON-NLS-1$
	
	public static String CalendarDialog_Message;
	public static String CalendarDialog_Title;
	public static String CalendarView_AddCalendar;
	public static String CalendarView_ShowHead;
	public static String DashboardView_ApiKey;
	public static String DashboardView_ApiKeyText;
	public static String DashboardView_ApiKeyTitle;
	public static String DashboardView_CouldNotDuplicate;
	public static String DashboardView_CouldNotLoad;
	public static String DashboardView_CouldNotSave;
	public static String DashboardView_Duplicate;
	public static String DashboardView_ShowHead;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}	
}
