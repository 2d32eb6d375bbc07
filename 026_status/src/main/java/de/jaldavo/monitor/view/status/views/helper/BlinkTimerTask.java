/*
 * On each timer tick, updates every shown status entry on the SWT UI thread. Units in the blink
 * list blink with true for status 5 and with false for status C, Einsatz, AAO or units flagged as
 * Einsatz. All other shown units have blinking switched off. The lists are held by reference, so
 * changes made by BlinkHelper apply on the next tick.
 */
package de.jaldavo.monitor.view.status.views.helper;

import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * This Task will let the unitsForBlinking blink in a {@link StatusEntry}.
 */
public class BlinkTimerTask extends TimerTask {

	private Collection<StatusUnit> unitsForBlinking;
	private Collection<StatusUnit> statusUnits;
	/**
	 * The initial list is replaced by the constructor argument.
	 */
	private List<IBlinkInterface> interfaces = new ArrayList<IBlinkInterface>();

	public BlinkTimerTask(List<IBlinkInterface> interfaces, Collection<StatusUnit> statusUnits, Collection<StatusUnit> unitsForBlinking) {
		this.statusUnits = statusUnits;
		this.interfaces = interfaces;
		this.unitsForBlinking = unitsForBlinking;
	}

	@Override
	public void run() {

		// The timer thread waits here until the UI thread has finished this update.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				for (StatusUnit unit : statusUnits) {
					for (IBlinkInterface i : interfaces) {
						if (i.hasStatusEntryForStatusUnit(unit)) {
							if (unitsForBlinking.contains(unit)) {
								switch (unit.getStatus()) {
								case STATUS_5:
									i.getStatusEntry(unit).blink(true);
									break;
								case STATUS_C:
								case STATUS_EINSATZ:
								case STATUS_AAO:
									i.getStatusEntry(unit).blink(false);
									break;
								default:
									if (unit.isEinsatz()) {
										i.getStatusEntry(unit).blink(false);
									}
									break;
								}
							} else {
								// Switches blinking off on entries whose unit has left the blink
								// list.
								i.getStatusEntry(unit).disableBlinking();
							}	
						}
					}
				}
			}
		});
		
	}

}
