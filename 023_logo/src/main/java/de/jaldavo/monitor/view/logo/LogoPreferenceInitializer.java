/*
 * Registers defaults in the activator's preference store, with the changeOnAlarm key set to true
 * and the source key set to "keyword"; setDefault values apply only while no explicit value is
 * stored.
 */
package de.jaldavo.monitor.view.logo;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class LogoPreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setDefault("de.jaldavo.monitor.view.logo.changeOnAlarm",true);
        store.setDefault("de.jaldavo.monitor.view.logo.source","keyword");
    }
}
