/*
 * Holds the localized message texts as public static String fields. The static initializer calls
 * NLS.initializeMessages, which loads the resource bundle and assigns each field the entry whose
 * key matches the field name. A field can therefore only be renamed together with its bundle key.
 */
package de.jaldavo.monitor.view.googlemaps.data;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS resolves on the classpath for the current
	 * locale.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.googlemaps.data.messages"; //$NON-NLS-1$
	public static String MarkerController_MarkerLoaded;
	public static String MarkerController_MarkerSaved;
	public static String MarkerController_NumberOfMarker;
	public static String MarkerController_SendToViews;
	public static String RoadBlockController_1;
	public static String RoadBlockController_FullUpdate;
	public static String RoadBlockController_SingleUpdate;
	public static String TrafficIncidentController_Clean;
	public static String TrafficIncidentController_CouldNotBeLoaded;
	public static String TrafficIncidentController_Deleted;
	public static String TrafficIncidentController_Loaded;
	public static String TrafficIncidentController_Notifiy;
	public static String TrafficIncidentController_Saved;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
}
