/*
 * Status of alarm data; parsing never fails and defaults to NEW.
 */
package de.jaldavo.monitor.firemergency;

import org.apache.commons.lang3.StringUtils;

public enum EAlarmDataStatus {

	NEW,
	UPDATE,
	RETREAT;
	
	public static EAlarmDataStatus parse(String string) {
		if(StringUtils.isBlank(string))
			return NEW;
		try {
			// Must match a constant name exactly, case included; anything else yields NEW.
			return EAlarmDataStatus.valueOf(string);
		}catch (Exception e) {
			return NEW;
		}
		
	}
	
}
