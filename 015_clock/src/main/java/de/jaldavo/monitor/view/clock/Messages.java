/*
 * Holds the translated texts of the clock plugin as one public static String per key, filled in
 * from a properties bundle when the class is loaded.
 */
package de.jaldavo.monitor.view.clock;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle, which NLS resolves to a messages properties file in this package,
	 * with locale variants picked by their file suffix.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.clock.messages"; //$NON-NLS-1$
	public static String ClockPreferencePage1_Description;
	// Labels
	public static String ClockPreferencePage1_Digital;
	public static String ClockPreferencePage1_Analog;

	public static String ClockPreferencePage1_HideClock;
	public static String ClockPreferencePage1_ShowHilfsfrist;
	public static String ClockPreferencePage1_Status3;
	public static String ClockPreferencePage1_UseAnfahrt;
	public static String ClockPreferencePage1_Hilfsfrist;
	public static String ClockPreferencePage1_DispoTime;
	public static String ClockPreferencePage1_Anfahrt;
	public static String ClockPreferencePage1_WarningTime;
	public static String ClockPreferencePage1_AusrueckeZeit;


	public static String ClockPreferencePage1_PlaySound;

	public static String ClockPreferencePage_Colorful;
	public static String ClockPreferencePage_Color;
	public static String ClockPreferencePage_Foreground;
	public static String ClockPreferencePage_Background;
	public static String ClockPreferencePage_First;
	public static String ClockPreferencePage_Second;

	public static String AlarmingTimeReceiver_HilfsfristOver;
	public static String AlarmingTimeReceiver_InStatus3;
	public static String AlarmingTimeReceiver_NbrOfVehicles;
	public static String AlarmingTimeReceiver_CouldNotPlaySound;
	public static String AlarmingTimeReceiver_Hilfsfrist;
	public static String AlarmingTimeReceiver_NewTime;
	public static String AlarmingTimeReceiver_WrongFormat;
	public static String AlarmingTimeReceiver_Status3CancelsHlifsfrist;
	
	
	public static String ClockPreferencePage1_AnalogOrDigital;
	public static String UpdateStatusEvent_Stop;

	static {
		// Runs once at class load and gives each public static String field the bundle value whose
		// key matches the field's name, so renaming a field means renaming its key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances, since the class only holds static fields.
	 */
	private Messages() {
	}
}
