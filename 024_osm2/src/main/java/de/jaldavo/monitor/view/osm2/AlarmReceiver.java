package de.jaldavo.monitor.view.osm2;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.view.utils.EAlarmType;

public class AlarmReceiver extends AlarmDataReceiver {

    /**
     * Synchronized, so concurrent calls on one receiver run one at a time.
     */
    @Override
    public synchronized void startAlarmHandling() {
        /*
         * Only deal with the Alarm if the alarmData show it is an alarm.
         */
        if (ad == null || ad.getAlarmType() == EAlarmType.ALARM) {
            // A null value still reaches handleAlarm below; only silent alarms are dropped here.
            if (ad != null && ad.isSilent()) {
                return;
            }
            OSMController.getInstance().handleAlarm(ad);
        }
    }

    @Override
    public boolean isReady() {
        return OSMController.getInstance().isReady();
    }
}
