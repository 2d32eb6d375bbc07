/*
 * Holds localized message strings, which Eclipse NLS fills from a properties bundle when the class
 * is first loaded.
 */
package de.jaldavo.monitor.sound.tts.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS  {

    private static final String BUNDLE_NAME = "de.jaldavo.monitor.sound.tts.utils.messages"; //$NON-NLS-1$

    public static String TTSExecuterWorker_Empty;

    public static String TTSExecuterWorker_Working;

    static {
        // Sets each public static String field from the bundle entry whose key matches its name,
        // so field names and keys must stay identical.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
