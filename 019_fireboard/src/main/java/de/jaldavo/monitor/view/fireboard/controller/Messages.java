/*
 * Holds localized texts for the controller package; the static block fills each public String
 * field from the bundle named by BUNDLE_NAME.
 */
package de.jaldavo.monitor.view.fireboard.controller;

import org.eclipse.osgi.util.NLS;

/**
 * Localization text file. 
 * 
 */

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.fireboard.controller.messages"; //$NON-NLS-1$
    public static String FireboardController_NoCoordinatesInAlarm;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
