/*
 * Holds the controller's localized texts for log entries and exception messages. NLS fills each
 * public static String field from the controller messages bundle, matching field names to bundle
 * keys, when the class first loads.
 */
package de.jaldavo.monitor.view.ticker.controller;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.ticker.controller.messages"; //$NON-NLS-1$
	public static String TickerController_KeywordCouldNotBeDeleted;
	public static String TickerController_KeywordExists;
	public static String TickerController_Loaded;
	public static String TickerController_LoadErrorIO;
	public static String TickerController_LoadErrorNotExist;
	public static String TickerController_NothingFound;
	public static String TickerController_Saved;
	public static String TickerController_SetAsDefault;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
