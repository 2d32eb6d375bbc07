package de.jaldavo.monitor.view.googlemaps.data.gae;

public enum Resolution {
	DEFAULT(72),
	MOBILE(250),
	HI_RES(320),
	ULTRA(500);
	
	private int ppi; // pixels-per-inch
	
	Resolution(int ppi) {
		this.ppi = ppi;
	}
	
	public int getPPI() {
		return this.ppi;
	}
	
	/**
	 * Parses a string to a resolution type.
	 * 
	 * Returns Resolution.DEFAULT as default value.
	 * 
	 * @param s - string to parse
	 * @return parsed resolution
	 */
	public static Resolution parse(String s) {
		if(s.equalsIgnoreCase("DEFAULT")) { //$NON-NLS-1$
			return DEFAULT;
		} else if(s.equalsIgnoreCase("MOBILE")) { //$NON-NLS-1$
			return MOBILE;
		} else if(s.equalsIgnoreCase("HI_RES")) { //$NON-NLS-1$
			return HI_RES;
		} else if(s.equalsIgnoreCase("ULTRA")) { //$NON-NLS-1$
			return ULTRA;
		} else {
			return DEFAULT;
		}
	}
}
