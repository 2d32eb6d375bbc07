package de.jaldavo.monitor.view.googlemaps.data.gae;

public enum DisplayMode {
	ZOOM,
	ROUTE,
	ROUTE_ZOOM;
	
	/**
	 * Utility function to parse a string to an enum value.
	 * 
	 * @param s - string to parse
	 * @return display mode or DisplayMode.ZOOM as default
	 */
	public static DisplayMode parse(String s) {
		if(s.equalsIgnoreCase("ZOOM")) { //$NON-NLS-1$
			return ZOOM;
		} else if(s.equalsIgnoreCase("ROUTE")) { //$NON-NLS-1$
			return ROUTE;
		} else if(s.equalsIgnoreCase("ROUTE_ZOOM")) { //$NON-NLS-1$
			return ROUTE_ZOOM;
		} else if(s.equalsIgnoreCase("ZOOM_ON_ROUTE")) { //$NON-NLS-1$
			return ROUTE_ZOOM;
		} else {
			return ZOOM;
		}
	}
}
