/*
 * Stand-in for the maker's FE2 library: the kinds of configuration message that FE2 sends to a monitor.
 */
package de.jaldavo.firemergency.alarmmonitor.enums;

public enum EConfigMessageType {
	MARKER_MESSAGE, ROAD_BLOCK_MESSAGE
}
