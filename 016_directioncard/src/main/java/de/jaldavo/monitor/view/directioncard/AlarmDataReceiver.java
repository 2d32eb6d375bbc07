/*
 * Passes incoming alarm data to the shared DirectioncardController, and reports itself ready only
 * while at least one view is registered there.
 */
package de.jaldavo.monitor.view.directioncard;

public class AlarmDataReceiver extends de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		DirectioncardController con = DirectioncardController.getInstance();
		con.handleAlarm(ad);
	}

	@Override
	public boolean isReady() {
		if(DirectioncardController.getInstance().nbrOfRegisteredViews() > 0){
			return true;
		}
		return false;
	}

}
