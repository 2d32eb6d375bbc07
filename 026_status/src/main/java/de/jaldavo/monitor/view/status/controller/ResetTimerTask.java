/*
 * When a java.util.Timer fires this task, it checks whether the unit at the stored address is
 * still in the status that should be undone. If so, it sets the unit back to the stored old status
 * through StatusController and removes its own entry from StatusResetController's active-task map;
 * if not, it only logs why nothing changed. A StatusException from the controller is logged as an
 * error and not rethrown.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EStatusDirection;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ResetTimerTask extends TimerTask {
	private final String address;
	private final EStatus oldStatus;
	private final EStatus notAllowedStatus;

	public ResetTimerTask(String address, EStatus oldStatus, EStatus notAllowedStatus) {
		super();
		this.address = address;
		this.oldStatus = oldStatus;
		this.notAllowedStatus = notAllowedStatus;
	}

	@Override
	public void run() {
		try {
			log(IStatus.INFO, Messages.StatusController_ResetStatus);

			boolean reset = false;
			// Both values are read at fire time. The STATUS_EINSATZ case matches either on the
			// current status or on this separate flag.
			boolean isUnitInEinsatz = StatusController.getInstance().isUnitInEinsatz(address);
			EStatus currentStatusForUnit = StatusController.getInstance().getStatusFromUnit(address);

			// Only reset if the unit is still in the status that should be reset
			if (currentStatusForUnit == notAllowedStatus
					|| (notAllowedStatus == EStatus.STATUS_EINSATZ && isUnitInEinsatz)) {
				reset = true;
			} else if (notAllowedStatus == EStatus.STATUS_5 && currentStatusForUnit == EStatus.STATUS_J) {
				// A unit scheduled for a STATUS_5 reset that has since moved to STATUS_J is reset
				// as well. For example, 2 → 5 → J within the delay still sets it back to 2.
				reset = true;
			}

			if (reset) {
				log(IStatus.INFO,
						String.format(Messages.StatusController_ResetStatusC, notAllowedStatus.getStatus(), 
								address, oldStatus.getStatus()));

				// Only the STATUS_EINSATZ reset uses the six-argument setStatus, passing false,
				// EPriority.NONE and null.
				if (notAllowedStatus == EStatus.STATUS_EINSATZ) {
					StatusController.getInstance().setStatus(address, oldStatus, false, EPriority.NONE,
							EStatusDirection.UNKNOWN, null);
				} else {
					StatusController.getInstance().setStatus(address, oldStatus, EStatusDirection.UNKNOWN);
				}
				// This runs only after setStatus returns, so a thrown StatusException or a skipped
				// reset leaves the map entry in place.
				StatusResetController.getInstance().removeActiveTask(this.address);
			} else {
				log(IStatus.INFO, String.format(Messages.StatusController_StatusNotResetted, address, currentStatusForUnit,
						notAllowedStatus.getStatus(), isUnitInEinsatz));
			}
		} catch (StatusException e) {
			log(Messages.StatusController_ErrorReseted, e);
		}
	}

	private void log(int type, String text) {
		Activator.getDefault().getLog().log(new Status(type, "de.jaldavo.monitor.view.status", text)); //$NON-NLS-1$
	}

	private void log(String text, Exception e) {
		Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", text, e)); //$NON-NLS-1$
	}

	public String getAddress() {
		return address;
	}

	public EStatus getOldStatus() {
		return oldStatus;
	}

	public EStatus getNotAllowedStatus() {
		return notAllowedStatus;
	}
}
