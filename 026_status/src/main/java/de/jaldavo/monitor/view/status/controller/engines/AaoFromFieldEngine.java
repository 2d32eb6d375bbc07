/*
 * Builds a keyword entry by searching the text of one alarm parameter for the addresses and names
 * of configured status units. load reads which parameter to search and the match mode; find then
 * checks every unit against that text and adds each unit it finds. A unit's name is only tried
 * when none of its addresses matched.
 */
package de.jaldavo.monitor.view.status.controller.engines;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.enums.EFieldMode;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

public class AaoFromFieldEngine implements IAaoEngine {

	private String field;
	private EFieldMode fieldMode = EFieldMode.NAME_AND_ADDRESS;

	@Override
	public AAOKeyword find(AlarmData ad) {
		// An unset or empty field preference turns this engine off.
		if(field == null || field.equals("")) return null;

		final String source = ad.getParameter(field);

		log(1, String.format(Messages.StatusController_LookForVehicles, field, source));

		boolean foundAtLeastOneUnit = false;
		try {
			final AAOKeyword k = new AAOKeyword(new boolean[] {true,true,true,true,true,true,true},field);
			final List<StatusUnit> units = StatusController.getInstance().getListOfStatusUnits();
			for(final StatusUnit unit : units){

				boolean unitFound = false;
				switch(fieldMode){
				case NAME_AND_ADDRESS:
				case ADDRESS:
					// A unit address may hold several entries separated by ';', and empty entries
					// are skipped. For address "112;113" and source "Alarm 113", "112" is missing
					// both ways and "113" is found at index 6, so the unit is added.
					final String addresses[] = unit.getAddress().split(";");
					for(final String address : addresses){
						if(address.equals("")) continue;
						int i = source.indexOf(address);
						if(i != -1){
							log(1,  String.format(Messages.StatusController_UnitFoundNewAAO,address, i));
							k.addUnit(unit,1);
							foundAtLeastOneUnit = true;
							unitFound = true;
							break;
						}else{
							// check case-insensitive
							i = source.toLowerCase().indexOf(address.toLowerCase());
							if(i != -1){
								log(1,  String.format(Messages.StatusController_UnitFoundNewAAOCaseInsensitve,address, i));
								k.addUnit(unit,1);
								foundAtLeastOneUnit = true;
								unitFound = true;
								break;
							}
						}
					}
				// ADDRESS falls through into the empty NAME case, so its handling ends here.
				case NAME:
				}

				if(!unitFound){
					switch(fieldMode){
					case NAME_AND_ADDRESS:
					case NAME:
						// This is a case-sensitive search; an empty unit name is found at index 0
						// and so matches any source.
						final int i = source.indexOf(unit.getName());
						if(i != -1){
							log(1, String.format(Messages.StatusController_FoundName,unit.getName(), i));
							k.addUnit(unit,1);
							foundAtLeastOneUnit = true;
						}
					}
				}
			} // for(units)
			if(foundAtLeastOneUnit){
				return k;
			}else{
				return null;
			}
		} catch (StatusException e) {
			return null;
		}
	}

	private void log(int level, String text){
		// Level 1 is the INFO severity of the Eclipse status API.
		Activator.getDefault().getLog().log(new Status(level, "de.jaldavo.monitor.view.status", text));
	}

	@Override
	public void load(IPreferenceStore store) {
		// The stored text must name an EFieldMode constant exactly, or valueOf throws
		// IllegalArgumentException.
		fieldMode = EFieldMode.valueOf(store.getString("de.jaldavo.monitor.view.status.prio.additional.mode"));
		field = store.getString("de.jaldavo.monitor.view.status.prio.additional");
	}

}
