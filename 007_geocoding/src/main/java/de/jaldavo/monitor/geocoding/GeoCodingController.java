/*
 * Holds one shared GeoCodingAlamos instance that callers obtain as the abstract type.
 */
package de.jaldavo.monitor.geocoding;

public class GeoCodingController {

	private static AbstractGeoCoding geoCoding = new GeoCodingAlamos();
	
	public static AbstractGeoCoding getGeoCoding(){
		return geoCoding;
	}
}
