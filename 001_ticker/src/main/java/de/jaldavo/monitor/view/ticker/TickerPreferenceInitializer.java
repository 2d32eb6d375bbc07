/*
 * Registers default values in the Activator's preference store; these apply whenever nothing is
 * stored for a key. The defaults are small height, horizontal orientation, medium speed, field
 * source, the literal "additional", and true for color change, show key and save info.
 */
package de.jaldavo.monitor.view.ticker;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class TickerPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault(TickerIDs.HEIGHT, TickerIDs.HEIGHT_SMALL);
		store.setDefault(TickerIDs.ORIENTATION, TickerIDs.ORIENTATION_HOR);
		store.setDefault(TickerIDs.SPEED, TickerIDs.SPEED_MEDIUM);
		store.setDefault(TickerIDs.COLOR_CHANGE, true);
		store.setDefault(TickerIDs.ADDITIONAL, "additional");
		store.setDefault(TickerIDs.SOURCE, TickerIDs.SOURCE_FIELD);
		
		store.setDefault(TickerIDs.SHOW_KEY, true);
		store.setDefault(TickerIDs.SAVE_INFO, true);
	}

}
