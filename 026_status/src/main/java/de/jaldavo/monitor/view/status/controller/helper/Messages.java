/*
 * Holds localized texts for the helpers. At class load NLS fills each public static String field
 * from the properties bundle named by BUNDLE_NAME, matching fields to keys by name.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.controller.helper.messages"; //$NON-NLS-1$
	public static String AaoExportHelper_CouldNotExportCSV;
	public static String VehicleExportHelper_ErrorParsingCSV;
	public static String VehicleImportHelper_ImportError;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
