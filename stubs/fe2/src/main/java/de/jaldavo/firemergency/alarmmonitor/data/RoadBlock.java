/*
 * Stand-in for the maker's FE2 library (not available): one road block as FE2
 * sends it in a road block message (JSON, filled by Gson).
 */
package de.jaldavo.firemergency.alarmmonitor.data;

import de.jaldavo.firemergency.alarmmonitor.enums.ERoadblockType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoadBlock {

	private String id;
	private String name;
	private String street;
	private String city;
	private String note;
	private Date from;
	private Date to;
	private boolean important;
	private ERoadblockType type = ERoadblockType.INCIDENT;
	/** Points of the route shape, each [lat, lng] */
	private List<Double[]> routeShape = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getNote() {
		return note;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public boolean isImportant() {
		return important;
	}

	public ERoadblockType getType() {
		return type;
	}

	public List<Double[]> getRouteShape() {
		return routeShape;
	}
}
