package de.jaldavo.monitor.utils.energy;

import de.jaldavo.monitor.utils.energy.saver.ScreenSaverController;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AlarmDataReceiver extends de.jaldavo.monitor.extensionpoint.AlarmDataReceiver {

	private static boolean isInStandby = true;
	private static boolean hasAlarm = false;

	public static boolean IS_ENERGY_ACTIVATED = false;
	public static boolean IS_SCREENSAVER_ACTIVATED = false;
	private static Timer timer;

	/**
	 * @see de.jaldavo.monitor.extensionpoint.AlarmDataReceiver#startAlarmHandling()
	 */
	@Override
	public void startAlarmHandling() {
		ScreenSaverController.getInstance().handleAlarm(ad);
		AllNetController.getInstance().handleAlarm(ad);

		if(ad != null && ad.isSilent()) return;

		if(IS_ENERGY_ACTIVATED){
			if(ad == null){ // No Alarm: go back to standby
				if(hasAlarm){ //If hasAlarm == true mean that the alarm is finish
					hasAlarm = false;
					EnergyManagement.STANDBY();
					isInStandby = true;				
				}
			}else{ // There is an alarm
				if(isInStandby){ //If isInStandby == true mean that we not yet send the WAKEUP signal
					if(ad != null && ad.getAlarmType() == EAlarmType.ALARM){
						hasAlarm = true;
						EnergyManagement.WAKEUP();
						isInStandby = false;
					}					
				}else{
					if(ad != null && ad.getAlarmType() == EAlarmType.ALARM){ //Now check if the alarm was an "Voralarm" and if its "Alarm" set hasAlarm to true because if this alarm will stop we want to call STANBY()
						hasAlarm = true;
					}
				}
			}
		}

		if(IS_SCREENSAVER_ACTIVATED){
			if(ad != null){//on an alarm cancel the screensaver now and keep cancelling it via the timer
				EnergyManagement.CANCEL_SCREENSAVER();
				if(timer==null){ //init Timer
					timer = new Timer();
					int delay = 10*60*1000; // timer will be repeated every 10 minutes
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.AlarmDataReceiver_Timer));
					TimerTask timerTask = new TimerTask() {						
						@Override
						public void run() {
							EnergyManagement.CANCEL_SCREENSAVER();		
						}
					};
					timer.schedule(timerTask, delay, delay);
				}			
			}else if(timer != null){ //remove timer
				timer.cancel();
				timer.purge();
				timer = null;			
			}
		}		
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
