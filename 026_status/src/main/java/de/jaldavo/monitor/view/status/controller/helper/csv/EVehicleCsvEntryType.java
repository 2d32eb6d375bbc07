/*
 * Kinds of row in the vehicle CSV, picked by VehicleCsvEntry.getType from the Code prefix.
 */
package de.jaldavo.monitor.view.status.controller.helper.csv;

public enum EVehicleCsvEntryType {

	UNIT,
	SEPARATOR,
	PLACEHOLDER,
}
