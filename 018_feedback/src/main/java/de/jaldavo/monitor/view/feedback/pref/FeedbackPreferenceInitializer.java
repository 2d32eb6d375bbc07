/*
 * Registers the default value of each feedback-view preference in the plug-in's preference store,
 * so a key the user never saved still reads back a defined value; setDefault writes only the
 * default layer and leaves stored user values in place.
 */
package de.jaldavo.monitor.view.feedback.pref;

import de.jaldavo.monitor.view.feedback.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Allows initializing the default parameters
 *
 */
public class FeedbackPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * The preference framework calls this when it needs defaults, and the calls are independent,
	 * so their order has no effect and adding a key means adding one setDefault.
	 */
	public void initializeDefaultPreferences() {
		// Every default lands in this one store, so code reading these settings must use it and
		// spell each key exactly as written here.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// Refresh values
		store.setDefault("de.jaldavo.monitor.view.feedback.refresh", "de.jaldavo.monitor.view.status.feedback.refresh.everyminute"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		// Size definition
		store.setDefault("de.jaldavo.monitor.view.feedback.size", "de.jaldavo.monitor.view.feedback.size.small"); //$NON-NLS-1$ //$NON-NLS-2$
		 
		// Playing sound
		store.setDefault("de.jaldavo.monitor.view.feedback.playsound", true); //$NON-NLS-1$
		
		// Show symbols
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.showIcons", true); //$NON-NLS-1$
		
		// Time to collect changes
		store.setDefault("de.jaldavo.monitor.view.feedback.collect.time", 5); //$NON-NLS-1$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.showUnknown", true); //$NON-NLS-1$
		
		// Hide read received
		store.setDefault("de.jaldavo.monitor.view.feedback.hide.readreceived", false); //$NON-NLS-1$
		
		// Feature enabled
		store.setDefault("de.jaldavo.monitor.view.feedback.active", true); //$NON-NLS-1$
		
		// Fixed name size
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.nameSize", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Function abbreviations and names
		store.setDefault("de.jaldavo.monitor.view.feedback.function.1", "A"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each function slot N pairs a fixed one-letter abbreviation under function.N with a full
		// name under function.N.text, and the name comes from the Messages class rather than a
		// literal.
		store.setDefault("de.jaldavo.monitor.view.feedback.function.1.text", Messages.FeedbackPreferenceInitializer_Agt); //$NON-NLS-1$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.function.2", "G"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.feedback.function.2.text", Messages.FeedbackPreferenceInitializer_Gf); //$NON-NLS-1$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.function.3", "M"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.feedback.function.3.text", Messages.FeedbackPreferenceInitializer_Masch); //$NON-NLS-1$

		store.setDefault("de.jaldavo.monitor.view.feedback.function.4", "K"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("de.jaldavo.monitor.view.feedback.function.4.text", Messages.FeedbackPreferenceInitializer_Kommandant); //$NON-NLS-1$
		
		// The default value is itself an identifier string, like refresh, size, update and align,
		// so readers compare it against such identifiers rather than parse a number.
		store.setDefault("de.jaldavo.monitor.view.feedback.design", "de.jaldavo.monitor.view.feedback.design.1"); //$NON-NLS-1$ //$NON-NLS-2$
		// Set as the string "3" rather than an int, unlike collect.time above, so it is stored as
		// text.
		store.setDefault("de.jaldavo.monitor.view.feedback.api.interval", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Both sizes are set as ints, so their types differ from api.interval.
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.groupSize", 60); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.availabilitySize", 5); //$NON-NLS-1$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.showFunctions", true); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.feedback.modern.showScroll", true); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.feedback.fullcolorwidth", false); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.feedback.update", "de.jaldavo.monitor.view.status.feedback.update.1hour"); //$NON-NLS-1$ //$NON-NLS-2$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.availability.loadUnknown", true); //$NON-NLS-1$
		
		store.setDefault("de.jaldavo.monitor.view.feedback.function.hideNo", false); //$NON-NLS-1$
		store.setDefault("de.jaldavo.monitor.view.feedback.function.hideNotAvailable", false); //$NON-NLS-1$
		// Left alignment is the default for the function column.
		store.setDefault("de.jaldavo.monitor.view.feedback.function.align", "de.jaldavo.monitor.view.feedback.function.align.left"); //$NON-NLS-1$ //$NON-NLS-2$

	}
}
