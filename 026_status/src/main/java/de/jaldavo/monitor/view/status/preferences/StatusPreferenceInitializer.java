/*
 * Fills the bundle's preference store with default values for the status view: start and height
 * modes, alignment, background colours per status, font colours, priority display settings, reset
 * times, font size and printing options. Everything happens in one method that writes only
 * defaults, so settings the user has already changed keep their values.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.enums.EFieldMode;
import de.jaldavo.monitor.view.status.views.c.EMaxHeightMode;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Sets default values for status preference page
 */
public class StatusPreferenceInitializer extends AbstractPreferenceInitializer{

	/**
	 * Eclipse calls AbstractPreferenceInitializer subclasses when the default scope is first
	 * needed. Each setDefault here changes only the default layer, so a value the user saved still
	 * wins, and "restore defaults" falls back to the values written below.
	 */
	@Override
	public void initializeDefaultPreferences() {
		// Defaults go into the Activator's store, so code reading this view's settings sees them
		// only if it uses that same store.
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		store.setDefault("de.jaldavo.monitor.view.status.start", "de.jaldavo.monitor.view.status.startid.auto");
		store.setDefault("de.jaldavo.monitor.view.status.height", "de.jaldavo.monitor.view.status.height.medium");
		store.setDefault("de.jaldavo.monitor.view.status.reset", true);
		store.setDefault("de.jaldavo.monitor.view.status.condition", "city");
		store.setDefault("de.jaldavo.monitor.view.status.alignment", "de.jaldavo.monitor.view.status.alignment.center");
		
		// PreferenceConverter saves each RGB as a "r,g,b" string, so key "...status.0" holds
		// "61,23,19". The numeric suffixes 0 to 9 and "Einsatz" each get their own colour.
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.0", new RGB(61, 23, 19));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.1", new RGB(77, 184, 188));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.2", new RGB(70, 137, 102));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.3", new RGB(255, 176, 59));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.4", new RGB(166, 82, 9));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.5", new RGB(27, 230, 239));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.6", new RGB(142, 40, 0));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.7", new RGB(188, 77, 150));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.8", new RGB(84, 80, 178));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.9", new RGB(86, 68, 35));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.Einsatz", new RGB(182, 73, 38));
		
		// Builds one font-colour key for every EStatus constant from its getStatus() value; a
		// status whose getStatus() returns "3" gets "...status.font.3". All of them default to
		// RGB(1,1,1), and two constants with the same status value would share one key.
		Arrays.stream(EStatus.values()).forEach(s -> PreferenceConverter.setDefault(store, String.format("de.jaldavo.monitor.view.status.font.%s", s.getStatus()), new RGB(1, 1, 1)));
		
		// The letter keys reuse colours: C matches the "Einsatz" colour (182,73,38), and E, J, H
		// and L share 161,192,221.
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.A", new RGB(56, 107, 173));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.C", new RGB(182, 73, 38));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.E", new RGB(161, 192, 221));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.F", new RGB(55, 43, 36));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.J", new RGB(161, 192, 221));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.H", new RGB(161, 192, 221));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.L", new RGB(161, 192, 221));
		
		store.setDefault("de.jaldavo.monitor.view.status.prio.setC", true);
		store.setDefault("de.jaldavo.monitor.view.status.match", false);
		store.setDefault("de.jaldavo.monitor.view.status.field", "keyword");
		store.setDefault("de.jaldavo.monitor.view.status.C.reset.time", 15);
		store.setDefault("de.jaldavo.monitor.view.status.einsatz.reset.time", 15);
		// Enum settings are stored by name(), so readers must turn them back with valueOf.
		// Renaming a constant makes saved values unreadable.
		store.setDefault("de.jaldavo.monitor.view.status.prio.additional.mode", EFieldMode.NAME_AND_ADDRESS.name());
		store.setDefault("de.jaldavo.monitor.view.status.c.max.type", EMaxHeightMode.NORMAL.name());
		
		store.setDefault("de.jaldavo.monitor.view.status.prio.design", "de.jaldavo.monitor.view.status.prio.design.bars");
		// The five "cipher" colours grow lighter step by step: red rises 154, 191, 233, 255, then
		// green and blue rise 27, 65.
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.prio.design.cipher.1", new RGB(154, 0, 0));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.prio.design.cipher.2", new RGB(191, 0, 0));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.prio.design.cipher.3", new RGB(233, 0, 0));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.prio.design.cipher.4", new RGB(255, 27, 27));
		PreferenceConverter.setDefault(store, "de.jaldavo.monitor.view.status.prio.design.cipher.5", new RGB(255, 65, 65));
		
		// This numeric height sits next to the height mode that follows, whose default is the
		// "auto" id.
		store.setDefault("de.jaldavo.monitor.view.status.font.height.value", 14);
		store.setDefault("de.jaldavo.monitor.view.status.font.height", "de.jaldavo.monitor.view.status.font.height.auto");
		
		// Printing defaults to one copy on the printer named "Standarddrucker".
		store.setDefault("de.jaldavo.monitor.view.status.print.copies", 1);
		store.setDefault("de.jaldavo.monitor.view.status.print.printer", "Standarddrucker");
	}

}
