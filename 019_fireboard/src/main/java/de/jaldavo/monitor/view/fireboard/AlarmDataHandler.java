package de.jaldavo.monitor.view.fireboard;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.view.fireboard.controller.FireboardController;

/**
 * This class receives all alarms that are thrown.
 * It needs only to been overwritten. See abstract class AlarmDataReceiver for details.
 */
public class AlarmDataHandler extends AlarmDataReceiver {
    
    /**
     * This function implements the actual handling of the incoming alarm.
     * The alarm lies in member variable 'ad'
     */
    @Override
    public void startAlarmHandling() {
        // Call fireboard controller to handle alarm
        FireboardController.getInstance().handleAlarm(ad);
    }
    
    /**
     * This method is checked regularly to see if the Receiver is ready to receive alarms.
     * @return true, if AlarmDataHandler is ready to receive incoming alarms
     */
    @Override
    public boolean isReady() {
        return (FireboardController.getInstance().isReady());
    }
}
