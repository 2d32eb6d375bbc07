/*
 * Binds localized message texts for the print package's dialogs, command handler and print thread
 * to public static fields. The texts are loaded once from a properties bundle when the class is
 * first initialized, and code then reads the fields directly.
 */
package de.jaldavo.monitor.view.googlemaps.print;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves it on the classpath and picks the variant
	 * for the current locale.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.googlemaps.print.messages"; //$NON-NLS-1$

	public static String HtmlPrinter_AM3;
	public static String HtmlPrinter_Clock;
	public static String HtmlPrinter_ErrorCreating;
	public static String HtmlPrinter_ErrorStarting;
	public static String PrintalarmHandler_Text;
	public static String PrintalarmHandler_Title;
	public static String PrintMapsDialog_Closing;
	public static String PrintMapsDialog_CouldNotPrintRoute;
	public static String PrintMapsDialog_InvalidNbrOfCopies;
	public static String PrintMapsDialog_InvalidTime;
	public static String PrintMapsDialog_Message;
	public static String PrintMapsDialog_Title;
	public static String PrintThread_ChosenPrinterNotFound;
	public static String PrintThread_Finished;
	public static String PrintThread_Fix;
	public static String PrintThread_NbrOfCopies;
	public static String PrintThread_NbrUnits;
	public static String PrintThread_NoPrinter;
	public static String PrintThread_NotValid;
	public static String PrintThread_Printed;
	public static String PrintThread_Printer;
	public static String PrintThread_PrintOn;
	public static String PrintThread_StartRendering;
	public static String PrintThread_UsingAAO;

	static {
		// initializeMessages assigns each public static String field the bundle value whose key
		// equals the field name, so a renamed field needs the same rename in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only carries static fields.
	 */
	private Messages() {
	}
}
