/*
 * Immutable route result that Gson fills from the route response: numeric distance and duration
 * plus ready-made display texts.
 */
package de.jaldavo.monitor.geocoding.data;

public class GeoRoute {

	/**
	 * Gson sets these final fields by name without calling the constructor, so renaming a field
	 * changes the JSON key it reads.
	 */
	private final int distance;
	private final int duration;

	private final String durationText;
	private final String distanceText;

	public GeoRoute(final int distance, final int duration, final String durationText, final String distanceText) {
		this.distance = distance;
		this.duration = duration;
		this.durationText = durationText;
		this.distanceText = distanceText;
	}

	public String getDistanceText() {
		return distanceText;
	}

	public String getDurationText() {
		return durationText;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

}
