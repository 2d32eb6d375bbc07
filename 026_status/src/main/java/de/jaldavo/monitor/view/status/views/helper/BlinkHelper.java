/*
 * Makes status entries blink for units in status 5, or in status C, Einsatz or AAO, or flagged as
 * Einsatz, each kind only while its flag is on. checkBlinking rebuilds the shared blink list, then
 * starts one repeating BlinkTimerTask or cancels it. On cancel it switches blinking off for every
 * shown unit on the SWT UI thread.
 */
package de.jaldavo.monitor.view.status.views.helper;

import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

import org.eclipse.swt.widgets.Display;

/**
 * Lets the status entries of all registered {@link IBlinkInterface}s blink
 * for units in status 5 or status C (including alarms).
 */
public class BlinkHelper {

	/**
	 * Passed by reference to the running task, so the clear and refill in checkBlinking reach it
	 * on its next tick without a restart.
	 */
	private List<StatusUnit> unitsForBlinking = new ArrayList<StatusUnit>();
	private boolean blinkOnStatusC = false;
	private boolean blinkOnStatus5 = false;
	private Timer blinkTimer = new Timer();
	/**
	 * Null means no task is scheduled; startTimer and cancelTimers rely on this.
	 */
	private BlinkTimerTask blinkingTimerTask;
	private List<IBlinkInterface> interfaces = new ArrayList<IBlinkInterface>();

	public BlinkHelper(boolean blinkOnStatusC, boolean blinkOnStatus5) {
		this.blinkOnStatusC = blinkOnStatusC;
		this.blinkOnStatus5 = blinkOnStatus5;
	}

	public void addListener(IBlinkInterface i) {
		// Duplicates are ignored so each entry is updated once per tick.
		if (!interfaces.contains(i)) {
			interfaces.add(i);
		}
	}

	public void removeListener(IBlinkInterface i) {
		interfaces.remove(i);
	}

	public void setBlinkOnStatusC(boolean blinkOnStatusC) {
		this.blinkOnStatusC = blinkOnStatusC;
	}

	public void setBlinkOnStatus5(boolean blinkOnStatus5) {
		this.blinkOnStatus5 = blinkOnStatus5;
	}

	private List<StatusUnit> findAllForStatus5(Collection<StatusUnit> statusUnits) {
		List<StatusUnit> units = new ArrayList<StatusUnit>();

		// An empty list rather than null when disabled, so checkBlinking can call addAll on it
		// either way.
		if (!blinkOnStatus5)
			return units;
		for (StatusUnit unit : statusUnits) {
			switch (unit.getStatus()) {
			case STATUS_5:
				units.add(unit);
				break;
			default:
				break;
			}
		}
		return units;
	}

	private List<StatusUnit> findAllForStatusC(Collection<StatusUnit> statusUnits) {
		List<StatusUnit> units = new ArrayList<StatusUnit>();
		if (!blinkOnStatusC)
			return units;
		for (StatusUnit unit : statusUnits) {
			switch (unit.getStatus()) {
			case STATUS_C:
			case STATUS_EINSATZ:
			case STATUS_AAO:
				units.add(unit);
				break;
			default:
				// Other statuses still blink when the unit is flagged as Einsatz.
				if (unit.isEinsatz()) {
					units.add(unit);
				}
				break;
			}
		}
		return units;
	}

	public void checkBlinking(Collection<StatusUnit> statusUnits) {
		unitsForBlinking.clear();
		if (!blinkOnStatus5 && !blinkOnStatusC) {
			cancelTimers(statusUnits);
		} else {
			List<StatusUnit> blinkBecauseOfStatusC = findAllForStatusC(statusUnits);
			List<StatusUnit> blinkBecauseOfStatus5 = findAllForStatus5(statusUnits);
			unitsForBlinking.addAll(blinkBecauseOfStatus5);
			unitsForBlinking.addAll(blinkBecauseOfStatusC);

			// Example: both flags on but no unit in status 5, C, Einsatz or AAO, and none flagged,
			// gives an empty list and stops the timer.
			if (unitsForBlinking.isEmpty()) {
				cancelTimers(statusUnits);
			} else {
				startTimer(statusUnits);
			}
		}
	}

	private void startTimer(Collection<StatusUnit> statusUnits) {
		// If a task is already running it is kept, and the refilled shared list takes effect on
		// its next tick.
		if (blinkingTimerTask == null) {
			blinkingTimerTask = new BlinkTimerTask(interfaces, statusUnits, unitsForBlinking);
			// First tick after 1000 ms, then every 1000 ms.
			blinkTimer.schedule(blinkingTimerTask, 1000, 1000);
		}
	}

	private void cancelTimers(final Collection<StatusUnit> statusUnits) {
		if (blinkingTimerTask != null) {
			blinkingTimerTask.cancel();
			// A cancelled TimerTask cannot be scheduled again, so clearing it lets startTimer
			// create a fresh task.
			blinkingTimerTask = null;
			// syncExec blocks the caller until the UI thread has switched blinking off.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					for (StatusUnit unit : statusUnits) {
						for (IBlinkInterface i : interfaces) {
							if (i.hasStatusEntryForStatusUnit(unit)) {
								i.getStatusEntry(unit).disableBlinking();
							}
						}
					}
				}
			});
			
		}
	}

}
