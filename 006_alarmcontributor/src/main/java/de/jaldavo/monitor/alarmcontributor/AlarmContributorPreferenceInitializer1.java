/*
 * Registers default values in the plug-in's preference store, which apply whenever a key has no
 * explicitly stored value. Numeric settings get string defaults, address and message fields get
 * localized defaults from Messages, and the flags get boolean defaults.
 */
package de.jaldavo.monitor.alarmcontributor;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class sets the default preferences 
 */
public class AlarmContributorPreferenceInitializer1 extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {
		// setDefault fills only the default layer, so values a user has already saved keep taking
		// precedence.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Port, timespan and display time are stored as strings, so readers must parse them. The
		// keys repeat AlarmContributorIDs constants as literals, so renaming a constant means
		// changing these too.
		store.setDefault("port", "5556");
		store.setDefault("timespan", "5");
		store.setDefault("maxTimeAlarmDisplay", "30");
		// Taking these defaults from Messages makes the prefilled alarm fields follow the active
		// locale.
		store.setDefault(
				"de.jaldavo.monitor.alarmcontributor.keyword",
				Messages.AlarmContributorPreferenceInitializer1_Keyword);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.keyword_desc",
				Messages.AlarmContributorPreferenceInitializer1_KeywordDescription);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.street",
				Messages.AlarmContributorPreferenceInitializer1_Street);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.house",
				Messages.AlarmContributorPreferenceInitializer1_House);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.postalCode",
				Messages.AlarmContributorPreferenceInitializer1_PostalCode);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.city",
				Messages.AlarmContributorPreferenceInitializer1_City);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.building",
				Messages.AlarmContributorPreferenceInitializer1_Building);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.building_additional",
				Messages.AlarmContributorPreferenceInitializer1_Epn);
		store.setDefault("de.jaldavo.monitor.alarmcontributor.message",
				Messages.AlarmContributorPreferenceInitializer1_Message);
		// Only stat1, stat2, stat6, stat7 and stat8 get a default here. Any other stat key has no
		// registered default, so getBoolean returns false for it.
		store.setDefault("de.jaldavo.monitor.contributor.automatic", true);
		store.setDefault("de.jaldavo.monitor.contributor.automatic.stat1", true);
		store.setDefault("de.jaldavo.monitor.contributor.automatic.stat2", true);
		store.setDefault("de.jaldavo.monitor.contributor.automatic.stat6", true);
		store.setDefault("de.jaldavo.monitor.contributor.automatic.stat7", true);
		store.setDefault("de.jaldavo.monitor.contributor.automatic.stat8", true);
		// Both wizard flags start false, so the wizard state and licence acceptance count as not
		// done until they are stored.
		store.setDefault("de.jaldavo.monitor.fe2.wizard.v2", false);
		store.setDefault("de.jaldavo.monitor.fe2.wizard.licenceAccepted", false);

		// With no saved choice, the MQTT mode resolves to the legacy value.
		store.setDefault(AlarmContributorIDs.MQTT_ID, AlarmContributorIDs.MQTT_LEGACY_ID);
	}
}
