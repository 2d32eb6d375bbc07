package de.jaldavo.monitor.view.clock;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes the default values for the preference UI of this plugin
 */
public class ClockPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Determines if an analog or digital clock should be displayed
		store.setDefault(Strings.analogOrDigital, Strings.digital);
		// true if the time needed to arrive is displayed with values
		store.setDefault(Strings.showHilfsfrist, false);
		// the time in minutes to arrive default value
		store.setDefault(Strings.hilfsfrist, 10);
		// the dispo time in minutes default value
		store.setDefault(Strings.dispoZeit, 1);
		// the anfahrt time in minutes default value
		store.setDefault(Strings.anfahrtZeit, 5);
		// the time in minutes for beeing at limit of the Hilfsfrist
		store.setDefault(Strings.hilfsfristWarning, 1);
		// true if the Anfahrt Data should be used
		store.setDefault(Strings.useAnfahrtsZeit, true);
		// the colors are applied to the foreground by default
		store.setDefault(Strings.colorfulMode, Strings.colorfulModeForeground);
		// the first change 
		store.setDefault(Strings.colorful1, 5);
		// the second change
		store.setDefault(Strings.colorful2, 8);

	}

}
