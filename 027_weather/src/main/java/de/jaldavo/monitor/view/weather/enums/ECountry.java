/*
 * Three countries, each pairing an English display name with a two-letter code.
 */
package de.jaldavo.monitor.view.weather.enums;

public enum ECountry {
	
	GERMANY("Germany", "de"),
	AUSTRIA("Austria", "at"),
	SWITZERLAND("Switzerland", "ch");

	String name;
	String countryCode;
	
	public String getName() {
		return name;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	
	ECountry(String name, String countryCode) {
		this.name = name;
		this.countryCode = countryCode;
	}
	
	/**
	 * Compares the exact, case-sensitive display name, not the code; null input and any unmatched
	 * name such as "germany" give GERMANY.
	 */
	public static ECountry parse(String string) {
		if (string == null) return ECountry.GERMANY; // default
		for(ECountry country : ECountry.values())
			if(country.getName().equals(string))
				return country;
		return GERMANY;
	}
	
	
	
}
