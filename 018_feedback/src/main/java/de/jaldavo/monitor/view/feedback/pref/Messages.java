/*
 * Loads localized display strings for the preference pages, wizards and status messages of this
 * package into public static fields. When the class is first used, its static block asks the
 * Eclipse NLS mechanism to read the properties bundle named by BUNDLE_NAME. NLS gives each field
 * the value whose key equals the field's name. Code elsewhere then reads the fields directly, such
 * as Messages.FeedbackPreferences_Ok, with no lookup call and no instance.
 */
package de.jaldavo.monitor.view.feedback.pref;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through this class's class loader. NLS tries
	 * locale-specific variants of this name before the plain file, so moving the package also
	 * means changing this string.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.pref.messages"; //$NON-NLS-1$
	
	/**
	 * Each field below stands for a key: its name must match a key in the bundle exactly, so
	 * renaming a field without renaming its key leaves it without its translated text. The fields
	 * must stay public, static and non-final for NLS to assign them.
	 */
	public static String FeedbackPreferenceInitializer_Agt;
	public static String FeedbackPreferenceInitializer_Gf;
	public static String FeedbackPreferenceInitializer_Kommandant;
	public static String FeedbackPreferenceInitializer_Masch;
	public static String FeedbackPreferences_Active;
	public static String FeedbackPreferences_AddMapping;
	public static String FeedbackPreferences_Big;
	public static String FeedbackPreferences_CollectFeedback;
	public static String FeedbackPreferences_DeleteMapping;
	public static String FeedbackPreferences_Design;
	public static String FeedbackPreferences_DontShowAgain;
	public static String FeedbackPreferences_Every10Seconds;
	public static String FeedbackPreferences_Every30Seconds;
	public static String FeedbackPreferences_Every5Minutes;
	public static String FeedbackPreferences_EveryMinute;
	public static String FeedbackPreferences_Group;
	public static String FeedbackPreferences_HideNotComing;
	public static String FeedbackPreferences_HideRead;
	public static String FeedbackPreferences_Huge;
	public static String FeedbackPreferences_ImportMapping;
	public static String FeedbackPreferences_Information;
	public static String FeedbackPreferences_LastAlarm;
	public static String FeedbackPreferences_Manual;
	public static String FeedbackPreferences_Medium;
	public static String FeedbackPreferences_Minutes;
	public static String FeedbackPreferences_Name;
	public static String FeedbackPreferences_Ok;
	public static String FeedbackPreferences_RefreshInterval;
	public static String FeedbackPreferences_SettingsAfterRestart;
	public static String FeedbackPreferences_Size;
	public static String FeedbackPreferences_Small;
	public static String FeedbackPreferences_Within;
	public static String FunctionPreferencePage_Add;
	public static String FunctionPreferencePage_AddGroup;
	public static String FunctionPreferencePage_AddPlaceholder;
	public static String FunctionPreferencePage_Alignment;
	public static String FunctionPreferencePage_Center;
	public static String FunctionPreferencePage_Column;
	public static String FunctionPreferencePage_Delete;
	public static String FunctionPreferencePage_Description;
	public static String FunctionPreferencePage_Down;
	public static String FunctionPreferencePage_FontSize;
	public static String FunctionPreferencePage_HideNo;
	public static String FunctionPreferencePage_Left;
	public static String FunctionPreferencePage_Up;
	public static String FunctionPreferencePage_WrongFormat;
	public static String MappingWizard_Add;
	public static String MappingWizard_Edit;
	public static String MappingWizardPage_AddMapping;
	public static String MappingWizardPage_AddMappingDesc;
	public static String MappingWizardPage_ErrorEmpty;
	public static String MappingWizardPage_ErrorID;
	public static String MappingWizardPage_EditMapping;
	public static String MappingWizardPage_EditMappingDesc;
	public static String MappingWizardPage_Group;
	public static String MappingWizardPage_GroupDesc;
	public static String MappingWizardPage_ID;
	public static String MappingWizardPage_IDDesc;
	public static String MappingWizardPage_Name;
	public static String MappingWizardPage_NameDesc;
	public static String Description;
	public static String DRKStatusmonitor_0;
	public static String DRKStatusmonitor_CouldNotLoadNumberList;
	public static String DRKStatusmonitor_NumberListError;
	public static String DRKStatusmonitor_NumberListLoaded;
	public static String DRKStatusmonitor_NumberListSaved;
	public static String DRKStatusmonitor_UpdateNumberList;
	/**
	 * These fields come after the alphabetical block above instead of being sorted into it. Their
	 * order has no effect on loading, since NLS matches keys by name.
	 */
	public static String FeedbackPreferences_Hint;
	public static String FeedbackPreferences_HintMessage;
	public static String FunctionPreferencePage_HideNotAvailable;
	public static String FeedbackPreferences_Var1;
	public static String FeedbackPreferences_Var2;
	public static String FeedbackPreferences_ID;
	public static String FeedbackPreferences_PlaySound;
	public static String PreferencePageDRK_Description;
	public static String PreferencePageDRK_ErrorLoadingNumberList;
	public static String PreferencePageDRK_GroupTitle;
	public static String PreferencePageDRK_Link;
	public static String PreferencePageDRK_LoadingNumberList;
	public static String PreferencePageDRK_Password;
	public static String PreferencePageDRK_UpdateNumberList;
	public static String PreferencePageDRK_URL;
	public static String PreferencePageDRK_Username;
	public static String PreferencePageDRK_UseStatusmonitor;
	public static String FeedbackPreferences_API;
	public static String FeedbackPreferences_InvalidTimeFormat;

	static {
		// Runs once when the class is loaded, so every field is filled before any code reads it.
		// Keys missing from the bundle get a placeholder text from NLS rather than staying null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
