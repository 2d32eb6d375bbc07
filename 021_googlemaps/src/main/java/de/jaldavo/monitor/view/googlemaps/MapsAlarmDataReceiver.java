/*
 * Forwards alarm and configuration events from the extension point to the map controller
 * singletons. Alarm data goes to MapsController, marker and road-block configuration messages go
 * to their own controllers, and readiness is answered by MapsController.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.MarkerController;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.utils.EAlarmType;

public class MapsAlarmDataReceiver extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		// Null alarm data is forwarded too; non-null data of any type other than ALARM is ignored.
		if(ad == null || ad.getAlarmType() == EAlarmType.ALARM) {
			MapsController.getInstance().handleAlarm(ad);
		}
	}
	@Override
	public void configurationChanged(ConfigurationChange configuration) {
		// Configuration types other than these two are dropped.
		switch(configuration.getConfigType()) {
		case MARKER_MESSAGE: {
			MarkerController.getInstance().configurationChanged(configuration);
			break;
		}
		case ROAD_BLOCK_MESSAGE:{
			RoadBlockController.getInstance().configurationChanged(configuration);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean isReady() {
		return MapsController.getInstance().isReady();
	}

}
