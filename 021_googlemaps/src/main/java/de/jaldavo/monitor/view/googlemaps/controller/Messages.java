/*
 * Holds the user-facing texts of the map controllers as public static String fields that Eclipse
 * NLS fills once, when the class is first loaded, from the properties bundle named by BUNDLE_NAME.
 * Each field name is also the key looked up in that bundle, so a field and its key must be renamed
 * together. Callers read the fields directly, or pass them to NLS.bind as patterns whose {0}-style
 * placeholders are filled at runtime.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Dotted base name of the properties file; NLS resolves it on the classpath like a resource
	 * bundle, so it must match the package and file name of the messages file.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.googlemaps.controller.messages"; //$NON-NLS-1$
	public static String GoogleKMLController_Added;
	public static String GoogleKMLController_CouldNotLoad;
	public static String GoogleKMLController_CouldNotLoadKML;
	public static String GoogleKMLController_Edited;
	public static String GoogleKMLController_KMLExists;
	public static String GoogleKMLController_KMLNotExists;
	public static String GoogleKMLController_Loaded;
	public static String GoogleKMLController_NoDataForKMLFound;
	public static String GoogleKMLController_Removed;
	public static String GoogleKMLController_Saved;
	public static String GoogleMapsController_CouldNotDownloadImage;
	public static String GoogleMapsController_NotSupported;
	public static String GoogleMapsController_PrintFilename;
	public static String GoogleMapsController_StartPrinting;
	public static String GoogleMapsController_UseFromCache;
	public static String HeatmapController_CalculatingCoordinates;
	public static String HeatmapController_CouldNotCalculate;
	public static String HeatmapController_CouldNotLoad;
	public static String HeatmapController_Loaded;
	public static String HeatmapController_Saving;
	public static String KMLController_CouldNotLoadKmlFile;
	public static String KMLController_FormatNotSupported;
	public static String MapsController_LoadUserTemplates;
	public static String MapsController_NoCoordinates;
	public static String MapsController_NoCoordinatesForPrintingOrAlreadyPrinted;
	public static String MapsController_NumberOfPages;
	public static String MapsController_PrintWithUserTemplate;
	public static String WasserkarteController_CouldNotLoadHydrants;
	public static String WasserkarteController_Loading;
	public static String WasserkarteController_NumberOfHydrants;
	public static String WmsController_CouldNotLoad;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields, which the static block fills.
	 */
	private Messages() {
	}
}
