package de.jaldavo.monitor.view.googlemaps.helper;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;

import java.util.Comparator;

/**
 * Sorts road blocks by their end: the one that ends first comes first.
 */
public class RoadBlockActiveComparator implements Comparator<RoadBlock> {

	@Override
	public int compare(RoadBlock o1, RoadBlock o2) {
		return Long.compare(o1.getTo().getTime(), o2.getTo().getTime());
	}

}
