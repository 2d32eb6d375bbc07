/*
 * Builds a keyword entry from the vehicles an alarm already lists, by matching each vehicle to a
 * configured status unit. find walks the alarm's vehicles and, for each vehicle, the controller's
 * unit list. It compares the vehicle id with the unit address and the vehicle name with the unit
 * name, as fieldMode allows. load sets fieldMode from the preference store, so it decides which
 * comparisons later find calls make.
 */
package de.jaldavo.monitor.view.status.controller.engines;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.enums.EFieldMode;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class AaoFromAlarmDataEngine implements IAaoEngine {
	/**
	 * Until load runs, both the id and the name comparison apply.
	 */
	private EFieldMode fieldMode = EFieldMode.NAME_AND_ADDRESS;

	@Override
	public AAOKeyword find(AlarmData ad) {
		if (ad.hasVehicles()) {
			try {
				AAOKeyword aaoFromVehicleParameter = new AAOKeyword(new boolean[] {true,true,true,true,true,true,true},Messages.StatusController_FromAlarm);
				final List<StatusUnit> units = StatusController.getInstance().getListOfStatusUnits();
				for(AlarmVehicle vehicle : ad.getVehicles()){

					boolean found = false;
					for(final StatusUnit unit : units){
						switch(fieldMode){
						case NAME_AND_ADDRESS:
							if(vehicle.getId().equals(unit.getAddress())){
								found = true;
							}else if(vehicle.getName().equals(unit.getName())){
								found = true;
							}
							break;
						case ADDRESS:
							if(vehicle.getId().equals(unit.getAddress())){
								found = true;
							}
							break;
						case NAME:
							if(vehicle.getName().equals(unit.getName())){
								found = true;
							}
							break;
						}

						// Only the first unit matching a vehicle is added, with value 5; the inner
						// loop then stops and the next vehicle is checked.
						if(found){
							aaoFromVehicleParameter.addUnit(unit, 5);
						}
						if(found) break;
					}

				}
				// If no vehicle matched a unit, the result is null, the same as for an alarm
				// without vehicles or a StatusException from the unit list.
				if(aaoFromVehicleParameter.getNbrOfUnitsInAAO() == 0){
					return null;
				}else{
					return aaoFromVehicleParameter;
				}
			} catch (StatusException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public void load(IPreferenceStore store) {
		fieldMode = EFieldMode.valueOf(store.getString("de.jaldavo.monitor.view.status.prio.additional.mode"));
	}

}
