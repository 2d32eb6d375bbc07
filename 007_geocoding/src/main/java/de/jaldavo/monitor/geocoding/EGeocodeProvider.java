/*
 * Engines a request can select; GeoCodingAlamos sends the constant's name as the engine parameter.
 */
package de.jaldavo.monitor.geocoding;

public enum EGeocodeProvider {
	GOOGLE, OSM;
}
