/*
 * Localized message strings for the status data classes, loaded through Eclipse NLS into public
 * static fields.
 */
package de.jaldavo.monitor.view.status.data;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS fills each public static String field from the key
	 * with the same name.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.data.messages"; //$NON-NLS-1$
	public static String AAOKeyword_6;
	public static String AAOKeyword_Default;
	public static String AAOKeyword_InvalidClockTime;
	public static String AAOKeyword_OnlyOneDefaultIsAllowed;
	public static String AAOKeyword_Prio1;
	public static String AAOKeyword_Prio2;
	public static String AAOKeyword_Prio3;
	public static String AAOKeyword_Prio4;
	public static String AAOKeyword_Prio5;
	public static String StatusUnit_CouldNotImportVehicle;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private, so the class is never instantiated and its strings are read only
	 * as static fields.
	 */
	private Messages() {
	}
}
