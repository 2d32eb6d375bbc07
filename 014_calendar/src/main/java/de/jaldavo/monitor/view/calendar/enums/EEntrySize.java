/*
 * Entry sizes passed with base sizes to CalendarController.GET_SIZE.
 */
package de.jaldavo.monitor.view.calendar.enums;

public enum EEntrySize {
	SMALL, 
	MEDIUM;
}
