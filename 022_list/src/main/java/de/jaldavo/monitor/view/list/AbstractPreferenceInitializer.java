/*
 * Sets the default values of the list view's preferences: the field shown, row height, separator,
 * design and a color. Defaults apply only to keys with no stored value.
 */
package de.jaldavo.monitor.view.list;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class AbstractPreferenceInitializer extends org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Taken from the plug-in activator, so Activator.getDefault() must already be set when the
		// runtime calls this.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		store.setDefault("de.jaldavo.monitor.view.list.field", "einsatzmittel"); //$NON-NLS-1$ //$NON-NLS-2$
		// Height, separator and design default to keys under the same prefix, not to plain words.
		store.setDefault("de.jaldavo.monitor.view.list.height", "de.jaldavo.monitor.view.list.height.medium"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.list.separator", "de.jaldavo.monitor.view.list.separator.newline"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.list.design", "de.jaldavo.monitor.view.list.design.modern"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// PreferenceConverter stores the RGB as a string; read it back through
		// PreferenceConverter.
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.list.color", new RGB(182, 73, 38)); //$NON-NLS-1$
	}

}
