/*
 * Holds the localized strings of the application bundle. When the class loads,
 * NLS.initializeMessages reads the properties bundle named by BUNDLE_NAME and assigns each public
 * static String field the entry whose key equals the field's name. The lookup is by exact name
 * through reflection, so fields must stay public, static and non-final. Renaming a field without
 * renaming its key leaves it without a message, and NLS then assigns a "missing message"
 * placeholder and logs a warning instead of leaving null. Locale-specific variants of the bundle
 * are chosen by NLS from the current locale.
 */
package de.jaldavo.monitor.application;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name without extension; NLS looks for messages.properties and its locale suffixes in
	 * this package.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.application.messages"; //$NON-NLS-1$
	public static String Activator_Restart;
	public static String Activator_Start;
	public static String Activator_StartUpdate;
	public static String Activator_SwitchingStarted;
	public static String Activator_SwitchToBright;
	public static String Activator_SwitchToDark;

	public static String ApplicationActionBarAdvisor_About;
	public static String ApplicationActionBarAdvisor_File;
	public static String ApplicationActionBarAdvisor_Help;
	public static String ApplicationActionBarAdvisor_NewWindow;
	public static String ApplicationActionBarAdvisor_OpenPers;
	public static String ApplicationActionBarAdvisor_OpenView;
	public static String ApplicationActionBarAdvisor_ResetPers;
	public static String ApplicationActionBarAdvisor_SavePers;
	public static String ApplicationActionBarAdvisor_Settings;
	public static String ApplicationActionBarAdvisor_StatusBar;
	public static String ApplicationActionBarAdvisor_Tools;
	public static String ApplicationActionBarAdvisor_View;

	public static String ApplicationWorkbenchAdvisor_MigrationMessage;
	public static String ApplicationWorkbenchAdvisor_MigrationTitle;

	public static String ApplicationWorkbenchWindowAdvisor_Augsburg;
	public static String ApplicationWorkbenchWindowAdvisor_Brightness;
	public static String ApplicationWorkbenchWindowAdvisor_CalculateDaytime;
	public static String ApplicationWorkbenchWindowAdvisor_CouldNotGetClock;
	public static String ApplicationWorkbenchWindowAdvisor_Gnublin;
	public static String ApplicationWorkbenchWindowAdvisor_NoConnectionGnublin;
	public static String ApplicationWorkbenchWindowAdvisor_Sunrise;
	public static String ApplicationWorkbenchWindowAdvisor_Sunset;
	/**
	 * Used as a String.format pattern with exactly one argument, the configured name, so its text
	 * must hold one matching specifier.
	 */
	public static String ApplicationWorkbenchWindowAdvisor_Title;

	public static String MiscPreferencePage_Description;
	public static String MiscPreferencePage_Name;

	public static String ThemeController_AlarmIsActive;
	/**
	 * Field names are matched to keys exactly as spelled, so this name and the property key have
	 * to change together.
	 */
	public static String ThemeController_ChacheCoordinates;
	public static String ThemeController_NoAlarmSwitching;
	public static String ThemeController_StartAutomatic;
	public static String ThemeController_StartManuell;
	public static String ThemePreferencePage_AutomaticSensor;
	public static String ThemePreferencePage_AutomaticSwitch;
	public static String ThemePreferencePage_Bright;
	public static String ThemePreferencePage_Dark;
	public static String ThemePreferencePage_Dawn;
	public static String ThemePreferencePage_DawnInvalid;
	public static String ThemePreferencePage_DayTheme;
	public static String ThemePreferencePage_Desc;
	public static String ThemePreferencePage_DontShowHintAgain;
	public static String ThemePreferencePage_Dusk;
	public static String ThemePreferencePage_DuskInvalid;
	public static String ThemePreferencePage_Grey;
	public static String ThemePreferencePage_Hint;
	public static String ThemePreferencePage_HintText;
	public static String ThemePreferencePage_ManuelSwitch;
	public static String ThemePreferencePage_NightTheme;
	public static String ThemePreferencePage_NoSwitch;
	public static String ThemePreferencePage_Ok;
	public static String ThemePreferencePage_RestartText;
	public static String ThemePreferencePage_RestartTitle;
	public static String ThemePreferencePage_Switch;
	public static String ThemePreferencePage_Theme;


	public static String ThemeSwitcherHandler_CannotMessage;
	public static String ThemeSwitcherHandler_CannotTitle;
	public static String ThemeSwitcherHandler_WarningText;
	/**
	 * Spelled differently from the other ThemeSwitcherHandler fields; the key in the properties
	 * file must carry the same spelling.
	 */
	public static String ThemeSwitchterHandler_Restart;

	public static String WorkbenchPreferencePageGnublin_IP;
	public static String WorkbenchPreferencePageGnublin_Title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor blocks instances; only the static fields are ever used.
	 */
	private Messages() {
	}
}
