package de.jaldavo.firemergency.alarmmonitor.messages;

import de.jaldavo.firemergency.alarmmonitor.data.MarkerTransferable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FE2 type of the maker (not available): marker message that
 * FE2 sends as a configuration change (JSON, filled by Gson).
 */
public class MarkerMessage {

	private List<MarkerTransferable> marker = new ArrayList<>();

	public List<MarkerTransferable> getMarker() {
		return marker;
	}
}
