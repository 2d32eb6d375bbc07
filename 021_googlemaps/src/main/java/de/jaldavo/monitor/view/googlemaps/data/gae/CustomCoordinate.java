package de.jaldavo.monitor.view.googlemaps.data.gae;

/**
 * A coordinate with a marker label, sent inside a {@link MapRequest} to the maps service.
 */
public class CustomCoordinate {

	private double latitude;
	private double longitude;
	private String marker;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	@Override
	public String toString() {
		return "CustomCoordinate [latitude=" + latitude + ", longitude=" + longitude + ", marker=" + marker + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
