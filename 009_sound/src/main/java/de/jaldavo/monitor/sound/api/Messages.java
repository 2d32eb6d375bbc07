/*
 * Holds localized strings; when the class loads, NLS fills each public static String field from
 * the messages bundle entry with the same key.
 */
package de.jaldavo.monitor.sound.api;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.sound.api.messages"; //$NON-NLS-1$
	public static String SoundServlet_Incoming;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
