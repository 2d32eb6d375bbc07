/*
 * Stand-in for the maker's FE2 library (not available): marker message that
 * FE2 sends as a configuration change (JSON, filled by Gson).
 */
package de.jaldavo.firemergency.alarmmonitor.messages;

import de.jaldavo.firemergency.alarmmonitor.data.MarkerTransferable;

import java.util.ArrayList;
import java.util.List;

public class MarkerMessage {

	private List<MarkerTransferable> marker = new ArrayList<>();

	public List<MarkerTransferable> getMarker() {
		return marker;
	}
}
