/*
 * Fills the controller's localized message strings into static fields through Eclipse NLS, once,
 * when the class is first used.
 */
package de.jaldavo.monitor.view.website.controller;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, so NLS looks for messages.properties in this package
	 * along with locale-suffixed variants.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.website.controller.messages"; //$NON-NLS-1$
	/**
	 * Each field receives the bundle value whose key equals the field name; a key missing from the
	 * bundle gives a placeholder text instead of null.
	 */
	public static String WebsiteController_AtAlarm;
	public static String WebsiteController_Default;
	public static String WebsiteController_DWD;
	public static String WebsiteController_EveryMinute;
	public static String WebsiteController_EveryTenMinutes;
	public static String WebsiteController_KeywordAlreadyExists;
	public static String WebsiteController_KeywordDoesNotExist;
	public static String WebsiteController_KeywordFound;
	public static String WebsiteController_Loaded;
	public static String WebsiteController_LoadingFailed;
	public static String WebsiteController_NoKeywordFound;
	public static String WebsiteController_NothingFound;
	public static String WebsiteController_NoWebsiteOpen;
	public static String WebsiteController_RefreshStopped;
	public static String WebsiteController_Saved;
	public static String WebsiteController_ShowFromAlarmData;
	public static String WebsiteController_Stopped;
	public static String WebsiteController_StoppingRefresh;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class holds only static fields.
	 */
	private Messages() {
	}
}
