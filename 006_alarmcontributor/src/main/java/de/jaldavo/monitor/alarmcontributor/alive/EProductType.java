package de.jaldavo.monitor.alarmcontributor.alive;

/** The type of product that is observed.
 */
public enum EProductType {
	FE2,
	AM3,
	FOS,
	SMS,
	AML;
}
