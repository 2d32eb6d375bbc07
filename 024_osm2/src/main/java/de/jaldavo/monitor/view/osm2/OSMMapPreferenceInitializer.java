/*
 * Registers default values in the plug-in's preference store for the map view: a location string,
 * boolean display switches, colors for the route and three GPS levels, route and minimap option
 * strings, and zoom levels. Eclipse defaults apply only where a key has no stored value, so user
 * settings take precedence.
 */
package de.jaldavo.monitor.view.osm2;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class OSMMapPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// The store comes from the plug-in activator's shared instance, so that activator must
		// already exist when the framework calls this initializer.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault("de.jaldavo.monitor.view.osm2.location", "Musterstrasse 1 Musterstadt");
		
		store.setDefault("de.jaldavo.monitor.view.osm2.show_route", true);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.fit_map2route", true);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.show_vehicles", true);
		
		// PreferenceConverter writes each RGB as a string under its key; read it back with
		// PreferenceConverter, not as a plain string.
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.osm2.routecolor", new RGB(0,0, 255));

		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.osm2.gps_high", new RGB(25,150, 0));

		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.osm2.gps_med", new RGB(255,199,0));

		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.osm2.gps_low", new RGB(213,0,16));
		
		store.setDefault("de.jaldavo.monitor.view.osm2.route_option","destination");
		
		store.setDefault("de.jaldavo.monitor.view.osm2.minimap_option","start");
		
		// Map and minimap each have their own zoom level and start zoom level, set separately
		// below.
		store.setDefault("de.jaldavo.monitor.view.osm2.map_zoomlevel", 16);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.minimap_zoomlevel", 14);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.map_startzoomlevel",12);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.minimap_startzoomlevel",12);
		
		store.setDefault("de.jaldavo.monitor.view.osm2.show_minimap", true);

	}

}
