/*
 * Forwards alarm handling to the overview controller singleton, passing the inherited ad value,
 * and takes its readiness from it.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmDataReceiverOverview extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		AlarmOverviewController.getInstance().handleAlarm(ad);
	}

	@Override
	public boolean isReady() {
		return AlarmOverviewController.getInstance().isReady();
	}
	

}
