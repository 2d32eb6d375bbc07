/*
 * Loads localized strings through Eclipse NLS: the static block fills each public field from the
 * messages bundle whose key matches the field name, and EWarningType reads these fields for its
 * labels.
 */
package de.jaldavo.monitor.view.weather.enums;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.weather.enums.messages"; //$NON-NLS-1$

	public static String EWarningType_Cold;
	public static String EWarningType_Fog;
	public static String EWarningType_Heat;
	public static String EWarningType_Ice;
	public static String EWarningType_Rain;
	public static String EWarningType_Snow;
	public static String EWarningType_Thundersturm;
	public static String EWarningType_Wind;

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
