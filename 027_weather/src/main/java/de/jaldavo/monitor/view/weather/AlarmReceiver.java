/*
 * Forwards the alarm data held by this receiver to the weather controller singleton, and reports
 * readiness from that same controller.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmReceiver extends AlarmDataReceiver{

  @Override
  public void startAlarmHandling() {
    WeatherController.getInstance().handleAlarm(ad);
  }

  @Override
  public boolean isReady() {
    return WeatherController.getInstance().isReady();
  }
  

}
