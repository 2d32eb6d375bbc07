/*
 * Forwards the inherited alarm data ad to the shared ThemeController and always reports itself
 * ready.
 */
package de.jaldavo.monitor.application.theme;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmDataHandler extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		ThemeController.getInstance().handleAlarm(ad);
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

}
