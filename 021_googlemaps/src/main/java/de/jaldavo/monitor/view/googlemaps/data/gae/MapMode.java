/*
 * Lists map display modes, each carrying a fixed integer. parse turns a mode name into a constant
 * without regard to case.
 */
package de.jaldavo.monitor.view.googlemaps.data.gae;

public enum MapMode {
	SATELLITE(1),
	HYBRID(3),
	TERRAIN(2),
	ROADMAP(0),
	ROADMAP_NIGHT(7),
	ROADMAP_GREY_CARNAV(12);
	
	/**
	 * The integers do not follow declaration order, so use getHereValueInt rather than ordinal().
	 */
	private int hereIntValue;
	
	public String getHereValueString() { return Integer.toString(this.hereIntValue); }
	public int getHereValueInt() { return this.hereIntValue; }
	
	MapMode(int hereIntValue) {
		this.hereIntValue = hereIntValue;
	}
	
	/**
	 * Example: "hybrid" maps to HYBRID, whose value is 3. Any unrecognised name falls back to
	 * ROADMAP_GREY_CARNAV, and a null argument throws NullPointerException.
	 */
	public static MapMode parse(String s) {
		if(s.equalsIgnoreCase("SATELLITE")) { //$NON-NLS-1$
			return SATELLITE;
		} else if(s.equalsIgnoreCase("HYBRID")) { //$NON-NLS-1$
			return HYBRID;
		} else if(s.equalsIgnoreCase("TERRAIN")) { //$NON-NLS-1$
			return TERRAIN;
		} else if(s.equalsIgnoreCase("ROADMAP")) { //$NON-NLS-1$
			return ROADMAP;
		} else if(s.equalsIgnoreCase("ROADMAP_NIGHT")) { //$NON-NLS-1$
			return ROADMAP_NIGHT;
		} else if(s.equalsIgnoreCase("ROADMAP_GREY_CARNAV")) { //$NON-NLS-1$
			return ROADMAP_GREY_CARNAV;
		} else {
			return ROADMAP_GREY_CARNAV;
		}
	}
}
