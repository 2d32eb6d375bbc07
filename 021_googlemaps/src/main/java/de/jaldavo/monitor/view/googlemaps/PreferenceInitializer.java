/*
 * Registers default values in the plugin's preference store. These cover the map location, its
 * converted coordinates, the map display options, the print settings and the Wasserkarte limits.
 * Some keys are string literals and others come from the Messages bundle. Several print defaults
 * are value strings that must equal entries offered by the combos on
 * PrintMapsWorkbenchPreferencePage.
 */
package de.jaldavo.monitor.view.googlemaps;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// Each converted coordinate is kept twice, as a double and as a six-decimal string, for
		// example 48.37421 and "48.374210". When changing one, change the other to match.
		store.setDefault("de.jaldavo.monitor.views.maps.location", "Musterstraße 1, Musterstadt"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.maps.converted.lat", 48.37421); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.maps.converted.lat.str", "48.374210"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.maps.converted.lng", 10.915193); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.maps.converted.lng.str", "10.915193"); //$NON-NLS-1$ //$NON-NLS-2$


		// These keys are read from Messages, so the stored key names depend on that bundle's
		// entries.
		store.setDefault(Messages.GoogleMapsWorkbenchPreferencePage_ID_3D, true);
		store.setDefault(Messages.GoogleMapsWorkbenchPreferencePage_ID_map, Messages.GoogleMapsWorkbenchPreferencePage_ID_map_hybrid);
		store.setDefault(Messages.GoogleMapsWorkbenchPreferencePage_ID_mode, Messages.GoogleMapsWorkbenchPreferencePage_ID_mode_route_zoom);
		store.setDefault(Messages.GoogleMapsWorkbenchPreferencePage_ID_traffic, true);
		store.setDefault(Messages.GoogleMapsWorkbenchPreferencePage_ID_zoom, 90);
		
		store.setDefault(Messages.PreferenceInitializer_0, 1);
		
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.sleep", 5);
		// The default for print.1.map equals the value of the first map-type combo entry on the
		// print page, "road", so the combo opens with that entry selected.
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.1.map", "de.jaldavo.monitor.view.googlemaps.print.1.map.road");
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.2.map", "de.jaldavo.monitor.view.googlemaps.print.2.map.hybrid");
		// 80 lies inside the 1 to 100 range of the zoom scale on the print page.
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.2.zoom", 80);
		// This is the value of the copy combo's first entry, the automatic choice, rather than one
		// of the numbered counts.
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.copy", "de.jaldavo.monitor.view.googlemaps.print.copy.auto");
		
		store.setDefault("de.jaldavo.monitor.view.googlemaps.wasserkarte.max", 5);
		store.setDefault("de.jaldavo.monitor.view.googlemaps.wasserkarte.distance", 2);
		
		// This default equals the value of the first print-template entry, the variant without a
		// map.
		store.setDefault("de.jaldavo.monitor.view.googlemaps.print.mode", "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.nomap");
		
	}
}
