/*
 * Map background layers the rain radar view offers, sent to the page by constant name.
 */
package de.jaldavo.monitor.view.weather.enums;

public enum EMapLayer {
	SENTINAL,
	TOPPLUSOPEN,
	OSM
}
