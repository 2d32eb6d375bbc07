/*
 * Stand-in for the maker's FE2 library (not available): one map marker (point,
 * line or polygon) as FE2 sends it in a marker message (JSON, filled by Gson).
 */
package de.jaldavo.firemergency.alarmmonitor.data;

import java.util.ArrayList;
import java.util.List;

public class MarkerTransferable {

	public enum EPathType {
		POINT, LINE, POLYGON
	}

	private String name;
	private EPathType pathType = EPathType.POINT;
	/** Points of the marker, each [lat, lng] */
	private List<Double[]> coordinates = new ArrayList<>();

	public EPathType getPathType() {
		return pathType;
	}
}
