/*
 * Lists alarm and message kinds as plain constants with no data or behavior.
 */
package de.jaldavo.monitor.view.utils;

public enum EAlarmType {

	ALARM, STATUS, WEATHER, INFO, CANCEL, WALDBRAND, PREALARM, FEEDBACK, MANUAL, AVAILABILITY, CONFIG;
	
}
