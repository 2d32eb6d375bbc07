/*
 * Supplies the licence check's log texts as static strings. NLS fills them from the bundle named
 * below when the class loads, and each field name must match a key.
 */
package de.jaldavo.monitor.alarmcontributor.licence;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.alarmcontributor.licence.messages"; //$NON-NLS-1$

	public static String LicenceController_InvalidCall;
	public static String LicenceController_EmailInvalid;
	public static String LicenceController_LicenceNotValidAnymore;
	public static String LicenceController_ErrorLoadingLicence;
	public static String LicenceController_NoAccessToServer;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
