/*
 * Plain enum of two constants, HERE and GOOGLE, carrying no data.
 */
package de.jaldavo.monitor.view.googlemaps.enums;

public enum EMapSource {
	HERE, GOOGLE
}
