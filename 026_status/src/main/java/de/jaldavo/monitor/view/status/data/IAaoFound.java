/*
 * Callback that receives an alarm together with the AAOKeyword matched to it.
 */
package de.jaldavo.monitor.view.status.data;

import de.jaldavo.monitor.firemergency.AlarmData;

public interface IAaoFound {

	public void aaoFoundForAlarm(AlarmData alarmData, AAOKeyword aao);
}
