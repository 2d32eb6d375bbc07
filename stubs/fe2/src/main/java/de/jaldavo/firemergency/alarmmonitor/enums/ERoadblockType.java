package de.jaldavo.firemergency.alarmmonitor.enums;

/**
 * Stand-in for the FE2 type of the maker (not available): kind of a road block.
 */
public enum ERoadblockType {
	ROAD_WORKS, ROAD_CLOSED, INCIDENT
}
