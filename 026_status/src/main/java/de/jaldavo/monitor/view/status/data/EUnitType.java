/*
 * Kinds of status entry; the CSV mapper sets only UNIT or VEHICLE.
 */
package de.jaldavo.monitor.view.status.data;

public enum EUnitType {

	UNIT,
	VEHICLE,
	HEADER,
	SPACER;
}
