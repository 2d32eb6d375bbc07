/*
 * Holds the controller's localized messages; the static block fills each public field from the
 * messages bundle when the class first loads.
 */
package de.jaldavo.monitor.view.pegel.controller;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.pegel.controller.messages"; //$NON-NLS-1$
	public static String PegelController_CouldNotCreateHtml;
	public static String PegelController_CouldNotLoadPegel;
	public static String PegelController_NoViewRegistered;
	public static String PegelController_Refreshing;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, since only the static fields are used.
	 */
	private Messages() {
	}
}
