/*
 * Passes each incoming alarm, held in the inherited ad field, to the shared status controller and
 * always reports itself ready.
 */
package de.jaldavo.monitor.view.status;

import de.jaldavo.monitor.view.status.controller.StatusController;

public class AlarmDataReceiver extends de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		StatusController.getInstance().handleAlarm(ad);
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
