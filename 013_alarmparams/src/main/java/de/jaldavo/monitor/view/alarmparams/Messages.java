/*
 * Binds the public static String fields to entries of the alarmparams message bundle through
 * Eclipse NLS, which fills them in the static initializer when the class is first used. Each field
 * name is the key looked up in the bundle, so renaming a field means renaming its key in the
 * properties files too.
 */
package de.jaldavo.monitor.view.alarmparams;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Messages for alarmparams-module
 * 
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS looks for locale-specific variants of this name before falling
	 * back to the plain messages file.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.alarmparams.messages"; //$NON-NLS-1$
	/**
	 * These two fields differ only in letter case and are separate keys, because both Java names
	 * and property keys are case sensitive.
	 */
	public static String AlarmparamSingleView_Changename;
	public static String AlarmparamSingleView_ChangeName;
	public static String AlarmparamSingleView_ChangeNameText;
	public static String AlarmParamColorPreferencePage_Auto;
	public static String AlarmParamColorPreferencePage_Description;
	/**
	 * Field names must match the bundle keys exactly, spelling included, or the lookup finds no
	 * entry for them.
	 */
	public static String AlarmParamColorPreferencePage_Fist;
	public static String AlarmParamColorPreferencePage_Second;
	public static String AlarmParamColorPreferencePage_Third;
	public static String AlarmParamSingleView_CouldNotLoadSettings;
	public static String AlarmParamSingleView_CouldNotParseColor;
	public static String AlarmParamSingleView_CouldNotSaveSettings;
	public static String AlarmParamSingleView_UseColorFromAlarm;
	public static String AlarmparamSingleView_AllowLinefeed;
	public static String AlarmparamSingleView_Color;
	public static String AlarmparamSingleView_CouldNotLoadView;
	public static String AlarmparamSingleView_Duplicate;
	public static String AlarmparamSingleView_DefaultName;
	public static String AlarmParamsAbstractPreferenceInitializer_DefaulLocation;
	public static String AlarmParamsAbstractPreferenceInitializer_DefaultKeyword;
	public static String AlarmParamsAbstractPreferenceInitializer_DefaultMessage;
	public static String AlarmParamWorkbenchPreferencePage_Address;
	public static String AlarmParamWorkbenchPreferencePage_Checkbox;
	public static String AlarmParamWorkbenchPreferencePage_Description;
	public static String AlarmParamWorkbenchPreferencePage_DialogMessage;
	public static String AlarmParamWorkbenchPreferencePage_DialogTitle;
	public static String AlarmParamWorkbenchPreferencePage_DisableButtons;
	public static String AlarmParamWorkbenchPreferencePage_DontShowAgain;
	public static String AlarmParamWorkbenchPreferencePage_GroupTitle;
	public static String AlarmParamWorkbenchPreferencePage_Keyword;
	public static String AlarmParamWorkbenchPreferencePage_Messag;
	public static String AlarmParamWorkbenchPreferencePage_NewLIne;
	public static String AlarmParamWorkbenchPreferencePage_Separator;
	public static String AlarmParamWorkbenchPreferencePage_SpecialChars;
	public static String AlarmparamSingleView_ChooseKey;
	public static String AlarmParamWorkbenchPreferencePage_Validator;
	public static String AlarmParamWorkbenchPreferencePage_WordsPerLine;
	public static String AlarmParamWorkbenchPreferencePage_HintTitle;
	public static String AlarmParamWorkbenchPreferencePage_Hint;
	public static String AlarmParamWorkbenchPreferencePage_Ok;
	public static String AlarmParamWorkbenchPreferencePage_ShowGrid;
	public static String AlarmParamWorkbenchPreferencePage_HideKm;
	public static String AlarmParamWorkbenchPreferencePage_Top;
	public static String AlarmParamWorkbenchPreferencePage_Middle;
	public static String AlarmParamWorkbenchPreferencePage_Bottom;
	public static String AlarmParamWorkbenchPreferencePage_Own;
	public static String KeywordTitleDialog_Description;
	public static String KeywordTitleDialog_Hint;
	public static String KeywordTitleDialog_Source;
	public static String KeywordTitleDialog_Title;
	static {
        // Runs once at class initialization; NLS puts a missing-message text into any field
        // without a matching key, so a field can be empty of real text but is not left null.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
	/**
	 * The private constructor prevents instances, since the strings are only read through the
	 * static fields.
	 */
	private Messages() {
	}
}
