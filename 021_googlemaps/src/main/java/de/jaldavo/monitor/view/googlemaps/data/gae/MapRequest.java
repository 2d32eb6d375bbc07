package de.jaldavo.monitor.view.googlemaps.data.gae;

import java.util.ArrayList;
import java.util.List;

public class MapRequest {
	
	// ---------------------------------------------------------------------------
	// Location Information
	// ---------------------------------------------------------------------------
	
	// Use the following fields to determine the starting point
	// of the route
	private double latitudeStart;
	private double longitudeStart;

	// Desired destination of route
	private double latitudeDestination;
	private double longitudeDestination;

	// Alternative: Location to route to (aka. destination of route)
	// in a human-readable address string
	private String location_dest;

	// ---------------------------------------------------------------------------
    // Display Settings: General
    // ---------------------------------------------------------------------------
	
	private int width = 500;
	private int height = 500;
	
	private MapMode mapMode = MapMode.ROADMAP;
	
	private int zoomLevel = 14;
	
	private DisplayMode displayMode = DisplayMode.ZOOM;
	
	private boolean withTraffic = false; 	// If enabled, this setting will show a traffic
	 									// overlay on the map. 
	
	private Resolution resolution = Resolution.DEFAULT;
	
	// Enable/Disable numeric markers for water source map.
	private boolean numericWasserkarteMarkers = false; // numerical label to distinguish nearby water sources
	
	// ---------------------------------------------------------------------------
    // Display Settings: Map overlays
    // ---------------------------------------------------------------------------
	
	// Water-source overlay: a list of water sources coordinates to display on the map
	private List<CustomCoordinate> wasserkarteCoordinates = new ArrayList<>();
	
	// Traffic-incident overlay: a list of traffic incidents to display on the map
	private List<CustomCoordinate> trafficIncidentCoordinates = new ArrayList<>();

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public MapMode getMapMode() {
		return mapMode;
	}

	public void setMapMode(MapMode mapMode) {
		this.mapMode = mapMode;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public boolean isWithTraffic() {
		return withTraffic;
	}

	public void setWithTraffic(boolean withTraffic) {
		this.withTraffic = withTraffic;
	}
	
	public double getLatitudeStart() {
		return latitudeStart;
	}

	public void setLatitudeStart(double latitudeStart) {
		this.latitudeStart = latitudeStart;
	}

	public double getLongitudeStart() {
		return longitudeStart;
	}

	public void setLongitudeStart(double longitudeStart) {
		this.longitudeStart = longitudeStart;
	}

	public double getLatitudeDestination() {
		return latitudeDestination;
	}

	public void setLatitudeDestination(double latitudeDestination) {
		this.latitudeDestination = latitudeDestination;
	}

	public double getLongitudeDestination() {
		return longitudeDestination;
	}

	public void setLongitudeDestination(double longitudeDestination) {
		this.longitudeDestination = longitudeDestination;
	}

	public String getLocation_dest() {
		return location_dest;
	}

	public void setLocation_dest(String location_dest) {
		this.location_dest = location_dest;
	}

	public java.util.List<CustomCoordinate> getWasserkarteCoordinates() {
		return wasserkarteCoordinates;
	}

	public void setWasserkarteCoordinates(java.util.List<CustomCoordinate> wasserkarteCoordinates) {
		this.wasserkarteCoordinates = wasserkarteCoordinates;
	}
	
	public List<CustomCoordinate> getTrafficIncidentCoordinates() {
		return trafficIncidentCoordinates;
	}

	public void setTrafficIncidentCoordinates(List<CustomCoordinate> trafficIncidentCoordinates) {
		this.trafficIncidentCoordinates = trafficIncidentCoordinates;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution) {
		this.resolution = resolution;
	}

	public boolean isNumericWasserkarteMarkers() {
		return numericWasserkarteMarkers;
	}

	public void setNumericWasserkarteMarkers(boolean numericWasserkarteMarkers) {
		this.numericWasserkarteMarkers = numericWasserkarteMarkers;
	}
	
	public boolean hasCoordinates() {
		return !(latitudeDestination == 0.0 || longitudeDestination == 0.0);
	}

	@Override
	public String toString() {
		int maxLen = 10;
		return "MapRequest [latitudeStart=" + latitudeStart + ", longitudeStart=" + longitudeStart //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", latitudeDestination=" + latitudeDestination + ", longitudeDestination=" //$NON-NLS-1$ //$NON-NLS-2$
				+ longitudeDestination + ", location_dest=" + location_dest + ", width=" + width + ", height=" + height //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", mapMode=" + mapMode + ", zoomLevel=" + zoomLevel + ", displayMode=" + displayMode + ", withTraffic=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ withTraffic + ", resolution=" + resolution + ", numericWasserkarteMarkers=" + numericWasserkarteMarkers //$NON-NLS-1$ //$NON-NLS-2$
				+ ", wasserkarteCoordinates=" //$NON-NLS-1$
				+ (wasserkarteCoordinates != null ? wasserkarteCoordinates.subList(0, Math.min(wasserkarteCoordinates.size(), maxLen)) : null) 
				+ ", trafficIncidentCoordinates=" //$NON-NLS-1$
				+ (trafficIncidentCoordinates != null ? trafficIncidentCoordinates.subList(0, Math.min(trafficIncidentCoordinates.size(), maxLen)) : null) + "]"; //$NON-NLS-1$
	}

	
}
