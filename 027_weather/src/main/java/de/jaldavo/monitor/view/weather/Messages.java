/*
 * Holds the weather plugin's localized UI and log texts as public static String fields, which
 * Eclipse NLS fills when the class loads, from the properties bundle named by BUNDLE_NAME. Each
 * field name is the key looked up in that bundle, so code reads a text directly, for example
 * Messages.WeatherController_SwitchTime, and often passes it to NLS.bind to fill placeholders.
 * Neither the fields nor the class are ever instantiated or assigned elsewhere. The texts cover
 * controller logs, preference pages, the weather composite and the timer task.
 */
package de.jaldavo.monitor.view.weather;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle: messages.properties in this package, with locale variants such as
	 * messages_de.properties picked by NLS for the current locale.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.weather.messages"; //$NON-NLS-1$
	/**
	 * NLS assigns these fields by reflection, so they must stay public, static and non-final.
	 * Renaming a field also means renaming its key in every properties file, or the field gets a
	 * missing-message text instead of the translation.
	 */
	public static String OwmClient_CouldNotUpdateWeather;
	public static String WarningsPriorityController_CouldNotLoadPrioWeather;
	public static String WarningsPriorityController_IncomingWarningTypes;
	public static String WeatherCodes_CodeNotFound;
	public static String WeatherCodes_ErrorImportingWeatherCode;
	public static String WeatherComposite_Ice;
	public static String WeatherComposite_Loading;
	public static String WeatherComposite_MinMaxTemplate;
	public static String WeatherComposite_NoImageFound;
	public static String WeatherComposite_RainTemplate;
	public static String WeatherComposite_Snow;
	public static String WeatherComposite_Storm;
	public static String WeatherComposite_TempTemplate;
	public static String WeatherComposite_WindTemplate;
	public static String WeatherController_CancelWeatherWarning;
	public static String WeatherController_CouldNotCreateWarningTimer;
	public static String WeatherController_CouldNotLoadWaldbrand;
	public static String WeatherController_CurrentWeather;
	public static String WeatherController_DelayUpdate;
	public static String WeatherController_SavedWarningLoaded;
	public static String WeatherController_SendingWaldbrand;
	public static String WeatherController_SwitchTime;
	public static String WeatherController_WeatherIsNotValidAnyMore;
	public static String WeatherController_WeatherTimerStarted;
	public static String WeatherController_WetterUpdateStopped;
	public static String WeatherComposite_NoData;
	/**
	 * Preference page texts: labels, tooltips and country choices, each keyed exactly by its field
	 * name.
	 */
	public static String WeatherPreferencePage1_23;
	public static String WeatherPreferencePage1_APIKey;
	public static String WeatherPreferencePage1_APIKeyToolTip;
	public static String WeatherPreferencePage1_Austria;
	public static String WeatherPreferencePage1_Cold;
	public static String WeatherPreferencePage1_ColdToolTip;
	public static String WeatherPreferencePage1_Country;
	public static String WeatherPreferencePage1_Description;
	public static String WeatherPreferencePage1_Germany;
	public static String WeatherPreferencePage1_Heat;
	public static String WeatherPreferencePage1_HeatToolTip;
	public static String WeatherPreferencePage1_Location;
	public static String WeatherPreferencePage1_LocationTooltip;
	public static String WeatherPreferencePage1_Switzerland;
	public static String WeatherPreferencePage_Interval;
	public static String WeatherPreferencePage_Source;
	public static String WeatherPreferencePage_WarningIcon;
	public static String WeatherPreferencePage_WeatherWarningChange;
	public static String WeatherPreferencePage_owm;
	public static String WeatherPreferencePage_wwo;
	/**
	 * Status texts for the timer task that fetches weather data, some of them used with NLS.bind
	 * placeholders.
	 */
	public static String WeatherTimerTask_API;
	public static String WeatherTimerTask_CouldNotFindCity;
	public static String WeatherTimerTask_CouldNotLoadData;
	public static String WeatherTimerTask_CouldNotStartConnection;
	public static String WeatherTimerTask_Update;
	public static String WeatherTimerTask_Updated;
	public static String WeatherTimerTask_UsingChache;
	public static String WeatherTimerTask_UsingOpenWeatherMap;
	public static String WeatherTimerTask_UsingWorldWeatherOnline;
	public static String WeatherView_couldNotOpenFile;
	public static String WeatherView_humidity;
	public static String WeatherView_noEndDateCalculated;
	public static String WeatherView_noValidNumber;
	public static String WeatherView_pressure;
	public static String WeatherWarningDWD_ErrorLoading;
	public static String WeatherWarningDWD_OldInputPlugin;
	public static String WeatherWindCodes_NoWindIcon;
	/**
	 * Names are used as they stand; every one needs a matching key in the bundle files.
	 */
	public static String DesignWorkbenchPreferencePage_WindDirection;
	public static String CopyOfWeatherComposite_Storm;
	public static String CopyOfWeatherComposite_Snow;
	public static String CopyOfWeatherComposite_FromTo;
	public static String CopyOfWeatherComposite_Icy;
	public static String CopyOfWeatherComposite_kmh;
	public static String DesignWorkbenchPreferencePage_Visual;
	public static String DesignWorkbenchPreferencePage_Text;
	public static String DesignWorkbenchPreferencePage_Modern;
	public static String DesignWorkbenchPreferencePage_Description;
	public static String DesignWorkbenchPreferencePage_Hint;
	public static String DesignWorkbenchPreferencePage_Icons;
	public static String DesignWorkbenchPreferencePage_Simple;
	public static String DesignWorkbenchPreferencePage_Restart;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that no instance is created; the class only carries the static fields filled by
	 * the static initializer.
	 */
	private Messages() {
	}
}
