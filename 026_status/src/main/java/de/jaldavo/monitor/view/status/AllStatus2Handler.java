/*
 * Command handler that logs an info entry, then walks the status controller's units and sets each
 * vehicle to status 2 with direction KFZ_ILS. Vehicles currently in status 6 or 7 keep their
 * status. Non-vehicle units are not touched, and the handler always returns null.
 */
package de.jaldavo.monitor.view.status;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.EStatusDirection;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AllStatus2Handler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.AllStatus2Handler_SetStatus));
		List<StatusUnit> lst = StatusController.getInstance().getListOfStatusUnits();
		for(StatusUnit unit : lst){
			if(unit.isVehicle()){
				// Only STATUS_6 and STATUS_7 are skipped; any other status, including STATUS_2
				// itself, is set again.
				switch (unit.getStatus()){
					case STATUS_6: break;
					case STATUS_7: break;
					default: 
						try {
							StatusController.getInstance().setStatus(unit.getAddress(), EStatus.STATUS_2, EStatusDirection.KFZ_ILS);
						} catch (StatusException e) {
							// A failure for one unit is logged and the loop goes on with the
							// remaining units, so one bad unit does not stop the rest.
							Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.AllStatus2Handler_Error, e));
						}
				}
			}
		}
		return null;
	}

}
