/*
 * Timer task whose every run calls AlarmContributor.contributeNextAlarm.
 */
package de.jaldavo.monitor.alarmcontributor;

import java.util.TimerTask;

class EndingTask extends TimerTask {

	@Override
	public void run() {
		AlarmContributor.contributeNextAlarm();
	}
}
