/*
 * Registers default values in the plugin's preference store for the alarm parameter view: keyword,
 * address and message texts from the localized Messages constants, plus a multiline flag, a
 * delimiter, a word count and an automatic colour flag. Because setDefault only sets defaults,
 * values a user has already stored still take precedence.
 */
package de.jaldavo.monitor.view.alarmparams;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes the default Keywords to be used in the View
 *
 */
public class AlarmParamsAbstractPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("de.jaldavo.monitor.view.alarmparams.keyword", Messages.AlarmParamsAbstractPreferenceInitializer_DefaultKeyword); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.alarmparams.address", Messages.AlarmParamsAbstractPreferenceInitializer_DefaulLocation); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.alarmparams.message", Messages.AlarmParamsAbstractPreferenceInitializer_DefaultMessage); //$NON-NLS-1$

		store.setDefault("de.jaldavo.monitor.view.alarm.isMultiline", false); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.alarm.isMultiline", false); //$NON-NLS-1$
		// The delimiter default is the two-character text of a backslash followed by n, not a
		// newline character, because the Java literal escapes the backslash.
		store.setDefault("de.jaldavo.monitor.view.alarm.delimiter", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.alarm.words", 5); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.alarmparams.color.auto", true); //$NON-NLS-1$
	}
}
