/*
 * Builds an AAO keyword from the vehicles listed in an alarm by matching each alarm vehicle
 * against the status units held by the StatusController singleton. Matching uses the vehicle id
 * against the unit address, the vehicle name against the unit name, or both, depending on
 * fieldMode, which load sets from the preference store. Every matched unit is added at priority 1.
 * find returns null when the alarm has no vehicles, when nothing matched, or when the controller
 * throws a StatusException.
 */
package de.jaldavo.monitor.view.status.controller.engines;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.enums.EFieldMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class AaoFromAlarmDataEngine implements IAaoEngine {

	/**
	 * Default mode until load is called; load replaces it with the stored preference.
	 */
	private EFieldMode fieldMode = EFieldMode.NAME_AND_ADDRESS;
	
	@Override
	public AAOKeyword find(AlarmData alarmData) {
		if(alarmData.hasVehicles()) {
			try {
				// This keyword is only returned when at least one unit matched; otherwise it is
				// discarded.
				AAOKeyword aaoFromVehicleParameter = new AAOKeyword(new boolean[] {true,true,true,true,true,true,true}, Messages.StatusController_FromAlarm);
				List<StatusUnit> foundVehicles = new ArrayList<>();
				List<StatusUnit> lst = StatusController.getInstance().getListOfStatusUnits();
				
				for(AlarmVehicle alarmVehicle : alarmData.getVehicles()) {
					boolean found = false;
					for(StatusUnit statusUnit : lst) {
						switch(fieldMode) {
						// The code match is tried first and the name match is only a fallback, so
						// a vehicle with id "123" matches a unit with address "123" even if
						// another unit carries its name.
						case NAME_AND_ADDRESS:
							if(findByCode(alarmVehicle, statusUnit)) {
								found = true;
							}
							else if(findByName(alarmVehicle, statusUnit)) {
								found = true;
							}
							if(found) {
								// Matched units all go in at priority 1; foundVehicles exists only
								// for the log line and the empty check.
								aaoFromVehicleParameter.addUnit(statusUnit, 1);
								foundVehicles.add(statusUnit);
							}
							break;
						case NAME:
							if(findByName(alarmVehicle, statusUnit)) {
								found = true;
							}
							if(found) {
								aaoFromVehicleParameter.addUnit(statusUnit, 1);
								foundVehicles.add(statusUnit);
							}
							break;
						case ADDRESS:
							if(findByCode(alarmVehicle, statusUnit)) {
								found = true;
							}
							if(found) {
								aaoFromVehicleParameter.addUnit(statusUnit, 1);
								foundVehicles.add(statusUnit);
							}
							break;
						}
						
						// first matching unit per alarm vehicle only
						if(found) {
							break;
						}
					}
				}
				
				// Logs the matched unit names joined by ", ", and does so even when none matched.
				Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.AaoFromAlarmDataEngine_FoundVehicles, foundVehicles.stream().map(StatusUnit::getName).collect(Collectors.joining(", ")))));
				
				if(foundVehicles.isEmpty())
					return null;
				else
					return aaoFromVehicleParameter;
			} catch (StatusException e) {
				return null;
			}
		}
		return null;
	}
	
	private boolean findByCode(AlarmVehicle alarmVehicle, StatusUnit statusUnit) {
		if(alarmVehicle != null && statusUnit != null) {
			// An exact, case-sensitive String.equals between the alarm vehicle id and the unit
			// address.
			return alarmVehicle.getId().equals(statusUnit.getAddress());
		}
		return false;
	}
	
	private boolean findByName(AlarmVehicle alarmVehicle, StatusUnit statusUnit) {
		if(alarmVehicle != null && statusUnit != null) {
			return alarmVehicle.getName().equals(statusUnit.getName());
		}
		return false;
	}
	
	@Override
	public void load(IPreferenceStore store) {
		// Enum.valueOf throws IllegalArgumentException for a stored string that is not a constant
		// name, leaving fieldMode unchanged.
		fieldMode = EFieldMode.valueOf(store.getString("de.jaldavo.monitor.view.status.prio.additional.mode"));
	}

}
