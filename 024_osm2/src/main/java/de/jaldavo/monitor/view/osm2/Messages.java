/*
 * Holds the map view's localized user-facing texts as public static strings. When the class is
 * first loaded, its static initializer passes the bundle name and this class to Eclipse NLS. NLS
 * reads the matching properties file and assigns each value to the field whose name equals its
 * key. Callers then read the fields directly, with no method to call first.
 */
package de.jaldavo.monitor.view.osm2;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * NLS resolves this base name to a messages properties file in this package, plus locale
     * variants. If the package is renamed without moving that file, the keys no longer match.
     */
    private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.osm2.messages"; //$NON-NLS-1$

    public static String Activator_NO_API_KEY;

    public static String OSMController_CouldNotCreateHtml;
    /**
     * Field names are matched to keys exactly, case included, so this field and the one before it
     * read two separate keys.
     */
    public static String OSMController_CouldNotCreateHTML;
    public static String OSMController_CouldNotCreateOSMHtml;
    public static String OSMController_CouldNotLoadWebsite;
    public static String OSMController_HTMLCreated;
    public static String OSMController_HandleAlarm;
    public static String OSMController_AlarmAlreadyShowing;
    public static String OSMController_NoCoordinates;
    public static String OSMController_NoAddressFound;

    public static String OSMMap_InvalidZoomLevel;
    public static String OSMMap_CouldNotSaveSettings;
    public static String OSMMap_CouldNotLoadSettings;
    public static String OSMMap_CouldNotCreateHtml;
    public static String OSMMap_CouldNotDuplicate;
    public static String OSMMap_CouldNotGenerateWebsite;
    public static String OSMMap_Duplicate;
    public static String OSMMap_MapLoadedTriggered;
    public static String OSMMap_Mode;
    public static String OSMMap_Type;
    public static String OSMMap_Street;
    public static String OSMMap_RedCross;
    public static String OSMMap_NoWkApiKeyFound;
    public static String OSMMap_Help;
    public static String OSMMap_Terrain;
    public static String OSMMap_MarkerImage;
    public static String OSMMap_ShowWeather;
    public static String OSMMap_ShowWasserkarte;
    public static String OSMMap_ShowRain;
    public static String OSMMap_ShowClouds;
    public static String OSMMap_ShowWind;
    public static String OSMMap_ShowMarkers;
    public static String OSMMap_ShowMarker;
    public static String OSMMap_ZoomLevel;
    public static String OSMMap_ZoomStart;
    public static String OSMMap_ZoomTarget;
    public static String OSMMap_Accident;
    public static String OSMMap_Fire;
    public static String OSMMap_Night;
    public static String OSMMap_OwnLayer;
    public static String OSMMap_OpenStreetMap;
    public static String OSMMap_OpenTopoMap;
    public static String OSMMap_ShowTraffic;
    public static String OSMMap_ShowOpenFireMap;
    public static String OSMMap_ZoomLevelHint;
    public static String OSMMap_TechnicalHelp;
    public static String OSMMap_BasicPremium;
    public static String OSMMap_DarkPremium;
    public static String OSMMap_BrightPremium;
    public static String OSMMap_StreetPremium;
    public static String OSMMap_TopoPremium;
    public static String OSMMap_TopPlusOpen;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class only holds static fields and is never instantiated.
     */
    private Messages() {
    }
}
