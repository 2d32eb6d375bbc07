package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.firemergency.AlarmData;

/**
 * 
 * This is for alarm parameter view. Controller and view are decoupled by this interface.
 * 
 */
public interface IAlarmParamView {

	public void setAlarm(AlarmData alarmData);
	
	public void preferencesChanged();
}
