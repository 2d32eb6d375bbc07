/*
 * Shared string constants for the ticker: preference keys and the option values stored under them.
 * Each key (HEIGHT, ORIENTATION, SPEED, SOURCE) sits beside its allowed values, which are stored
 * as strings and compared with equals, as InformationPreferencePage does for orientation.
 */
package de.jaldavo.monitor.view.ticker;

public class TickerIDs {
	public static final String COLOR_CHANGE = "de.jaldavo.monitor.view.ticker.colorChange"; 
	
	public static final String CURRENT_TEXT_ID = "de.jaldavo.monitor.view.ticker.currentText";
	
	/**
	 * Values stored under HEIGHT by the font size combo; HEIGHT_SMALL is the default.
	 */
	public static final String HEIGHT_SMALL = "de.jaldavo.monitor.view.ticker.height.small";
	public static final String HEIGHT_MEDIUM = "de.jaldavo.monitor.view.ticker.height.medium";
	public static final String HEIGHT_LARGE = "de.jaldavo.monitor.view.ticker.height.large";
	public static final String HEIGHT = "de.jaldavo.monitor.view.ticker.height";
	
	/**
	 * When applying the setting, only ORIENTATION_HOR is tested; any other value means vertical.
	 */
	public static final String ORIENTATION_HOR = "de.jaldavo.monitor.view.ticker.orientation.horizontal";
	public static final String ORIENTATION_VER = "de.jaldavo.monitor.view.ticker.orientation.vertical";
	public static final String ORIENTATION = "de.jaldavo.monitor.view.ticker.orientation";
	
	/**
	 * Four speed choices, all offered by the combo; SPEED_MEDIUM is the default.
	 */
	public static final String SPEED_SLOW = "de.jaldavo.monitor.view.ticker.speed.slow";
	public static final String SPEED_MEDIUM = "de.jaldavo.monitor.view.ticker.speed.medium";
	public static final String SPEED_FAST = "de.jaldavo.monitor.view.ticker.speed.fast";
	public static final String SPEED_VERY_FAST = "de.jaldavo.monitor.view.ticker.speed.very_fast";
	public static final String SPEED = "de.jaldavo.monitor.view.ticker.speed";

	public static final String ADDITIONAL = "de.jaldavo.monitor.view.ticker.additional";
	
	/**
	 * Values of the SOURCE preference; SOURCE_FIELD is the default.
	 */
	public static final String SOURCE_DIRECT = "de.jaldavo.monitor.view.ticker.source.direct";
	public static final String SOURCE_FIELD = "de.jaldavo.monitor.view.ticker.source.field";
	public static final String SOURCE_BOTH = "de.jaldavo.monitor.view.ticker.source.both";
	public static final String SOURCE = "de.jaldavo.monitor.view.ticker.source";
	
	public static final String SHOW_KEY = "de.jaldavo.monitor.view.ticker.showkey";
	
	/**
	 * Key of the boolean save-info checkbox on the information page, which defaults to true.
	 */
	public static final String SAVE_INFO = "de.jaldavo.monitor.view.ticket.saveInfo";
}
