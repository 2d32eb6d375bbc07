/*
 * Receives each alarm FireboardController forwards, on the UI thread; it may be null.
 */
package de.jaldavo.monitor.view.fireboard.interfaces;

import de.jaldavo.monitor.firemergency.AlarmData;

public interface IFireboardView {
    void handleAlarm(AlarmData alarmData);
}
