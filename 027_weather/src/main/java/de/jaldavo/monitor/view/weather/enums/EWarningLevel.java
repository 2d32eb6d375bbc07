/*
 * Maps German warning texts to severity levels, each carrying a display label and two RGB colour
 * triples.
 */
package de.jaldavo.monitor.view.weather.enums;

public enum EWarningLevel {

	/**
	 * Each constant takes its label, then r, g, b, then r2, g2, b2; BLUE sets all six channels to
	 * zero.
	 */
	BLUE("Keine Wetterwarnung",0,0,0,0,0,0),
	PINK("Warnung vor Hitze",204,153,255,170,86,254),
	YELLOW("Wetterwarnung",255,255,0,251,189,0),
	ORANGE("Warnung vor markantem Wetter",250,150,0,211,127,0),
	RED("Unwetterwarnung",255,0,0,190,0,0),
	PURPLE("Warnung vor extremem Unwetter",175,0,100,131,1,75),
	VOR("Vorwarnung",255,255,0,255,162,0);

	private final String name;
	public final int r;
	public final int g;
	public final int b;
	public final int r2;
	public final int g2;
	public final int b2;

	EWarningLevel(String name, int r, int g, int b, int r2, int g2, int  b2) {
		this.name = name;
		this.r = r;
		this.g = g;
		this.b = b;
		this.r2 = r2;
		this.g2 = g2;
		this.b2 = b2;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the German label instead of the constant name, so printing a level shows text like
	 * "Unwetterwarnung".
	 */
	public String toString(){
		return name;
	}

	public static EWarningLevel getWarningLevel(String warningType) {
		// Substring checks are case-sensitive and their order matters: "Warnung vor extremem
		// Unwetter" must hit "extrem" before "Unwetter", and "Unwetterwarnung" skips YELLOW
		// because it holds only lowercase "wetterwarnung". A null argument throws
		// NullPointerException.
		if(warningType.indexOf("Keine") != -1) return EWarningLevel.BLUE;
		else if(warningType.indexOf("Hitze") != -1) return EWarningLevel.PINK;
		else if(warningType.indexOf("Wetterwarnung") != -1) return EWarningLevel.YELLOW;
		else if(warningType.indexOf("markant") != -1) return EWarningLevel.ORANGE;
		else if(warningType.indexOf("extrem") != -1) return EWarningLevel.PURPLE;
		else if(warningType.indexOf("Unwetter") != -1) return EWarningLevel.RED;
		else if(warningType.indexOf("Vorwarnung") != -1) return EWarningLevel.VOR;
		// Any text matching no keyword falls back to BLUE.
		return EWarningLevel.BLUE;
	}

}
