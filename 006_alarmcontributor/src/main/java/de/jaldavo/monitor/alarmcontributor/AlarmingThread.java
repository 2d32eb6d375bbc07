/*
 * Logs a start message, then calls AlarmContributor.contributeNextAlarm every timespan
 * milliseconds until interrupted, then logs a stop message.
 */
package de.jaldavo.monitor.alarmcontributor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class AlarmingThread extends Thread {

	/**
	 * Milliseconds; logged as whole seconds, so 5500 shows as 5.
	 */
	private final long timespan;

	public AlarmingThread(long timespan) {
		this.timespan = timespan;
	}

	@Override
	public void run() {
		Status status = new Status(IStatus.INFO, Activator.getPluginID(),
				NLS.bind(Messages.AlarmingThread_Start, this.getName(), timespan / 1000l));
		StatusManager.getManager().handle(status, StatusManager.LOG);

		while (!isInterrupted()) {
			try {
				Thread.sleep(timespan);
			} catch (InterruptedException e) {
				// Thread.sleep clears the interrupt flag when it throws, so without this break the
				// isInterrupted check would keep looping.
				break;
			}
			AlarmContributor.contributeNextAlarm();

		}

		status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind(Messages.AlarmingThread_Stop, this.getName()));
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}

}
