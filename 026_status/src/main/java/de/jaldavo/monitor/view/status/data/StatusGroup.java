/*
 * Keeps a named, ordered list of status units that rejects duplicates. Adding or removing checks
 * membership first and throws StatusException when the unit is already present or missing.
 * Equality and hashing rest on the name alone.
 */
package de.jaldavo.monitor.view.status.data;

import de.jaldavo.monitor.view.status.controller.StatusException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private final List<StatusUnit> statusUnits = new ArrayList<>();

	public StatusGroup(String name) {
		this.name = name;
	}

	/**
	 * Appends at the end; the duplicate check uses the unit's equals through contains.
	 */
	public void addUnit(StatusUnit unit) throws StatusException {
		if (statusUnits.contains(unit)) {
			throw new StatusException(de.jaldavo.monitor.view.status.controller.Messages.StatusGroup_UnitAlreadyAdded);
		}
		statusUnits.add(unit);
	}
	
	/**
	 * Applies the same check as addUnit but inserts at index 0, shifting the others down.
	 */
	public void addUnitToTop(StatusUnit unit) throws StatusException {
		if (statusUnits.contains(unit)) {
			throw new StatusException(de.jaldavo.monitor.view.status.controller.Messages.StatusGroup_UnitAlreadyAdded);
		}
		statusUnits.add(0, unit);
	}

	public void removeUnit(StatusUnit unit) throws StatusException {
		if (!statusUnits.contains(unit)) {
			throw new StatusException(de.jaldavo.monitor.view.status.controller.Messages.StatusGroup_UnitDoesNotExist);
		}
		statusUnits.remove(unit);
	}

	public void setName(String newName) {
		this.name = newName;
	}
	
	/**
	 * Built from the name only, matching equals, so renaming a group changes its hash while it
	 * sits in a hashed collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	
	/**
	 * Equal to another group with the same name, or to a String equal to the name; a group named
	 * "A" equals "A".
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof String) {
			String s = (String) obj;
			return s.equals(this.name);
		} else if(obj instanceof StatusGroup) {
			StatusGroup s = (StatusGroup) obj;
			return s.getName().equals(this.name);
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it skip the duplicate checks.
	 */
	public List<StatusUnit> getUnits() {
		return statusUnits;
	}

	/**
	 * Writes the name, then each unit name followed by " | ", such as "G: a | b | ".
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(name);
		buf.append(": "); //$NON-NLS-1$
		for (StatusUnit u : statusUnits) {
			buf.append(u.getName() + " | "); //$NON-NLS-1$
		}
		return buf.toString();
	}
}
