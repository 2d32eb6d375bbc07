/*
 * Stand-in for the maker's FE2 library (not available): kind of a road block.
 */
package de.jaldavo.firemergency.alarmmonitor.enums;

public enum ERoadblockType {
	ROAD_WORKS, ROAD_CLOSED, INCIDENT
}
