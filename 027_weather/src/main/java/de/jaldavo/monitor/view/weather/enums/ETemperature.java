/*
 * Three temperature categories, with no data attached to any constant.
 */
package de.jaldavo.monitor.view.weather.enums;

public enum ETemperature {
	
	COLD, NORMAL, HEAT;

}
