/*
 * Holds the localized strings for the calendar views and controller as public static fields. When
 * the class loads, NLS.initializeMessages reads the properties bundle named by BUNDLE_NAME and
 * assigns each field the value of the key with the same name. Entries with placeholders, such as
 * CalendarController_Load, are filled in later through NLS.bind.
 */
package de.jaldavo.monitor.view.calendar;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.calendar.messages"; //$NON-NLS-1$
	
	public static String CalendarView_Online;
	public static String CalendarView_Description;
	public static String CalendarView_Duplicate;
	public static String CalendarView_Address;
	public static String CalendarView_Size;
	public static String CalendarView_SizeSmall;
	public static String CalendarView_SizeNormal;
	public static String CalendarView_UpdateCalendar;
	public static String CalendarView_LoadingDone;
	public static String CalendarView_Loading;
	public static String CalendarView_Calendar;
	public static String CalendarView_CouldNotDuplicate;
	public static String CalendarView_CouldNotSave;
	public static String CalendarView_CouldNotLoad;
	public static String CalendarView_ChooseColor;
	public static String CalendarView_ColorCurrentEvents;
	public static String CalendarView_FutureEventsTitle;
	public static String CalendarView_FutureEventsHint;
	public static String CalendarView_InvalidNumberSmallerZero;
	public static String CalendarView_InvalidNumber;
	public static String CalendarController_Cnt;
	public static String CalendarController_CouldNotLoad;
	public static String CalendarController_Load;
	public static String CalendarController_CouldNotLoadEntry;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}

}
