/*
 * Lazily created singleton that schedules ResetTimerTasks on one shared Timer after a unit's
 * status changes. It picks the delay and the status to return to from the new status and from
 * preference flags read by loadData. resetStatus schedules and forgets the task.
 * resetStatusCancelOldTaskAndAddNewTask keeps one task per address in activeTasks and cancels the
 * one it replaces. A task that resets its unit deregisters itself through removeActiveTask.
 * Preferences are read at creation and again only when loadData is called.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class StatusResetController {

	private static StatusResetController instance;
	/**
	 * Synchronized because ResetTimerTask removes entries from the Timer's thread while the handle
	 * methods add entries from the callers' threads. Entries are keyed by unit address.
	 */
	private final Map<String, ResetTimerTask> activeTasks = Collections.synchronizedMap(new HashMap<String, ResetTimerTask>());

	/**
	 * All scheduled resets run one after another on this Timer's single background thread.
	 */
	private final Timer timer = new Timer();
	private boolean resetStatusC;
	private boolean resetStatusE;
	private boolean resetStatusL;
	private boolean resetStatus5;
	private boolean resetStatusH;
	private boolean resetStatusEinsatz;
	private int resetTimeEinsatz;
	private int resetTimeC;

	private final int resetTime30Seconds = 30 * 1000;
	private final int resetTime5Minutes = 300 * 1000;

	public static StatusResetController getInstance() {
		if (instance == null) {
			instance = new StatusResetController();
			// Loading right after construction ensures the flags and times are set before the
			// first handle call.
			instance.loadData();
		}
		return instance;
	}

	public void loadData() {
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		resetStatusC = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_C);
		resetStatusE = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_E);
		resetStatusL = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_L);
		resetStatus5 = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_5);
		resetStatusH = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_H);
		resetStatusEinsatz = preferenceStore.getBoolean(PreferenceConstants.RESET_STATUS_AAO);
		// The preference is in minutes and is stored as milliseconds. For example, 10 becomes
		// 10*1000*60 = 600000; the log messages divide by 60 and 1000 to show 10 again.
		resetTimeEinsatz = preferenceStore.getInt(PreferenceConstants.RESET_STATUS_AAO_TIME) * 1000 * 60;
		resetTimeC = preferenceStore.getInt(PreferenceConstants.RESET_STATUS_C_TIME) * 1000 * 60;
	}

	private void resetStatus(String address, EStatus oldStatus, EStatus notAllowedStatus, int time) {
		// These tasks are not recorded in activeTasks, so a later status change for the same
		// address cannot cancel them.
		timer.schedule(new ResetTimerTask(address, oldStatus, notAllowedStatus), time);
	}

	private void resetStatusCancelOldTaskAndAddNewTask(StatusUnit unit, String address, EStatus oldStatus, 
			EStatus notAllowedStatus, boolean useOldStatusFromTimerTask, int time) {
		if (activeTasks.containsKey(unit.getAddress())) {
			ResetTimerTask oldTask = activeTasks.get(unit.getAddress());

			// This keeps the status from before the first change in a chain. For example, 2 → C
			// schedules a reset to 2; a second C before it fires reuses 2 instead of C.
			if (useOldStatusFromTimerTask) oldStatus = oldTask.getOldStatus();

			// Cancelling a task that has already run has no effect. Only the map entry is
			// replaced.
			oldTask.cancel();
		}
		ResetTimerTask task = new ResetTimerTask(address, oldStatus, notAllowedStatus);
		activeTasks.put(address, task);
		timer.schedule(task, time);
	}

	public void handleStatusResetFromAAO(StatusUnit unit, boolean isSetToStatusEinsatz) {
		// With the preference off, neither vehicles nor other units get a timer from this path.
		if (!resetStatusEinsatz) return;

		if (unit.isVehicle()) {
			if (unit.hasPriority()) {
				log(IStatus.INFO, NLS.bind(Messages.StatusController_ResetEinsatz, 
						unit.getName(), (resetTimeC / 60 / 1000)));
				// The current status is passed as both the old and the not-allowed status. If the
				// unit is still in it when the timer fires, that same status is set again with
				// direction UNKNOWN.
				resetStatusCancelOldTaskAndAddNewTask(unit, unit.getAddress(), unit.getStatus(), unit.getStatus(), 
						false, resetTimeC);
			}
		} else if (unit.isEinsatz()) {
			if (isSetToStatusEinsatz) {
				log(IStatus.INFO, NLS.bind(Messages.StatusController_ResetEinsatz, unit.getName(),
						(resetTimeEinsatz / 60 / 1000)));
				// A unit that is not a vehicle but isEinsatz is set back to STATUS_2 after
				// resetTimeEinsatz, provided it is still in STATUS_EINSATZ.
				resetStatusCancelOldTaskAndAddNewTask(unit, unit.getAddress(), EStatus.STATUS_2, EStatus.STATUS_EINSATZ, 
						false, resetTimeEinsatz);
			}
		}
	}

	public void handleStatusReset(String address, StatusUnit unit, EStatus oldStatus, EStatus newStatus) {
		// newStatus must not be null, because switching on a null enum throws
		// NullPointerException.
		switch (newStatus) {
		// STATUS_0 falls through and shares STATUS_5's flag and 30 s delay, but its task checks
		// for STATUS_0. ResetTimerTask's STATUS_J rule applies only to STATUS_5.
		case STATUS_0:
		case STATUS_5:
			if (resetStatus5) {
				log(IStatus.INFO, Messages.StatusController_Reset5);
				resetStatus(address, oldStatus, newStatus, resetTime30Seconds);
			}
			break;

		case STATUS_C:
			// Vehicles keep the earliest old status and use resetTimeC. Other units go to STATUS_2
			// after resetTimeEinsatz.
			if (unit.isVehicle() && resetStatusC) {
				resetStatusCancelOldTaskAndAddNewTask(unit, address, oldStatus, newStatus, 
						true, resetTimeC);
			} else if (!unit.isVehicle() && resetStatusC) {
				log(IStatus.INFO, NLS.bind(Messages.StatusController_ResetEinsatz, unit.getName(),
						(resetTimeEinsatz / 60 / 1000)));
				resetStatusCancelOldTaskAndAddNewTask(unit, address, EStatus.STATUS_2, EStatus.STATUS_C, 
						false, resetTimeEinsatz);
			}
			break;

		case STATUS_E:
			if (resetStatusE) {
				log(IStatus.INFO, Messages.StatusController_ResetTimerEStarted);
				resetStatus(address,oldStatus, newStatus, resetTime5Minutes);
			}
			break;

		case STATUS_J:
			if (resetStatusL) {
				// No STATUS_J timer is started after STATUS_5 when STATUS_5 resets are on. The
				// pending STATUS_5 task also matches STATUS_J and resets the unit itself.
				if (!(oldStatus == EStatus.STATUS_5 && resetStatus5)) {
					log(IStatus.INFO, Messages.StatusController_ResetJ);
					resetStatus(address, oldStatus, newStatus, resetTime30Seconds);
				} else {
					log(IStatus.INFO, Messages.StatusController_DontResetJ);
				}
			}
			break;

		case STATUS_H:
			if (resetStatusH) {
				log(IStatus.INFO, Messages.StatusController_ResetStatusH);
				resetStatus(address, oldStatus, newStatus, resetTime5Minutes);
			}
			break;

		case STATUS_EINSATZ:
			if (resetStatusEinsatz) {
				// Vehicles are handled like STATUS_C. Other units need isEinsatz and fall back to
				// STATUS_2 after resetTimeEinsatz.
				if (unit.isVehicle()) {
					resetStatusCancelOldTaskAndAddNewTask(unit, address, oldStatus, newStatus, 
							true, resetTimeC);
				} else if (!unit.isVehicle() && unit.isEinsatz()) {
					log(IStatus.INFO, NLS.bind(Messages.StatusController_ResetEinsatz, unit.getName(),
							(resetTimeEinsatz / 60 / 1000)));
					resetStatusCancelOldTaskAndAddNewTask(unit, address, EStatus.STATUS_2, EStatus.STATUS_EINSATZ, 
							false, resetTimeEinsatz);
				}
			}
			break;

		default:
			break;
		}
	}

	private void log(int type, String text) {
		Activator.getDefault().getLog().log(new Status(type, "de.jaldavo.monitor.view.status", text)); //$NON-NLS-1$
	}

	/**
	 * ResetTimerTask calls this after it has reset a unit.
	 */
	public void removeActiveTask(String address) {
		activeTasks.remove(address);
	}
}
