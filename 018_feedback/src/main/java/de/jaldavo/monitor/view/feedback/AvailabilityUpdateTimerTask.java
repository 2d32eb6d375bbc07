/*
 * Each run logs a start message and then schedules one UpdateAvailabilityJob, unless the static
 * isRunning flag is already set, in which case it logs a warning and returns. The flag is checked
 * and claimed while the instance lock is held.
 */
package de.jaldavo.monitor.view.feedback;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Scheduled timer task to check for an update of the availability info in
 * the background.
 *
 */
public class AvailabilityUpdateTimerTask extends TimerTask {

	/**
	 * Static, so one flag is shared by every task instance.
	 */
	public static AtomicBoolean isRunning = new AtomicBoolean(false);

	/**
	 * Per instance, so it only serializes runs of this same task object.
	 */
	private final Lock loeck = new ReentrantLock();

	@Override
	public void run() {
		ILog logger = Activator.getDefault().getLog();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.AvailabilityUpdateTimerTask_Start));
		loeck.lock();
		if (isRunning.get()) {
			logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.AvailabilityUpdateTimerTask_Error));
			loeck.unlock();
			return;
		}
		// The atomic swap still guards against another instance setting the flag between the check
		// and here.
		if (isRunning.compareAndSet(false, true)) {
			// locked
			loeck.unlock();
			UpdateAvailabilityJob job = new UpdateAvailabilityJob();
			job.schedule();
		} else {
			// Did not get the lock, someone else has it!
			loeck.unlock();
			logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback",
					Messages.AvailabilityUpdateTimerTask_WrongLock));
		}
	}
}
