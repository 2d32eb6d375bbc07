/*
 * Sets both Allnet alarm flags to true by default. The other Allnet keys get no default here, so
 * they read as the store's built-in empty or false values.
 */
package de.jaldavo.monitor.utils.energy;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class EnergyPreferenceInitializer extends AbstractPreferenceInitializer{

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("de.jaldavo.monitor.utils.energy.allnet.alarm.on", true);
		store.setDefault("de.jaldavo.monitor.utils.energy.allnet.alarm.off", true);
	}
}
