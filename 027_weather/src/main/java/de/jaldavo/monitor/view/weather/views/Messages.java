/*
 * Holds the localized texts for the weather views; at class load NLS fills each public static
 * field from the bundle entry whose key matches the field name.
 */
package de.jaldavo.monitor.view.weather.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; the properties file named messages lives in this package.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.weather.views.messages"; //$NON-NLS-1$

	public static String DWDRainRadarView_ChromiumNeeded;
	public static String DWDRainRadarView_ZoomLevel;
	public static String DWDRainRadarView_EnterZoomLevel;
	public static String DWDRainRadarView_Street;
	public static String DWDRainRadarView_Sentinal;
	public static String DWDRainRadarView_OTM;
	public static String DWDRainRadarView_Terrain;
	public static String DWDRainRadarView_Night;
	public static String DWDRainRadarView_ShowMarker;
	public static String DWDRainRadarView_CouldNotSave;
	public static String DWDRainRadarView_CouldNotLoad;
	public static String DWDRainRadarView_ShowWarnings;
	public static String DWDRainRadarView_MapType;
	public static String DWDRainRadarView_OSM;
	public static String DWDRainRadarView_TopPlusOpen;
	public static String DWDRainRadarView_InvalidValue;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {}
}
