/*
 * Holds the outage monitor's log texts as static strings. The NLS base class fills them from a
 * properties bundle when the class first loads.
 */
package de.jaldavo.monitor.alarmcontributor.alive;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.alarmcontributor.alive.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	/**
	 * Each field is filled from the bundle key with the same name. This one is a String.format
	 * pattern that takes the exception class name and the attempt number.
	 */
	public static String OutageController_Error;
	public static String OutageController_ServerUnavailable;
	public static String OutageController_NotConnected;
	public static String OutageController_Started;
	public static String OutageController_WrongCall;
	public static String OutageController_IdNotFound;
	public static String OutageController_InvalidCall;
	public static String OutageController_NotFound;
	public static String OutageController_InvalidUrl;
	public static String OutageController_MissingFE2Licence;
}
