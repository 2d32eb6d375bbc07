/*
 * Three direction constants: KFZ to ILS, ILS to KFZ, and UNKNOWN.
 */
package de.jaldavo.monitor.view.status.data;

public enum EStatusDirection {

	KFZ_ILS,
	ILS_KFZ,
	UNKNOWN;
}
