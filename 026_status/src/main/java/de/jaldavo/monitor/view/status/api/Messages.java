/*
 * Holds the status servlet's localized texts: the static block hands this class to NLS, which
 * fills each public static String field from the bundle named by BUNDLE_NAME.
 */
package de.jaldavo.monitor.view.status.api;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.api.messages";
	public static String StatusServlet_IncomingChange;
	public static String StatusServlet_DataLoaded;
	public static String StatusServlet_InvalidPassword;
	public static String StatusServlet_ErrorChangingStatus;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
