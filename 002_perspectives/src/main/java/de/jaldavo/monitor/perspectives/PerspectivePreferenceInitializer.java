/*
 * Registers the defaults for the perspective-switching preferences that PerspectiveController
 * reads: switching on, view switching off with a 10-second interval, and a default sleep
 * perspective label.
 */
package de.jaldavo.monitor.perspectives;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialisiert die Standard-Präferenzen dieses Plugins.
 */
public class PerspectivePreferenceInitializer extends AbstractPreferenceInitializer {

	public PerspectivePreferenceInitializer() {
	}

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault("de.jaldavo.monitor.perspectives.switch", true);
		store.setDefault("de.jaldavo.monitor.perspectives.sleep.default", Messages.PerspectivePreferenceInitializer_SleepPerspective);
		store.setDefault(Messages.PerspectivePreferenceInitializer_2, Messages.PerspectivePreferenceInitializer_pluginmessage);
		store.setDefault("de.jaldavo.monitor.perspectives.switch.views", false);
		// In seconds; PerspectiveController multiplies it by 1000 to get the timer period.
		store.setDefault("de.jaldavo.monitor.perspectives.switch.views.time", 10);
	}

}
