/*
 * Links the pegel view into alarm handling: starting alarm handling does nothing, and readiness
 * comes from the controller.
 */
package de.jaldavo.monitor.view.pegel;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.view.pegel.controller.PegelController;

public class AlarmDataHandler extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {

	}

	@Override
	public boolean isReady() {
		// Ready exactly when the shared controller instance reports ready.
		return PegelController.getInstance().isReady();
	}

}
