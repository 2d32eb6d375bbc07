/*
 * Supplies the start and stop log texts used by this package; NLS assigns each public static
 * String field from the same-named bundle key when the class loads.
 */
package de.jaldavo.monitor.sound.tts.impl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.sound.tts.impl.messages"; //$NON-NLS-1$
	public static String TTSBalabolka_Started;
	public static String TTSBalabolka_Stopped;
	public static String TTSPlayable_Start;
	public static String TTSPlayable_Stop;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
