/*
 * Timer task that refreshes RoadBlockController and notifies its views.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import java.util.TimerTask;

public class UpdateRoadblockTimerTask extends TimerTask {

	@Override
	public void run() {
		RoadBlockController.getInstance().update();
	}

}
