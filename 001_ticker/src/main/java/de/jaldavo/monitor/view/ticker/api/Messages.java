/*
 * Loads the servlet's localized log texts from the messages bundle into its public static String
 * fields when the class is first loaded.
 */
package de.jaldavo.monitor.view.ticker.api;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.ticker.api.messages";
	public static String TickerServlet_GetTicker;
	public static String TickerServlet_InvalidPassword;
	public static String TickerServlet_PostTicker;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
