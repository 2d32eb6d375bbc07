package de.jaldavo.monitor.view.status.enums;

/**
 * 
 * Which parts of a unit (name, address or both) a field shows.
 */
public enum EFieldMode {
	
	NAME_AND_ADDRESS,
	NAME,
	ADDRESS;

	public static EFieldMode fromIndex(int indexMode) {
		switch (indexMode) {
		case 0:
			return NAME_AND_ADDRESS;
		case 1:
			return NAME;
		case 2:
			return ADDRESS;
		default:
			return NAME_AND_ADDRESS;
		}
	}
}
