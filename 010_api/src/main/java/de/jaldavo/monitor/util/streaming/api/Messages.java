/*
 * Holds localized texts for the streaming servlet, which Eclipse NLS loads from a properties
 * bundle when the class loads.
 */
package de.jaldavo.monitor.util.streaming.api;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.util.streaming.api.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle, because NLS assigns values by field name.
	 */
	public static String StreamingServlet_CouldNotLoadImage;
	public static String StreamingServlet_ErrorLoadingDefaultImage;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
