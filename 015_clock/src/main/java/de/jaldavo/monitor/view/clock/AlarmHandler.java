/*
 * Passes incoming alarm data to the shared TimingController, and reports itself ready only once at
 * least one view is registered there.
 */
package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmHandler extends AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		TimingController.getInstance().handleAlarm(ad);		
	}

	@Override
	public boolean isReady() {
		if(TimingController.getInstance().getRegisteredViews().size() != 0)
			return true;
		else
			return false;
	}

}
