/*
 * Contract for views that show status units: createControl builds the view from the groups, the
 * current keyword, a single-group flag and the alarm, while setStatus, updateUI and
 * unitAddressChanged push later changes.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.List;

public interface IStatusView {
	
	void createControl(List<StatusGroup> listOfGroups, AAOKeyword aaoKeywords,boolean showVehiclesAllInSingleGroup,AlarmData ad);
	
	void setStatus(StatusUnit statusUnit, EStatus status, EPriority priority,AlarmData ad);
	
	void updateUI();
	
	void unitAddressChanged(StatusUnit unit, String oldAddress, String newAddress);

}
