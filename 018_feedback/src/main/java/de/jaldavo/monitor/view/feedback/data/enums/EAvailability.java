/*
 * Availability states, each with an int index, parsed from text by matching the constant name
 * case-insensitively; any other text yields UNKNOWN.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EAvailability {
	
	AVAILABLE (4),
	NOT_AVAILABLE (2),
	TEMP_NOT_AVAILABLE (3),
	UNKNOWN (1);
	
	int index;
	
	EAvailability(int index){
		this.index=index;
	}
	
	public int index() {
		return this.index;
	}

	/**
	 * The argument must not be null, because equalsIgnoreCase is called on it.
	 */
	public static EAvailability getAvailabilityFromString(String string) {
		
		if (string.equalsIgnoreCase("available"))
			return AVAILABLE;
		
		if (string.equalsIgnoreCase("not_available"))
			return NOT_AVAILABLE;
		
		if (string.equalsIgnoreCase("temp_not_available"))
			return TEMP_NOT_AVAILABLE;
		
		return UNKNOWN;
		
	}
	
}
