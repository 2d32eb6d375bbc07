package de.jaldavo.monitor.extensionpoint;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.ConfigurationChange;

/**
 * Base class of a AlarmDataReceiver.
 */
public abstract class AlarmDataReceiver {
	protected AlarmData ad;
	
	/**
	 * Stores the given AlarmData and starts its handling.
	 *
	 * @param ad The AlarmData to handle.
	 */
	public void receiveAlarm(AlarmData ad){
		this.ad = ad;
		startAlarmHandling();
	}
	
	/**
	 * Starts the handling of the specified alarm.
	 */
	public abstract void startAlarmHandling();
	
	/**Is called when configuration was changed.
	 * @param configuration the changed configuration
	 */
	public void configurationChanged(ConfigurationChange configuration) {
		
	}
	
	/**Called to figure out, whether the Plugin is ready to receive Alarms.
	 * @return true, if ready.
	 */
	public abstract boolean isReady();

}
