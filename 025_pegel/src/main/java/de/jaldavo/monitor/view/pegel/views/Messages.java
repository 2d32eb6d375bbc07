/*
 * Holds the view package's localized texts: the dialog title and description, time-span and column
 * captions, flow and height labels, and error messages. NLS fills each public field from the
 * messages bundle when the class first loads.
 */
package de.jaldavo.monitor.view.pegel.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; each field name below is looked up as a key in it.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.pegel.views.messages"; //$NON-NLS-1$
	public static String ChoosePegelStationDialog_Description;
	public static String ChoosePegelStationDialog_Title;
	public static String PegelView_All;
	public static String PegelView_ChooseStation;
	public static String PegelView_CouldNotCreateHtml;
	public static String PegelView_CouldNotDuplicate;
	public static String PegelView_CouldNotLoadPegel;
	public static String PegelView_Date;
	public static String PegelView_Duplicate;
	public static String PegelView_ErrorSavingSettings;
	public static String PegelView_Flow;
	public static String PegelView_Height;
	public static String PegelView_HQ;
	public static String PegelView_Month;
	public static String PegelView_Time;
	public static String PegelView_Today;
	public static String PegelView_Week;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
