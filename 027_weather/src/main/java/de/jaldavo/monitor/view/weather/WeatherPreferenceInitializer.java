/*
 * Registers defaults for the weather view's preferences in the activator's store; setDefault
 * leaves user-set values untouched and only changes what unset keys return.
 */
package de.jaldavo.monitor.view.weather;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class WeatherPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		store.setDefault("de.jaldavo.monitor.view.weather.location", "Augsburg");
		// Temperature thresholds are string defaults, so readers must parse them.
		store.setDefault("de.jaldavo.monitor.view.weather.temperature.heat", "30");
		store.setDefault("de.jaldavo.monitor.view.weather.temperature.cold", "-5");
		store.setDefault("de.jaldavo.monitor.view.weather.country", "Germany");

		store.setDefault("de.jaldavo.monitor.view.weather.icons", "de.jaldavo.monitor.view.weather.icons.modern");
		store.setDefault("de.jaldavo.monitor.view.weather.wind", "de.jaldavo.monitor.view.weather.wind.text");
		
		// The interval is the only integer default here, so it should be read with getInt.
		store.setDefault("de.jaldavo.monitor.view.weather.interval", 5);
		
		store.setDefault("de.jaldavo.monitor.view.weather.source","openweathermap");
	}

}
