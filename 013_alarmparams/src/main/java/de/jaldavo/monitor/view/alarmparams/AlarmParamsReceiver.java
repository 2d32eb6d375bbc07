/*
 * Connects the extension-point receiver to the controller singleton, forwarding the inherited ad
 * field and reporting its readiness.
 */
package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmParamsReceiver extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		AlarmParamsController.getInstance().startAlarmHandling(ad);
	}

	@Override
	public boolean isReady() {
		return AlarmParamsController.getInstance().isReady();
	}

}
