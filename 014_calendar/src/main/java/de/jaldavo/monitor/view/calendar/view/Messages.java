/*
 * Eclipse NLS message holder: the static block fills each public static String field from the
 * "messages" properties bundle of this package, matching property keys to field names. The month
 * names and the whole-day text are read by DateFormattingHelper.
 */
package de.jaldavo.monitor.view.calendar.view;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.calendar.view.messages"; //$NON-NLS-1$
	public static String EventEntryComponent_April;
	public static String EventEntryComponent_August;
	public static String EventEntryComponent_Dec;
	public static String EventEntryComponent_Feb;
	public static String EventEntryComponent_Jan;
	public static String EventEntryComponent_July;
	public static String EventEntryComponent_June;
	public static String EventEntryComponent_March;
	public static String EventEntryComponent_May;
	public static String EventEntryComponent_Midnight;
	public static String EventEntryComponent_Nov;
	public static String EventEntryComponent_October;
	public static String EventEntryComponent_Sep;
	public static String EventEntryComponent_WholeDay;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor; the class is used only through its static fields.
	 */
	private Messages() {
	}
}
