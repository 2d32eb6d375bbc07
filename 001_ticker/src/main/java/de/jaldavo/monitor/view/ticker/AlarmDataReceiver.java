/*
 * Bridges the alarm extension point to the ticker: alarm handling passes the inherited ad to the
 * TickerController singleton, whose readiness is reported unchanged.
 */
package de.jaldavo.monitor.view.ticker;

import de.jaldavo.monitor.view.ticker.controller.TickerController;

public class AlarmDataReceiver extends de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {

	@Override
	public void startAlarmHandling() {
		TickerController.getInstance().handleAlarm(ad);
	}
	
	@Override
	public boolean isReady() {
		return TickerController.getInstance().isReady();
	}

}
