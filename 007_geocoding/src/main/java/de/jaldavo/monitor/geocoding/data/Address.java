package de.jaldavo.monitor.geocoding.data;

/**
 * Coordinates of a geocoded address.
 */
public class Address {

	private double latitude;
	private double longitude;

	public Address() {
	}

	public Address(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
