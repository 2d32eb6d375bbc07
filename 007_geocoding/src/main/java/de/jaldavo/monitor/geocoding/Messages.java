/*
 * Localized message strings that NLS loads from the messages bundle into the public static fields
 * when the class is initialized. Each field is filled from the bundle key that matches its name
 * exactly, so renaming a field requires the same change to the properties key.
 */
package de.jaldavo.monitor.geocoding;

import org.eclipse.osgi.util.NLS;

public class Messages
extends NLS
{
    /**
     * Base name of the properties files; NLS picks a locale-specific variant when one is present.
     */
    private static final String  BUNDLE_NAME = "de.jaldavo.monitor.geocoding.messages"; //$NON-NLS-1$

    public static String         GeoCodingAlamos_NoApiKey;
    public static String         GeoCodingAlamos_CalculateCoordinates;
    public static String         GeoCodingAlamos_CouldNotGeoCode;
    public static String         GeoCodingAlamos_WrongApiCode;
    public static String         GeoCodingAlamos_ErrorInUrl;
    public static String         GeoCodingAlamos_NoCoordinates;
    public static String         FixedHashtable_TooManyElements;
    public static String         GeoCodingException_ErrorDuringGeoCoding;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }


    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private Messages()
    {
    }
}
