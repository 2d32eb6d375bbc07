/*
 * Callback receiving a list of MarkerTransferable objects through its single method updateMarker.
 */
package de.jaldavo.monitor.view.googlemaps.interfaces;

import de.jaldavo.firemergency.alarmmonitor.data.MarkerTransferable;

import java.util.List;

public interface IMarkerUpdated {
	public void updateMarker(List<MarkerTransferable> markers);
}
