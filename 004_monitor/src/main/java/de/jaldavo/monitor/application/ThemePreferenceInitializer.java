/*
 * Registers default values in the plug-in preference store. Defaults apply only while no explicit
 * value is stored for a key and are not written back as user settings.
 */
package de.jaldavo.monitor.application;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class ThemePreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault(PluginIDs.THEME_SWITCH, PluginIDs.THEME_SWITCH_NO);
		store.setDefault(PluginIDs.THEME, "de.jaldavo.monitor.application.theme.grey");
		// Times are stored as "HH:mm" strings; by default dawn is 06:00 and dusk 21:00.
		store.setDefault(PluginIDs.THEME_DUSK, "21:00");
		store.setDefault(PluginIDs.THEME_DAWN, "06:00");
		store.setDefault(PluginIDs.THEME_TO_SWITCH_IF_BRIGHT, "de.jaldavo.monitor.application.theme.bright");
		store.setDefault(PluginIDs.THEME_TO_SWITCH_IF_DARK, "de.jaldavo.monitor.application.theme.grey");
		store.setDefault(PluginIDs.GNUBLIN_IP, "192.168.2.1");
		// Key for the name put into the window title; the key is written as a literal here and in
		// the window advisor, so both must match.
		store.setDefault("de.jaldavo.monitor.name", "Feuerwehr Musterdorf");
	}
}
