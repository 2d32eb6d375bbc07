package de.jaldavo.monitor.view.googlemaps.enums;

/**
 * Currently available event markers
 */
public enum EMapMarkerImage {
	ACCIDENT, FIRE, FIRSTAID, RESCUE, WORKSHOP
}
