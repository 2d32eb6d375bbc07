/*
 * Passes alarm data to the website controller: no data restores the default website, silent data
 * is dropped, and otherwise the refresh-mode preference decides which alarm types reach
 * handleAlarm.
 */
package de.jaldavo.monitor.view.website;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.website.controller.WebsiteController;

public class AlarmDataHandler extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		if(ad == null) {
			WebsiteController.getInstance().setDefaultWebsite();
		} else {
			if(ad.isSilent()) {
				return;
			}
			String refresh = Activator.getDefault().getPreferenceStore().getString(WebsitePreferenceInitializer.REFRESH_MODE);
			// In alarm-only mode, which is the initializer's default, every alarm type except
			// ALARM returns here without reaching the controller.
			if(refresh.equals(WebsitePreferenceInitializer.REFRESH_MODE_ALARM)) {
				if(ad.getAlarmType() != EAlarmType.ALARM) return;
			}
			
			WebsiteController.getInstance().handleAlarm(ad);
		}
	}
	
	public boolean isReady() {
		return WebsiteController.getInstance().isReady();
	}

}
