/*
 * Passes the inherited field ad to the LogoController singleton when alarm handling starts, and
 * reports that controller's readiness.
 */
package de.jaldavo.monitor.view.logo;

import de.jaldavo.monitor.view.logo.controller.LogoController;

public class AlarmDataReceiver extends
		de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		LogoController.getInstance().handleAlarm(ad);
	}

	public boolean isReady() {
		return LogoController.getInstance().isReady();
	}

}
