/*
 * Localized strings for the WMS wizard: when the class loads, NLS fills each public static String
 * field from the bundle entry whose key matches the field name.
 */
package de.jaldavo.monitor.view.googlemaps.prefs.wms;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.googlemaps.prefs.wms.messages";
	
	
	public static String WmsWizardPage_Description;
	public static String WmsWizardPage_Title;
	public static String WmsWizardPage_Url;
	public static String WmsWizardPage_Layers;
	
	public static String WmsAddWizard_Title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
