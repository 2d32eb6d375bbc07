/*
 * Holds the localized user-facing texts for the status views and the status controller as public
 * static String fields filled in by Eclipse's NLS mechanism. When the class is first initialized,
 * the static block calls NLS.initializeMessages, which reads the properties bundle named by
 * BUNDLE_NAME and assigns each field the value stored under the key equal to that field's exact
 * name. Callers just read the fields. No instance is ever created, and no call order is needed,
 * because any field access triggers class initialization first.
 */
package de.jaldavo.monitor.view.status.controller;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the class path like a resource bundle so
	 * that locale-specific variants of the file can supply translated texts. It must match the
	 * package path of the properties file, or the fields get NLS's missing-message placeholder
	 * texts instead of real ones.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.controller.messages"; //$NON-NLS-1$

	/**
	 * Each field name is its bundle key, so renaming a field also means renaming its key in every
	 * properties file. A field whose key is absent gets a placeholder text rather than causing
	 * class loading to fail.
	 */
	public static String AaoFromAlarmDataEngine_FoundVehicles;

	public static String StatusAlarmView_ChooseField;
	public static String StatusAlarmView_ErrorLoadingSettings;
	public static String StatusAlarmView_Hide;
	public static String StatusAlarmView_SingleColumn;

	public static String StatusController_AAO_Change;
	public static String StatusController_AAO_Found;
	public static String StatusController_AAO_UnitNotFound;
	public static String StatusController_AAOFromCache;
	public static String StatusController_AAOLoaded;
	public static String StatusController_AAOSaved;
	public static String StatusController_AdditionalConditionNotFound;
	public static String StatusController_AllInStatus2;
	public static String StatusController_ChosenAAO;
	public static String StatusController_ClockInvalid;
	public static String StatusController_CouldNotLoadAAO;
	public static String StatusController_DontResetJ;
	public static String StatusController_EPsErrorDesc;
	public static String StatusController_EPsErrorStatus;
	public static String StatusController_EPsSendDesc;
	public static String StatusController_EPsSendStatus;
	public static String StatusController_ErrorEP;
	public static String StatusController_ErrorEPNames;
	public static String StatusController_ErrorEPStatus;
	public static String StatusController_ErrorReseted;
	public static String StatusController_FoundName;
	public static String StatusController_FoundUnit;
	public static String StatusController_FromAlarm;
	public static String StatusController_GroupDoesNotExist;
	public static String StatusController_GroupExists;
	public static String StatusController_KeywordInvalid;
	public static String StatusController_LookForVehicles;
	public static String StatusController_ManyValidAAOsFound;
	/**
	 * Differs from StatusController_No only by case. Property keys and Java field names are
	 * case-sensitive, so these are two separate entries that can hold different texts.
	 */
	public static String StatusController_no;
	public static String StatusController_No;
	public static String StatusController_NoAAO;
	public static String StatusController_NoAAOFound;
	public static String StatusController_NoStatusSettingsFound;
	public static String StatusController_NumberOfActiveUnits;
	public static String StatusController_Placeholder;
	public static String StatusController_Reset5;
	public static String StatusController_ResetEinsatz;
	public static String StatusController_ResetJ;
	public static String StatusController_ResetStatus;
	public static String StatusController_ResetStatusC;
	public static String StatusController_ResetStatusH;
	public static String StatusController_ResetTimerEStarted;
	public static String StatusController_SearchInField;
	public static String StatusController_Standard;
	public static String StatusController_Status6;
	public static String StatusController_Status6Ignored;
	public static String StatusController_Status6NoAlternative;
	public static String StatusController_StatusChange;
	public static String StatusController_StatusDescSaved;
	public static String StatusController_StatusNotResetted;
	public static String StatusController_StatusResetted;
	public static String StatusController_StatusSaved;
	public static String StatusController_StatusSettingsCouldNotBeLoad;
	public static String StatusController_StatusSettingsLoaded;
	public static String StatusController_StatuusSaved;
	public static String StatusController_TakeDefaultAAO;
	public static String StatusController_UnitCodeExists;
	public static String StatusController_UnitDoesNotExist;
	public static String StatusController_UnitFoundNewAAO;
	public static String StatusController_UnitFoundNewAAOCaseInsensitve;
	public static String StatusController_UsingAAOFromAlarm;
	public static String StatusController_UsingAAOFromDict;
	public static String StatusController_UsingAAOFromField;
	public static String StatusController_ValidAAO;
	public static String StatusController_ValidAAOFound;
	public static String StatusController_WrongFontSize;
	/**
	 * The same case rule applies as for the no/No pair: StatusController_yes and
	 * StatusController_Yes are two independent keys.
	 */
	public static String StatusController_yes;
	public static String StatusController_Yes;

	public static String StatusCView_ViewTitle;

	public static String StatusGroup_UnitAlreadyAdded;
	public static String StatusGroup_UnitDoesNotExist;

	public static String StatusView_AllNone;
	public static String StatusView_CouldNotChangeStatus;
	public static String StatusView_CouldNotDuplicate;
	public static String StatusView_Duplicate;
	public static String StatusView_ErrorLoadingSettings;
	public static String StatusView_ErrorSavingSettings;
	public static String StatusView_Filter;
	public static String StatusView_StatusView;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class a pure holder of static texts, because all of its
	 * state lives in the static fields set by the initializer above.
	 */
	private Messages() {}
}
