/*
 * Holds the localized strings of the overview view, read directly as static fields by the job, the
 * table label provider and other classes in this package. The static initializer calls Eclipse
 * NLS, which looks up each public static String field by its exact name as a key in the properties
 * bundle below and assigns the value. A field whose key is absent gets a placeholder message from
 * NLS rather than staying null, so renaming a field needs the same rename in the properties file.
 */
package de.jaldavo.monitor.view.overview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS picks locale variants of it from the same package.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.overview.messages"; //$NON-NLS-1$
	/**
	 * Fields are non-final because NLS assigns them by reflection after class loading.
	 */
	public static String AlarmOverview_28;
	public static String AlarmOverview_Addition;
	public static String AlarmOverview_AlarmFor;
	public static String AlarmOverview_Clear;
	public static String AlarmOverview_Clear_Message;
	public static String AlarmOverview_Clear_Title;
	public static String AlarmOverview_Clock;
	public static String AlarmOverview_Date;
	public static String AlarmOverview_Desc;
	public static String AlarmOverview_District;
	public static String AlarmOverview_ErrorParsingDate;
	public static String AlarmOverview_Feedback;
	public static String AlarmOverview_LongDesc;
	public static String AlarmOverview_Overview;
	public static String AlarmOverview_PreAlarm;
	public static String AlarmOverview_Status;
	public static String AlarmOverview_StatusChange;
	public static String AlarmOverview_Text;
	/**
	 * ViewLabelProvider uses this value as a SimpleDateFormat pattern, so it must be a valid
	 * pattern or building the provider throws IllegalArgumentException.
	 */
	public static String AlarmOverview_Time;
	public static String AlarmOverview_Title;
	public static String AlarmOverview_To;
	public static String AlarmOverview_Waldbrand;
	public static String AlarmOverview_WeatherWarning;
	public static String AlarmOverview_WeatherWarnLevel;
	/**
	 * The table's recipient column reads this key for weather rows, not
	 * AlarmOverview_WeatherWarning.
	 */
	public static String AlarmOverview_Wetterwarning;
	public static String AlarmOverviewController_Available;
	public static String AlarmOverviewController_ColumnsSaved;
	public static String AlarmOverviewController_CouldNotLoadColumns;
	public static String AlarmOverviewController_DontShowOnAlarmOverview;
	public static String AlarmOverviewController_Here;
	public static String AlarmOverviewController_Info;
	public static String AlarmOverviewController_NewAvailability;
	public static String AlarmOverviewController_NewAvailabilityMsg;
	public static String AlarmOverviewController_NewFeedback;
	public static String AlarmOverviewController_NewFeedbackAlarm;
	public static String AlarmOverviewController_No;
	public static String AlarmOverviewController_NotAvailable;
	public static String AlarmOverviewController_Waldbrand;
	public static String AlarmOverviewController_WrongFormat;
	public static String AlarmOverviewController_Yes;
	public static String ExportWizard_ErrorSaving;
	public static String ExportWizard_Title;
	public static String ExportWizardPage_Alarm;
	public static String ExportWizardPage_Description;
	public static String ExportWizardPage_Destination;
	public static String ExportWizardPage_Misc;
	public static String ExportWizardPage_Status;
	public static String ExportWizardPage_Title;
	public static String KeywordTitleDialog_Label;
	public static String KeywordTitleDialog_Message;
	public static String KeywordTitleDialog_Title;
	public static String OverviewController_CouldNotLoad;
	public static String OverviewController_DatePattern;
	public static String OverviewController_NothingFound;
	public static String OverviewController_OldLoaded;
	public static String OverviewController_OldSaved;
	public static String PersistanceHelper_ConvertFormat;
	public static String PersistanceHelper_CouldNotLoadAlarm;
	public static String PersistanceJob_JobName;
	public static String PersistanceJob_TaskName;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static access is intended, so no instances can be made.
	 */
	private Messages() {
	}
}
