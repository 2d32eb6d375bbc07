/*
 * Keeps SWT clock views updated from shared timers and times the running alarm. Registered
 * ClockView instances are refreshed each full minute on the UI thread, with the date shown only
 * while no alarm runs. handleAlarm routes AlarmData: ALARM and PREALARM restart a per-second
 * TimeTimer counting from the alarm date, optionally set up with a Hilfsfrist from preferences.
 * STATUS events only record addresses reporting "3", and a null event ends alarm timing and clears
 * those addresses.
 */
package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class TimingController {
	/**
	 * The first registration starts the clock timer; removing the last view stops every timer.
	 */
	protected final List<ClockView> registeredViews = new ArrayList<>();
	/**
	 * Filled by STATUS events with status "3" (without a duplicate check) and cleared only by a
	 * null alarm; if the status3 preference is set, any entry disables the Hilfsfrist.
	 */
	protected final List<String> lstOfCodesWithAreInStatus3 = new ArrayList<>();
	protected int nbrOfRecalculates = 0;
	protected Timer clockTimer;
	protected Timer alarmingTimeTimer;
	protected TimeTimer timeTimer;
	/**
	 * Set by startAlarmingTime and cleared by stopAlarmingTime; while true, the minute tick skips
	 * setDate.
	 */
	protected boolean isAlarmRunning = false;

	private static TimingController INSTANCE;

	public static TimingController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TimingController();
		}
		return INSTANCE;
	}
	
	public void registerView(ClockView view) {
		if (!this.registeredViews.contains(view)) {
			this.registeredViews.add(view);
		}
		// A size of exactly one after adding means this is the first view, so the clock starts.
		if (this.registeredViews.size() == 1) {
			createClockTimer();
		}
	}
	
	public void unregisterView(ClockView view) {
		if (this.registeredViews.contains(view)) {
			this.registeredViews.remove(view);
		}
		if (this.registeredViews.size() == 0) {
			stopClock();
		}
	}
	
	private void createClockTimer() {
		// Polls every second until the seconds read "00", then cancels itself and schedules the
		// minute task on the same Timer. This aligns ticks to full minutes: starting at 12:00:37,
		// the poll 23 seconds later fires.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				final SimpleDateFormat format = new SimpleDateFormat("ss");
				String result = format.format(new Date());
				if (result.equals("00")) {
					cancel();

					// start another timer running every minute
					clockTimer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {
							// Views are SWT widgets, so updates must run on the display thread.
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									for (ClockView view : TimingController.this.registeredViews) {
										view.setTime();
										if (!TimingController.this.isAlarmRunning)
											view.setDate();
									}
								}
							});
						}
					}, 0, 60 * 1000);
				}
			}
		};
		this.clockTimer = new Timer();
		clockTimer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	public void stopClock() {
		if (this.clockTimer != null) {
			this.clockTimer.cancel();
			this.clockTimer.purge();
			this.clockTimer = null;

		}
		if (this.alarmingTimeTimer != null) {
			this.alarmingTimeTimer.cancel();
			this.alarmingTimeTimer.purge();
			this.alarmingTimeTimer = null;
		}
		// The TimeTimer ran on alarmingTimeTimer, so cancelling that Timer stops it and only the
		// reference is dropped here.
		this.timeTimer = null;
	}

	private void startAlarmingTime(AlarmData ad) {
		this.isAlarmRunning = true;
		this.nbrOfRecalculates = 0;

		// A TimerTask cannot be scheduled twice, so each alarm gets a fresh TimeTimer.
		if (timeTimer != null) {
			this.timeTimer.cancel();
		}
		this.timeTimer = new TimeTimer(ad.getDate().getTime());

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		boolean showHilfsfrist = store.getBoolean("de.jaldavo.monitor.view.clock.showHilfsfrist");
		if (showHilfsfrist) {
			int hilfsfrist = store.getInt("de.jaldavo.monitor.view.clock.hilfsfrist");
			// Example: hilfsfrist 10, disp 2 and anfahrt 3 give 10 - 2 - 3 = 5.
			hilfsfrist -= store.getInt("de.jaldavo.monitor.view.clock.hilfsfrist.disp");
			int anfahrt = store.getInt("de.jaldavo.monitor.view.clock.hilfsfrist.anfahrt");
			if (store.getBoolean("de.jaldavo.monitor.view.clock.hilfsfrist.useAnfahrt")) {
				// An empty or unparsable durationValue keeps the preference anfahrt. A valid one
				// is divided by 60 with integer division, so 450 becomes 7.
				if (!ad.getParameter("durationValue").equals("")) {
					try {
						anfahrt = Integer.parseInt(ad.getParameter("durationValue")) / 60;
						Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.clock",
								NLS.bind(Messages.AlarmingTimeReceiver_NewTime, anfahrt)));
					} catch (NumberFormatException e) {
						Activator.getDefault().getLog()
								.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.clock",
										Messages.AlarmingTimeReceiver_WrongFormat + ad.getParameter("durationValue")));
					}
				}
			} else {
				anfahrt = 0;
			}
			hilfsfrist -= anfahrt;
			int warning = store.getInt("de.jaldavo.monitor.view.clock.hilfsfristWarning");

			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.clock",
					NLS.bind(Messages.AlarmingTimeReceiver_Hilfsfrist, hilfsfrist)));

			boolean useHilfsfrist = true;
			// a vehicle already reported in status 3 disables the Hilfsfrist
			if (Activator.getDefault().getPreferenceStore()
					.getBoolean("de.jaldavo.monitor.view.clock.hilfsfrist.status3")
					&& this.lstOfCodesWithAreInStatus3.size() > 0) {
				Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.clock",
						Messages.AlarmingTimeReceiver_InStatus3));
				useHilfsfrist = false;
			}

			// Only reached when showHilfsfrist is set; otherwise the TimeTimer is never given a
			// Hilfsfrist.
			timeTimer.setHilfsfrist(useHilfsfrist, hilfsfrist, warning);
		}

		this.alarmingTimeTimer = new Timer();
		// Fixed-delay run each second, with the first run immediate.
		alarmingTimeTimer.schedule(timeTimer, 0, 1000);
	}

	/**
	 * Called on a status "3" update; does nothing when no alarm is being timed.
	 */
	public void stopHilfsfirst() {
		if (this.timeTimer != null) {
			timeTimer.stopHilfsfrist();
			Activator.getDefault().getLog().log(
					new Status(Status.INFO, "de.jaldavo.monitor.view.clock", Messages.UpdateStatusEvent_Stop));
		}
	}

	private void stopAlarmingTime() {
		this.isAlarmRunning = false;
		if (this.alarmingTimeTimer != null) {
			this.alarmingTimeTimer.cancel();
			this.alarmingTimeTimer.purge();
			this.alarmingTimeTimer = null;
			// timeTimer is cleared only when an alarming Timer existed.
			if (this.timeTimer != null)
				this.timeTimer.cancel();
			this.timeTimer = null;
		}
	}

	/**
	 * Other alarm types and silent alarms are ignored. STATUS only records status-3 addresses.
	 * ALARM and PREALARM restart timing, and null ends it.
	 */
	public void handleAlarm(final AlarmData ad) {
		if (ad == null || ad.getAlarmType() == EAlarmType.ALARM || ad.getAlarmType() == EAlarmType.PREALARM
				|| ad.getAlarmType() == EAlarmType.STATUS) {

			if (ad != null && ad.isSilent()) {
				return;
			}

			if (ad != null) {
				boolean status3CancelsHilfsfrist = Activator.getDefault().getPreferenceStore()
						.getBoolean("de.jaldavo.monitor.view.clock.hilfsfrist.status3");

				// With the status3 preference off, STATUS events have no effect at all.
				if (ad.getAlarmType() == EAlarmType.STATUS && !status3CancelsHilfsfrist) {
					return;
				} else if (ad.getAlarmType() == EAlarmType.STATUS && status3CancelsHilfsfrist) {
					if (ad.getParameter("status").equals("3")) {
						Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.clock",
								Messages.AlarmingTimeReceiver_Status3CancelsHlifsfrist));
						this.lstOfCodesWithAreInStatus3.add(ad.getAddress());
					}
					return;
				} else {
					Activator.getDefault().getLog().log(
							new Status(Status.INFO, "de.jaldavo.monitor.view.clock", NLS.bind(Messages.AlarmingTimeReceiver_NbrOfVehicles, this.lstOfCodesWithAreInStatus3.size())));
				}
			}
			// A new alarm replaces the running one, so counting restarts from the new alarm's
			// date.
			this.stopAlarmingTime();
			if (ad == null) {
				this.lstOfCodesWithAreInStatus3.clear();
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						for (ClockView view : TimingController.this.registeredViews) {
							view.setDate();
						}
					}
				});
				return;
			}
			this.startAlarmingTime(ad);
		}
	}
	
	public List<ClockView> getRegisteredViews() {
		return registeredViews;
	}
	
	public boolean isAlarmRunning() {
		return isAlarmRunning;
	}
	
	public int getNumberOfRecalculations() {
		return nbrOfRecalculates;
	}
	
	public int incrementNumberOfRecalculations() {
		// Returns the value after incrementing; it restarts at 0 on each alarm start.
		return ++this.nbrOfRecalculates;
	}
	
	public void updateSettings() {
		for (ClockView view : this.registeredViews) {
			view.updateSettings();
		}
	}
	
}
