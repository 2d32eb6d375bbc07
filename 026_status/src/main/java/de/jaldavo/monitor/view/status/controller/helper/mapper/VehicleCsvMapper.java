/*
 * Copies fields between StatusUnit and VehicleCsvEntry in both directions for the vehicle CSV.
 */
package de.jaldavo.monitor.view.status.controller.helper.mapper;

import de.jaldavo.monitor.view.status.controller.helper.csv.VehicleCsvEntry;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

public class VehicleCsvMapper {

	public VehicleCsvMapper() {
		
	}
	
	/**
	 * The group name comes from the separate StatusGroup argument; the unit's own fields supply
	 * the address, name, image path and flags.
	 */
	public VehicleCsvEntry map(StatusUnit vehicle, StatusGroup group) {
		VehicleCsvEntry entry = new VehicleCsvEntry();
		
		entry.setAddress(vehicle.getAddress());
		entry.setAlternativeAddress(vehicle.getAlternativeAddress());
		entry.setExternal(vehicle.isExternal());
		entry.setGroup(group.getName());
		entry.setHideIfIsNotInEinsatz(vehicle.isHideIfIsNotInEinsatz());
		entry.setImagePath(vehicle.getImagePath());
		entry.setName(vehicle.getName());
		entry.setVehicle(vehicle.isVehicle());
		
		return entry;
		
	}
	
	/**
	 * The group name is not carried onto the unit, so the caller must put the unit into its group.
	 * The image path goes to setImage, and the isVehicle flag picks VEHICLE or UNIT, so HEADER and
	 * SPACER never come from this method.
	 */
	public StatusUnit map(VehicleCsvEntry entry) {
		var unit = new StatusUnit(entry.getAddress(), entry.getName());
		unit.setAlternativeAddress(entry.getAlternativeAddress());
		unit.setExternal(entry.isExternal());
		unit.setHideIfIsNotInEinsatz(entry.isHideIfIsNotInEinsatz());
		unit.setImage(entry.getImagePath());
		unit.setUnitType(entry.isVehicle() ? EUnitType.VEHICLE : EUnitType.UNIT);
		return unit;
	}

	
}
