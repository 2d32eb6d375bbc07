/*
 * Binds the texts of the Jasper print package to public static String fields from a properties
 * bundle when the class loads. Some of them, such as the printer-not-found and no-water-map texts,
 * are format patterns that PrintEngine passes to String.format.
 */
package de.jaldavo.monitor.view.googlemaps.print.jasper;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; its keys must match the field names below exactly.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.googlemaps.print.jasper.messages"; //$NON-NLS-1$

	public static String PrintEngine_Error;

	public static String PrintEngine_JobTitle;

	public static String PrintEngine_LoadedPrinter;

	public static String PrintEngine_NoPrinters;

	public static String PrintEngine_Printer;

	/**
	 * Used as a format pattern with one argument, the requested printer name.
	 */
	public static String PrintEngine_PrinterNotFound;

	/**
	 * Used as a format pattern with three arguments: the water-map print preference, whether a
	 * token exists and whether the alarm has coordinates.
	 */
	public static String PrintEngine_PrintNoWasserkarte;

	public static String PrintThreadJasper_AtLeastOnPrint;

	public static String PrintThreadJasper_CouldNotFindPrintFile;

	public static String PrintThreadJasper_CouldNotFindReport;

	public static String PrintThreadJasper_CouldNotLoad;

	public static String PrintThreadJasper_Error;

	public static String PrintThreadJasper_NbrOfCopies;

	public static String PrintThreadJasper_Printer;

	public static String PrintThreadJasper_PrintFiles;

	public static String PrintThreadJasper_PrintFinished;

	public static String PrintThreadJasper_StartPrint;

	public static String PrintThreadJasper_UseAutoMode;

	public static String PrintThreadJasper_UseFixMode;

	static {
		// Runs once on class initialization; after that the fields are plain reads.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class is never instantiated.
	 */
	private Messages() {
	}
}
