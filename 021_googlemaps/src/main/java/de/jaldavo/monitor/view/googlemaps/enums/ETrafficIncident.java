/*
 * Plain enum of three constants, ROAD_CLOSED, ROAD_WORKS and INCIDENT, carrying no data.
 */
package de.jaldavo.monitor.view.googlemaps.enums;

public enum ETrafficIncident {
	ROAD_CLOSED,
	ROAD_WORKS,
	INCIDENT
}
