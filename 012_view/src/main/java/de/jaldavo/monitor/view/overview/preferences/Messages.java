/*
 * Holds the localized labels for the overview preference page as static String fields. The static
 * initializer fills them from a properties bundle, matching each field name to a key of the same
 * name.
 */
package de.jaldavo.monitor.view.overview.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, whose keys must match the static field names below;
	 * locale variants of that bundle are looked up from this base.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.overview.preferences.messages"; //$NON-NLS-1$
	
	//Labels in the preference page
	public static String OverviewPreferences_Desc;
	public static String OverviewPreferences_Small;
	public static String OverviewPreferences_Medium;
	public static String OverviewPreferences_Large;
	public static String OverviewPreferences_Giant;
	public static String OverviewPreferences_FontSize;
	public static String OverviewPreferences_HideFMS;
	public static String OverviewPreferences_HideWeather;
	public static String OverviewPreferences_HideWaldbrand;
	public static String OverviewPreferences_HideInfo;
	public static String OverviewPreferences_HideFeedback;
	public static String OverviewPreferences_HideFeedbackOS;
	public static String OverviewPreferences_HideAvailability;
	public static String OverviewPreferences_Expanded;
	public static String OverviewPreferences_AllDays;
	public static String OverviewPreferences_CurrentDay;
	public static String OverviewPreferences_Today;
	public static String OverviewPreferences_TextField;
	public static String OverviewPreferences_AdditionField;
	public static String OverviewPreferences_OK;
	public static String OverviewPreferences_EveryAlarm;
	public static String OverviewPreferences_NegativePerformance;
	public static String OverviewPreferences_NegativeImpact;
	public static String OverviewPreferences_Hint;
	public static String OverviewPreferences_InfoRestart;
	public static String OverviewPreferences_SourceAnLabel;
	public static String OverviewPreferences_AtShutdown;
	public static String OverviewPreferences_Save;
	public static String OverviewPreferences_DontShowAgain;	
	public static String OverviewPreferences_HintText;
	public static String OverviewPreferences_Fallback;
	public static String OverviewPreferences_Warning;
	
	
	
	
	
	static {
		// Runs once when the class is loaded and assigns each public static String field the
		// bundle value whose key equals the field's name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Only the static fields are used, so the class is never instantiated.
	 */
	private Messages() {
	}
}
