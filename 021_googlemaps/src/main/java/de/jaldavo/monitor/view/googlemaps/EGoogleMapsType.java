/*
 * Map display types, each paired with the lowercase text value returned by getType.
 */
package de.jaldavo.monitor.view.googlemaps;

public enum EGoogleMapsType {
	ROADMAP("roadmap"), SATELLITE("satellite"), TERRAIN("terrain"), HYBRID("hybrid");
	String type;

	private EGoogleMapsType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

}
