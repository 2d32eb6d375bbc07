/*
 * Holds localized UI strings for the ticker preference pages through Eclipse NLS. When the class
 * loads, NLS reads the properties bundle named by BUNDLE_NAME and assigns each public static
 * String field the entry whose key equals the field name, so field names must match the keys in
 * that file.
 */
package de.jaldavo.monitor.view.ticker;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the bundle; NLS resolves it to messages.properties in this package, plus locale
	 * variants such as messages_de.properties.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.ticker.messages";
	/**
	 * Fields are filled by name via reflection, so renaming a field also requires renaming its
	 * key.
	 */
	public static String TickerPreferencePage_Small;
	public static String TickerPreferencePage_Medium;
	public static String TickerPreferencePage_Large;
	public static String TickerPreferencePage_Validator;
	public static String TickerPreferencePage_FontSize;
	public static String TickerPreferencePage_Desc;
	public static String TickerPreferencePage_ColorChange;
	public static String TickerPreferencePage_DialogTitle;
	public static String TickerPreferencePage_DialogMessage;
	public static String TickerPreferencePage_AddClueTitle;
	public static String TickerPreferencePage_AddClue;
	public static String TickerPreferencePage_Source;
	public static String TickerPreferencePage_SourceBoth;
	public static String TickerPreferencePage_SourceOnly;
	public static String TickerPreferencePage_SourceField;
	public static String TickerPreferencePage_Additional;
	public static String TickerPreferencePage_Default;
	public static String TickerPreferencePage_ShowKey;
	public static String TickerPreferencePage_AddInformation;
	public static String TickerPreferencePage_RemoveInformation;
	public static String TickerPreferencePage_InformationText;
	public static String TickerPreferencePage_InformationIsActiv;
	/**
	 * These keys serve the information page, which also reuses the Small, Medium and Large entries
	 * above.
	 */
	public static String InformationPreferencePage_Desc;
	public static String InformationPreferencePage_OneLine;
	public static String InformationPreferencePage_MultiLine;
	public static String InformationPreferencePage_Orientation;
	public static String InformationPreferencePage_Slow;
	public static String InformationPreferencePage_Fast;
	public static String InformationPreferencePage_VeryFast;
	public static String InformationPreferencePage_Speed;
	public static String InformationPreferencePage_SaveInfo;
	public static String InformationPreferencePage_CurrentText;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
