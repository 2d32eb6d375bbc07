package de.jaldavo.monitor.sound;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

/**
 * 
 * This Class Handle AlarmDataEvents and start searching for Sounds to play
 * 
 * 
 */
public class AlarmDataHandler extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		SoundController.getInstance().handleAlarm(ad);

	}

	@Override
	public boolean isReady() {
		return SoundController.getInstance().isReady();
	}
}
