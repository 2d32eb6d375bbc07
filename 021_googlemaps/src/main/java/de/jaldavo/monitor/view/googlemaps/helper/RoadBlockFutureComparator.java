/*
 * Orders RoadBlock objects by the millisecond time of getFrom(), so sorting with it puts the
 * earliest start first.
 */
package de.jaldavo.monitor.view.googlemaps.helper;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;

import java.util.Comparator;

public class RoadBlockFutureComparator implements Comparator<RoadBlock> {
	
	@Override
	public int compare(RoadBlock o1, RoadBlock o2) {
		long start1 = o1.getFrom().getTime();
		long start2 = o2.getFrom().getTime();
		// Explicit comparisons avoid the int overflow that subtracting the two longs could cause.
		if(start1 == start2)
			return 0;
		else if(start1 < start2)
			return -1;
		else
			return 1;
	}

}
