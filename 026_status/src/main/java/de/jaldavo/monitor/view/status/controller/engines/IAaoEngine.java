/*
 * An implementation, configured by load from preferences, picks the AAOKeyword matching an alarm
 * in find.
 */
package de.jaldavo.monitor.view.status.controller.engines;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import org.eclipse.jface.preference.IPreferenceStore;

public interface IAaoEngine {

	public AAOKeyword find(AlarmData ad);
	public void load(IPreferenceStore prefStore);
	
}
