package de.jaldavo.monitor.view.clock;

public class Strings {

	/**
	 * KeyString, for choosing comboViewer analog or digital
	 */
	public static final String analogOrDigital = "analogOrDigital";

	/**
	 * KeyString, for activating the analog clock
	 */
	public static final String analog = "analog";

	/**
	 * KeyString, for activating the digital clock
	 */
	public static final String digital = "digital";
	
	/**
	 * True, if only the time passed should be displayed instead of the clock
	 */
	public static final String showOnlyTimePassed = "de.jaldavo.monitor.view.clock.hideClock";

	/**
	 * True, if arrive time for appointment gets displayed
	 */
	public static final String showHilfsfrist = "de.jaldavo.monitor.view.clock.showHilfsfrist";
	/**
	 * Saves the value for the time to arrive in minutes
	 */
	public static final String hilfsfrist = "de.jaldavo.monitor.view.clock.hilfsfrist";
	/**
	 * Saves the value of the time to arrive, alerts about the imminent end of the Hilfsfrist
	 */
	public static final String hilfsfristWarning = "de.jaldavo.monitor.view.clock.hilfsfristWarning";

	/**
	 * Are the view colorful
	 */
	public static final String colorful = "de.jaldavo.monitor.view.clock.colors";

	/**
	 * Colorful mode
	 */
	public static final String colorfulMode = "de.jaldavo.monitor.view.clock.colors.mode";

	/**
	 * Colorful mode Foreground
	 */
	public static final String colorfulModeForeground = "de.jaldavo.monitor.view.clock.colors.mode.foreground";

	/**
	 * Colorful mode Background
	 */
	public static final String colorfulModeBackground = "de.jaldavo.monitor.view.clock.colors.mode.background";

	/**
	 * When should it change the color
	 */
	public static final String colorful1 = "de.jaldavo.monitor.view.clock.colors.change.1";

	/**
	 * When should it change the color
	 */
	public static final String colorful2 = "de.jaldavo.monitor.view.clock.colors.change.2";

	

	/**
	 * Saves the value of the dispo time in minutes
	 */
	public static final String dispoZeit = Strings.hilfsfrist+".disp";
	/**
	 * Saves the value of the ausrueckezeit in minutes
	 */
	public static final String ausrueckeZeit = Strings.hilfsfrist+".ausruecke";
	/**
	 * Saves the value of the anfahrtszeit in minutes
	 */
	public static final String anfahrtZeit = Strings.hilfsfrist+".anfahrt";

	public static final String playSound = Strings.hilfsfrist+".playSound";
	public static final String soundPath = Strings.hilfsfrist+".soundPath";

	public static final String useAnfahrtsZeit = Strings.hilfsfrist+".useAnfahrt";
	public static final String status3StopsHilfsfrist = Strings.hilfsfrist+".status3";


	
}
