/*
 * Runs a built-in screensaver. A java.util.Timer fires every interval minutes, shows one
 * full-screen ScreenSaverShell per monitor for ssTime seconds, then disposes them. handleAlarm
 * records whether an alarm is on screen: a non-null alarm hides shells at once, and later ticks
 * hide instead of showing while the flag is set. init must be called before anything is scheduled,
 * and again after preference changes. It cancels the old timer and starts a new one only if the
 * internal screensaver preference is on. Shell changes run under a lock and on the SWT UI thread
 * through syncExec.
 */
package de.jaldavo.monitor.utils.energy.saver;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.utils.energy.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

public class ScreenSaverController {

	private static ScreenSaverController INSTANCE;

	/**
	 * Serializes show and hide calls between the timer thread and whichever thread calls
	 * handleAlarm.
	 */
	private Lock lock = new ReentrantLock();
	
	private boolean isAlarmCurrentlyShowing;
	private boolean isInternalScreenSaverActivated;
	private List<ScreenSaverShell> shells;

	private Timer timer;
	/**
	 * ssTime is in seconds, interval in minutes; both are 5 and never change after construction.
	 */
	private int ssTime;
	private int interval;

	public ScreenSaverController() {
		this.isAlarmCurrentlyShowing = false;
		this.shells = new ArrayList<ScreenSaverShell>();
		this.ssTime = 5;
		this.interval = 5;
	}

	public static ScreenSaverController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ScreenSaverController();
		}
		return INSTANCE;
	}

	public void init() {
		
		// A cancelled Timer cannot be reused, so a fresh one is made below; if the preference is
		// now off, none is made and the screensaver stays stopped.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		
		isInternalScreenSaverActivated = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.utils.energy.internal_screensaver"); //$NON-NLS-1$

		if (isInternalScreenSaverActivated) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.ScreenSaverController_Activated)); //$NON-NLS-1$
			timer = new Timer();
			// With interval 5: 5 * 1000 * 60 = 300000 ms, so the first tick comes after five
			// minutes and then every five minutes.
			timer.schedule(new ScreenSaverTimerTask(), interval * 1000 * 60, interval * 1000 * 60);
		}
	}

	
	/**
	 * A null alarm only clears the flag; shells reappear at the next timer tick, not now.
	 */
	public void handleAlarm(AlarmData ad) {
		if (ad == null) {
			isAlarmCurrentlyShowing = false;
		} else {
			isAlarmCurrentlyShowing = true;
			if (isInternalScreenSaverActivated)
				showScreensaver(false);
		}
	}	

	private void showScreensaver(final boolean show) {
		lock.lock();
		if (show) {
			// The empty check keeps a repeated show from stacking a second set of shells.
			if (shells.isEmpty()) {
				// syncExec blocks the timer thread until the UI thread has built the shells, so
				// the lock covers the whole UI change.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						Monitor[] monitors = Display.getDefault().getMonitors();
						for (Monitor m : monitors) {
							Rectangle client = m.getClientArea();
							ScreenSaverShell shell = new ScreenSaverShell(Display.getDefault());
							// Placing each shell at its monitor's client-area origin makes full
							// screen apply to that monitor.
							shell.setLocation(client.x, client.y);
							shell.setFullScreen(true);
							shell.setMaximized(true);
							shell.open();
							shell.layout();
							shells.add(shell);
						}
					}
				});
			}
		} else {
			// Disposing each shell frees its colors and fonts through the ScreenSaverShell dispose
			// override.
			if (!shells.isEmpty()) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						for (ScreenSaverShell shell : shells) {
							shell.dispose();
						}
						shells.clear();
					}
				});
			}
		}
		lock.unlock();
		
	}
	
	private class ScreenSaverTimerTask extends TimerTask {
		
		@Override
		public void run() {
			// A tick during an alarm removes any visible shells and skips the show.
			if (isAlarmCurrentlyShowing) {
				showScreensaver(false);
				return;
			}
			showScreensaver(true);
			try {
				// The sleep blocks the timer thread; a 5-second display inside a 5-minute period
				// does not delay the next tick.
				Thread.sleep(1000 * ssTime);
			} catch (InterruptedException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.ScreenSaverController_Error, e)); //$NON-NLS-1$
			}
			showScreensaver(false);
		}

	}

}
