/*
 * Holds localized texts for the fireboard views. NLS.initializeMessages runs once when the class
 * loads and fills each public static String field with the bundle entry whose key matches the
 * field name.
 */
package de.jaldavo.monitor.view.fireboard.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; a new text needs both a field here and a key of the same
     * name in that bundle.
     */
    private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.fireboard.views.messages"; //$NON-NLS-1$
    public static String FireboardView_AcceptCookies;
    public static String FireboardView_Alarm;
    public static String FireboardView_CouldNotDuplicate;
    public static String FireboardView_CouldNotLoad;
    public static String FireboardView_CouldNotSave;
    public static String FireboardView_DefineZoom;
    public static String FireboardView_Duplicate;
    public static String FireboardView_GMaps;
    public static String FireboardView_InvalidValue;
    public static String FireboardView_Osm;
    public static String FireboardView_OsmBW;
    public static String FireboardView_Rest;
    public static String FireboardView_SharedFolder;
    public static String FireboardView_SharedFolderHelp;
    public static String FireboardView_SharedFolderUrl;
    public static String FireboardView_Type;
    public static String FireboardView_Zoom;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor, as only the static fields are used.
     */
    private Messages() {}
}
