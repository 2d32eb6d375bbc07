/*
 * Holds a single preference key string as a public constant.
 */
package de.jaldavo.monitor.view.feedback.pref;

public class PreferenceKeys {

	public static final String IMPORT_FROM_GAE = "de.jaldavo.monitor.view.feedback.availability.loadUnknown";
}
