/*
 * Holds the localized texts for the directioncard controller and view part as public static
 * strings that NLS fills from a resource bundle when the class loads.
 */
package de.jaldavo.monitor.view.directioncard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; each field name must match a key in it for NLS to assign
	 * that field's value.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.directioncard.messages";
	
	public static String DirectioncardController_CouldNotLoad;
	public static String DirectioncardController_CouldNotLoadDirectioncard;
	public static String DirectioncardController_DeleteFromCache;
	public static String DirectioncardController_JobDescription;
	public static String DirectioncardController_LoadDirectioncardFromServer;
	public static String DirectioncardController_Loaded;
	public static String DirectioncardController_NotFound;

	public static String DirectioncardViewPart_CouldNotDuplicate;
	public static String DirectioncardViewPart_CouldNotLoadSettings;
	public static String DirectioncardViewPart_CouldNotSaveSettings;
	public static String DirectioncardViewPart_Degree;
	public static String DirectioncardViewPart_Duplicate;
	public static String DirectioncardViewPart_NoContent;
	public static String DirectioncardViewPart_NotFound;
	public static String DirectioncardViewPart_Page;
	public static String DirectioncardViewPart_Rotation;
	public static String DirectioncardViewPart_Title;
	
	static {
		// Runs once when the class initializes, so every field is populated before its first read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
