/*
 * Mutable data holder for one water source: ids, hydraulic figures, position, distance and display
 * strings. WasserkarteResult fills sourceTypeName by matching sourceType against type ids. The
 * object also renders itself twice: once for logs through toString, and once as a coordinate
 * literal for the map through toJsonObjectForGMaps.
 */
package de.jaldavo.monitor.view.googlemaps.data;

import java.util.Locale;

public class WaterSource {

	private int id;
	/**
	 * Numeric type id, resolved into sourceTypeName by WasserkarteResult.initSourceTypes.
	 */
	private int sourceType;
	private int nbr;
	private int flowrate;
	private int capacity;
	private int nominalDiameter;
	private double longitude;
	private double latitude;
	/**
	 * Only stored here; nothing in this class computes it.
	 */
	private double distanceInMetres;
	private String name;
	private String idForUser;
	private String connections;
	private String driveway;
	private String iconUrl;
	private String address;
	/**
	 * Starts empty, so sources whose type is never resolved return an empty name rather than null.
	 */
	private java.lang.String sourceTypeName = ""; //$NON-NLS-1$

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSourceType() {
		return sourceType;
	}

	public java.lang.String getSourceTypeName() {
		return sourceTypeName;
	}

	public void setSourceTypeName(String name) {
		this.sourceTypeName = name;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getCapacity() {
		return capacity;
	}

	public String getIdForUser() {
		return idForUser;
	}

	public void setIdForUser(String idForUser) {
		this.idForUser = idForUser;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getNominalDiameter() {
		return nominalDiameter;
	}

	public void setNominalDiameter(int nominalDiameter) {
		this.nominalDiameter = nominalDiameter;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getNbr() {
		return nbr;
	}

	public void setNbr(int nbr) {
		this.nbr = nbr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getDistanceInMetres() {
		return distanceInMetres;
	}

	public void setDistanceInMetres(double distanceInMetres) {
		this.distanceInMetres = distanceInMetres;
	}

	public int getFlowrate() {
		return flowrate;
	}

	public void setFlowrate(int flowrate) {
		this.flowrate = flowrate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnections() {
		return connections;
	}

	public void setConnections(String connections) {
		this.connections = connections;
	}

	public String getDriveway() {
		return driveway;
	}

	public void setDriveway(String driveway) {
		this.driveway = driveway;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public String toString() {
		// Formats with the default locale, so in a German locale 48.1 prints as "48,100000".
		return String.format("%s | %f, %f | %f", this.name, this.latitude, this.longitude, this.distanceInMetres); //$NON-NLS-1$
	}

	/**
	 * Locale.US forces a decimal point, so a comma cannot break the literal. %f gives six
	 * decimals: latitude 48.1 and longitude 11.5 yield {'lat':48.100000, 'lng':11.500000}. The
	 * result is always a String.
	 */
	public Object toJsonObjectForGMaps() {
		return String.format(Locale.US, "{'lat':%f, 'lng':%f}", this.latitude, this.longitude); //$NON-NLS-1$
	}
}
