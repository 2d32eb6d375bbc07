/*
 * Holds localized UI strings for the energy package. NLS.initializeMessages fills each public
 * static field at class load from the messages bundle, matching the key to the field name. Code
 * reads the fields directly, such as Messages.EnergyPreferencePage_Standby.
 */
package de.jaldavo.monitor.utils.energy;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; locale variants named after it in the same package are
	 * picked by NLS.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.utils.energy.messages"; //$NON-NLS-1$
	/**
	 * Field names must equal the bundle keys exactly; NLS gives a field with no matching key a
	 * missing-message placeholder instead of leaving it null.
	 */
	public static String Activator_CopyLinux;
	public static String Activator_CopyLinuxError;
	public static String Activator_CopyWin;
	public static String Activator_CopyWinError;
	public static String AlarmDataReceiver_Standby;
	public static String AlarmDataReceiver_Timer;
	public static String AlarmDataReceiver_Wakeup;
	/**
	 * The numbered AllNetController names are used as they stand; their text lives only in the
	 * bundle.
	 */
	public static String AllNetController_0;
	public static String AllNetController_1;
	public static String AllNetController_10;
	public static String AllNetController_11;
	public static String AllNetController_12;
	public static String AllNetController_13;
	public static String AllNetController_14;
	public static String AllNetController_15;
	public static String AllNetController_2;
	public static String AllNetController_3;
	public static String AllNetController_4;
	public static String AllNetController_5;
	public static String AllNetController_6;
	public static String AllNetController_7;
	public static String AllNetController_8;
	public static String AllNetController_9;
	public static String AllNetController_994;
	public static String AllNetController_995;
	public static String AllNetController_996;
	public static String AllNetController_997;
	public static String AllNetController_998;
	public static String AllNetController_999;
	public static String AllNetController_NoConnection;
	public static String AllNetController_Off;
	public static String AllNetController_OK;
	public static String AllNetController_On;
	public static String AllNetController_State;
	public static String AllNetController_TurnOnAllNet;
	public static String AllnetPreferencePage_HTTPS;
	public static String AllnetPreferencePage_IP;
	public static String AllnetPreferencePage_Password;
	public static String AllnetPreferencePage_Title;
	public static String AllnetPreferencePage_TurnOff;
	public static String AllnetPreferencePage_TurnOn;
	public static String AllnetPreferencePage_Username;
	/**
	 * Renaming any of these fields requires renaming the matching key in every bundle file, or the
	 * text is lost.
	 */
	public static String EnergyManagement_CancelScreensaver;
	public static String EnergyManagement_CouldNotStopScreenSaver;
	public static String EnergyManagement_nircmdNotFound;
	public static String EnergyPreferencePage_Description;
	public static String EnergyPreferencePage_Hint;
	public static String EnergyPreferencePage_Integrated;
	public static String EnergyPreferencePage_OpenBrowser;
	public static String EnergyPreferencePage_Path;
	public static String EnergyPreferencePage_Screensaver;
	public static String EnergyPreferencePage_Standby;
	public static String EnergyPreferencePage_StandbyErrorLink;
	public static String EnergyPreferencePage_StandbyErrorMessage;
	public static String EnergyPreferencePage_StandbyErrorTitle;
	public static String Standby_ErrorStandby;
	public static String Standby_ErrorWakeup;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor: the class only carries static fields and is never instantiated.
	 */
	private Messages() {
	}
}
