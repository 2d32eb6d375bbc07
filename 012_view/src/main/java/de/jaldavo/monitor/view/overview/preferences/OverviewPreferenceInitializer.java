/*
 * Registers default values for the overview preferences in the plugin's preference store, so that
 * reading a key the user never set returns these values instead of false or an empty string.
 */
package de.jaldavo.monitor.view.overview.preferences;

import de.jaldavo.monitor.view.overview.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class OverviewPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Key of the fallback flag, shared with the preference page, which binds a checkbox to it.
	 */
	public static final String FALLBACK_TO_MESSAGE = "de.jaldavo.monitor.view.overview.fallback"; //$NON-NLS-1$
	
	public OverviewPreferenceInitializer() {
		
	}
	
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// Defaults apply only to keys with no stored value; a value the user has saved always
		// takes precedence over them.
		store.setDefault("de.jaldavo.monitor.view.overview.showToday", true); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.overview.save", "de.jaldavo.monitor.view.overview.save.shutdown"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.overview.expand", "de.jaldavo.monitor.view.overview.expand.today"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.overview.source.an", "description"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.overview.source.text", "pluginmessage"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.overview.source.addition", "keyword"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault(FALLBACK_TO_MESSAGE, true);
	}

}
