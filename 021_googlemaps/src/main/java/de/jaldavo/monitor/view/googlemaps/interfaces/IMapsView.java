/*
 * Contract a map view implements: reset, handling of AlarmData that may throw
 * MapsCreationException, and a boolean info-token update.
 */
package de.jaldavo.monitor.view.googlemaps.interfaces;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;

public interface IMapsView {
	
	public void reset();
	
	public void handleAlarm(AlarmData alarmData) throws MapsCreationException;
	
	public void updateWasserkarteInfoToken(boolean infoToken);
}
