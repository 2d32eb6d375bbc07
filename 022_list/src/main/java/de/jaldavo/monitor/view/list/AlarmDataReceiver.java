/*
 * Forwards alarm handling and the readiness check from the extension point to the shared
 * AlarmlistController singleton.
 */
package de.jaldavo.monitor.view.list;

@SuppressWarnings("restriction")
public class AlarmDataReceiver extends de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {
	
	/* (non-Javadoc)
	 * @see de.jaldavo.monitor.extensionpoint.AlarmDataReceiver#startAlarmHandling()
	 */
	@Override
	public void startAlarmHandling() {
		// Hands the inherited field ad to the controller.
		AlarmlistController.getInstance().handleAlarm(ad);
	}
	
	@Override
	public boolean isReady() {
		return AlarmlistController.getInstance().isReady();
	}
}
