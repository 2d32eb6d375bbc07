/*
 * Registers default values in the plug-in's preference store for the sound source, text-to-speech
 * template, repeat count and interval, text-to-speech mode and two on/off switches, which are used
 * wherever no value has been set.
 */
package de.jaldavo.monitor.sound;

import de.jaldavo.monitor.sound.tts.enums.ETTSMode;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SoundPreferenceInitializer extends AbstractPreferenceInitializer {
	
	public static final String SOUND_ON_UPDATE = "de.jaldavo.monitor.sound.update";

	public void initializeDefaultPreferences() {
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();

		pref.setDefault("de.jaldavo.monitor.sound.source", "pluginmessage");
		pref.setDefault("de.jaldavo.monitor.sound.tts.text", Messages.SoundPreferenceInitializer_Template);
		pref.setDefault("de.jaldavo.monitor.sound.tts.repeat", 1);
		pref.setDefault("de.jaldavo.monitor.sound.tts.repeat.seconds", 30);
		pref.setDefault("de.jaldavo.monitor.sound.aao", true);
		// The mode is stored as the enum constant's name string.
		pref.setDefault("de.jaldavo.monitor.sound.tts.mode", ETTSMode.INTERNAL.name());
		pref.setDefault(SOUND_ON_UPDATE, true);
	}

}
