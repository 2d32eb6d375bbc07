/*
 * Names the map layers and turns a stored layer name back into one.
 */
package de.jaldavo.monitor.view.osm2.enums;

public enum EMapLayer {
	OSM, OPENTOPOMAP, TOPPLUSOPEN;

	public static EMapLayer parse (String value) {
		for (EMapLayer layer : values()) {
			if (layer.name().equals(value))
				return layer;
		}
		// Null, unknown or differently cased names all fall back to OSM.
		return OSM;
	}
}
