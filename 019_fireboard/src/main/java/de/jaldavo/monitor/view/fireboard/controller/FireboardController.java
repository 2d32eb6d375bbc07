/*
 * Filters incoming alarms and passes the ones it accepts to every registered view. A single shared
 * instance holds the view list, the alarm now shown and a timestamp. handleAlarm runs its checks
 * in order, stores the accepted alarm, queues it for each view and then updates the timestamp.
 * Views must be registered before an alarm arrives, or they miss it; isReady reports whether any
 * view is registered.
 */
package de.jaldavo.monitor.view.fireboard.controller;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.fireboard.Activator;
import de.jaldavo.monitor.view.fireboard.interfaces.IFireboardView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

public class FireboardController {

	private static FireboardController INSTANCE;
	
	private final List<IFireboardView> registeredViews = new ArrayList<IFireboardView>();
	
	public static FireboardController getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new FireboardController();
		}
		return INSTANCE;	
	}
	
	private long timeLastAlarm = 0;
	private AlarmData currentAlarmData;
	
	public void handleAlarm(AlarmData ad) {
		
		// A null alarm gets through only when an alarm is shown, so views receive null and clear
		// it.
		if(ad == null && currentAlarmData == null) {
			return;
		}
		
		// timeLastAlarm is nonzero only after an alarm with end coordinates, so this catches
		// repeats of those alarms only.
		if(ad != null && ad.getLastChanged().getTime() == timeLastAlarm) {
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.fireboard","Alarm wird bereits angezeigt"));
			//Already processed!
			return;
		}
		
		// An alarm with the same location, lat and lng as the one shown counts as a repeat.
		if(ad != null && currentAlarmData != null
				&& ad.getParameter("location").equals(currentAlarmData.getParameter("location"))
				&& ad.getParameter("lat").equals(currentAlarmData.getParameter("lat"))
				&& ad.getParameter("lng").equals(currentAlarmData.getParameter("lng"))
				) {
			return;
		}
		
		if(ad != null && ad.isSilent()) {
			
			return;
		}
		
		if(ad != null && ad.hasCoordinates() == false) {
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.fireboard","Alarm enthält keine Koordinaten"));
			//No coordinates ...
			return;
		}
		
		currentAlarmData = ad;
		for(final IFireboardView view : registeredViews) {
			// asyncExec queues each call on the SWT UI thread instead of running it here.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					view.handleAlarm(ad);
					
				}
			});
			
		}
		
		// Any endx or endy other than "0.0" stores the change time; endx "0.0" with endy "0.0"
		// resets it to 0.
		if(ad != null && (ad.getParameter("endx").equals("0.0") == false || ad.getParameter("endy").equals("0.0") == false) ) {
			// Remember alarms that carry end coordinates
			timeLastAlarm = ad.getLastChanged().getTime();
		} else {
			timeLastAlarm = 0;
		}	
		
	}
	
	
	public void registerView(IFireboardView view) {
		if(registeredViews.contains(view) == false) {
			registeredViews.add(view);
		}
	}
	
	public void unregisterView(IFireboardView view) {
		registeredViews.remove(view);
	}
	
	public boolean isReady() {
		return registeredViews.isEmpty() == false;
	}
}
