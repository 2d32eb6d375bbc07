package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.alarm;
import static org.junit.Assert.fail;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.tests.UI;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** Helpers of the map tests: alarms and configuration changes through the registered receivers, UI access. */
final class MapsSupport {

	static final String MAPS_RECEIVER = "de.jaldavo.monitor.view.googlemaps.MapsAlarmDataReceiver";
	static final String OSM_RECEIVER = "de.jaldavo.monitor.view.osm2.AlarmReceiver";

	private MapsSupport() {
	}

	/** The receiver that plugin.xml registers on the core's extension point. */
	static AlarmDataReceiver receiver(String className) throws Exception {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.jaldavo.monitor.core.alarmDataReceiver")) {
			if (className.equals(e.getAttribute("class")))
				return (AlarmDataReceiver) e.createExecutableExtension("class");
		}
		fail(className + " not registered");
		return null;
	}

	static void send(String receiver, AlarmData ad) throws Exception {
		receiver(receiver).receiveAlarm(ad);
	}

	/** A configuration message from FE2, as the alarm data carries it. */
	static void configure(EConfigMessageType type, String json) throws Exception {
		ConfigurationChange c = alarm("configType", type.name(), "configData", json, "source", "FE2").getConfigChange();
		receiver(MAPS_RECEIVER).configurationChanged(c);
	}

	/** The map tests wait up to 15 s (maps and their pages load slowly). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		UI.waitFor(condition, 15);
	}
}
