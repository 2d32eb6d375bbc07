/*
 * Holds the localized texts of the availability view: on first use of the class the static
 * initializer has NLS fill each public static field from the bundle entry with the same key. The
 * view reads them for menu labels, the title prefix and log messages.
 */
package de.jaldavo.monitor.view.feedback.view.availability;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.view.availability.messages"; //$NON-NLS-1$
	public static String AvailabilityWebViewPart_Availability;
	public static String AvailabilityWebViewPart_CouldNotLoad;
	public static String AvailabilityWebViewPart_CouldNotSave;
	public static String AvailabilityWebViewPart_Diagram;
	public static String AvailabilityWebViewPart_Functions;
	public static String AvailabilityWebViewPart_HidePlots;
	public static String AvailabilityWebViewPart_Overview;
	public static String AvailabilityWebViewPart_OverviewTitleWithDate;
	public static String AvailabilityWebViewPart_Table;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder of static texts.
	 */
	private Messages() {
	}
}
