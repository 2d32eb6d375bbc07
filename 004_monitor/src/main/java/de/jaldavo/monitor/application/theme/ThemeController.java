/*
 * Picks the UI theme when switching starts and schedules two daily switches between a dawn theme
 * and a dusk theme. The switch times are either read from preferences or computed as today's
 * sunrise and sunset for fixed coordinates. initThemeSwitching reads the switch mode and either
 * applies the stored theme directly or starts two cron4j schedulers. Each scheduler task writes
 * its theme ID into the theme preference and then restarts the workbench. Restarts are held back
 * while an alarm is active: handleAlarm records the alarm state, isSwitchingAllowed records a
 * pending switch, and the end of an alarm triggers the deferred restart.
 */
package de.jaldavo.monitor.application.theme;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import de.jaldavo.monitor.application.Activator;
import de.jaldavo.monitor.application.Messages;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.geocoding.data.Address;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;

import it.sauronsoftware.cron4j.Scheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ThemeController {

	/**
	 * Lazily created by getInstance, so alarm callbacks see the same alarm and pending-switch
	 * flags as the scheduler tasks created by this instance.
	 */
	private static ThemeController INSTANCE;
	/**
	 * Parses the manual dawn and dusk preference strings in startManuellSwitching; only the hour
	 * and minute of the parsed date are used later.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	
	public static ThemeController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThemeController();
		}
		return INSTANCE;
	}
		
	/**
	 * True from an alarm arriving until handleAlarm is called with null; while true, scheduled
	 * restarts are skipped.
	 */
	private boolean isAlarmActive = false;
	/**
	 * Set by isSwitchingAllowed each time a scheduled task fires, allowed or not;
	 * handleAlarm(null) restarts the workbench when it is set.
	 */
	private boolean switchIsRequested = false;
	/**
	 * One scheduler per daily switch; each start of a switching mode stops a running one and
	 * replaces it.
	 */
	private Scheduler sDawn, sDusk;
	
	/**
	 * Called with the current alarm data, or with null once the alarm is over.
	 */
	public void handleAlarm(AlarmData ad) {
		this.isAlarmActive = ad != null;
		// a theme switch was postponed during the alarm, restart now that it is over
		if (ad == null && switchIsRequested) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.ThemeController_NoAlarmSwitching));
			// syncExec runs the restart on the SWT UI thread whatever thread delivered the alarm,
			// and the caller waits until it returns.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					PlatformUI.getWorkbench().restart();
				}
			});
		}
	}
	
	/**
	 * A mode value other than the three handled here leaves both the schedulers and
	 * ThemeManager.THEME untouched.
	 */
	public void initThemeSwitching() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String modus = store.getString("de.jaldavo.monitor.theme.switch");
		if (modus.equals("de.jaldavo.monitor.theme.switch.none")) {
			String themeID = store.getString("de.jaldavo.monitor.application.pref.theme");
			ThemeManager.THEME = ETheme.getTheme(themeID);
		} else if (modus.equals("de.jaldavo.monitor.theme.switch.manuell")) {
			startManuellSwitching(store);
		} else if (modus.equals("de.jaldavo.monitor.theme.switch.position")) {
			startAutoSwitching();
		}
	}
	
	/**
	 * Every call marks a switch as requested, even when it returns false, so a blocked switch is
	 * replayed by handleAlarm(null) after the alarm.
	 */
	public boolean isSwitchingAllowed() {
		switchIsRequested = true;
		return !isAlarmActive;
	}
	
	/**
	 * Returns true only when the mode preference equals the none mode value; any other value gives
	 * false.
	 */
	public boolean isManuellSwitching() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String modus = store.getString("de.jaldavo.monitor.theme.switch");
		return modus.equals("de.jaldavo.monitor.theme.switch.none");
	}

	private void startAutoSwitching() {
		ILog log = Activator.getDefault().getLog();
		log.log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.ThemeController_StartAutomatic));

		// Sunrise and sunset are computed for today at these fixed coordinates in the default time
		// zone.
		Address adr = new Address(50.597186, 9.953613);
		Calendar sunrise = SunriseSunsetCalculator.getSunrise(adr.getLatitude(), adr.getLongitude(),
				TimeZone.getDefault(), Calendar.getInstance(), 6);
		Calendar sunset = SunriseSunsetCalculator.getSunset(adr.getLatitude(), adr.getLongitude(),
				TimeZone.getDefault(), Calendar.getInstance(), 6);

		SimpleDateFormat format = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
		log.log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", NLS.bind(Messages.ApplicationWorkbenchWindowAdvisor_Sunrise, format.format(sunrise.getTime()))));
		log.log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", NLS.bind(Messages.ApplicationWorkbenchWindowAdvisor_Sunset, format.format(sunset.getTime()))));
		
		String dawn = format.format(sunrise.getTime());
		// Splitting HH:mm gives hour then minute, e.g. sunrise 06:45 yields time[0] = 06 and
		// time[1] = 45.
		String[] time = dawn.split(":");

		// Stopping the previous scheduler before replacing it keeps a repeated call from leaving
		// an old task still firing.
		if (sDawn != null && sDawn.isStarted())
			sDawn.stop();
		sDawn = new Scheduler();
		// cron4j patterns start with the minute, then the hour, so the arguments are swapped:
		// 06:45 becomes 45 06 * * *, firing every day at 06:45. The time is fixed when this method
		// runs, so later sunrise shifts are not followed until switching is started again.
		sDawn.schedule(NLS.bind("{0} {1} * * *", time[1], time[0]), new Runnable() {
			
			@Override
			public void run() {
				// Runs on the scheduler's thread and stores the dawn theme ID as the current theme
				// before checking the alarm, so the preference changes even when the restart is
				// deferred.
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.Activator_SwitchToBright));
				String toSwitch = Activator
						.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme");
				Activator
						.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", toSwitch);
				if (isSwitchingAllowed()) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.Activator_Restart));
					// syncExec moves the restart onto the SWT UI thread instead of the scheduler's
					// thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().restart();
						}
					});
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.ThemeController_AlarmIsActive));
				}
			}
		});
		sDawn.start();

		String dusk = format.format(sunset.getTime());
		time = dusk.split(":");

		if (sDusk != null && sDusk.isStarted())
			sDusk.stop();
		sDusk = new Scheduler();
		// Same as the dawn task but applying the dusk theme, e.g. sunset 19:12 gives 12 19 * * *.
		sDusk.schedule(NLS.bind("{0} {1} * * *", time[1], time[0]), new Runnable() {
			
			@Override
			public void run() {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.Activator_SwitchToDark));
				String toSwitch = Activator
						.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme");
				Activator
						.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", toSwitch);
				if (isSwitchingAllowed()) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.Activator_Restart));
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().restart();
						}
					});
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.ThemeController_AlarmIsActive));
				}
			}
		});
		sDusk.start();
		
		Calendar now = Calendar.getInstance(); 
		// Compares hour and minute only: strictly between sunrise and sunset gives dawn, the
		// sunset minute gives dusk, the sunrise minute gives dawn, and all other times give dusk.
		// With sunrise 06:45 and sunset 19:12, 12:00 gives dawn, 19:12 gives dusk and 23:00 gives
		// dusk.
		if (BEFORE(now, sunset) && AFTER(now, sunrise)) {
			ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme"));
		} else if (EQUALS(now, sunset)) {
			ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme"));
		} else if (EQUALS(now, sunrise)) {
			ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme"));
		} else {
			ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme"));
		}
		
	}

	/**
	 * Same scheduling as startAutoSwitching, but the switch times come from the dawn and dusk
	 * preferences as HH:mm strings.
	 */
	private void startManuellSwitching(IPreferenceStore store) {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.ThemeController_StartManuell));

		String dawn = store.getString("de.jaldavo.monitor.theme.dawn");
		// A value without a colon makes time[1] throw ArrayIndexOutOfBoundsException here, before
		// the ParseException handling below is reached.
		String[] time = dawn.split(":");

		if (sDawn != null && sDawn.isStarted())
			sDawn.stop();
		sDawn = new Scheduler();
		sDawn.schedule(NLS.bind("{0} {1} * * *", time[1], time[0]), new Runnable() {
			
			@Override
			public void run() {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.Activator_SwitchToBright));
				String toSwitch = Activator
						.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme");
				Activator
						.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", toSwitch);
				if (isSwitchingAllowed()) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.Activator_Restart));
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().restart();
						}
					});
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.ThemeController_AlarmIsActive));
				}
			}
		});
		sDawn.start();

		String dusk = store.getString("de.jaldavo.monitor.theme.dusk");
		time = dusk.split(":");

		if (sDusk != null && sDusk.isStarted())
			sDusk.stop();
		sDusk = new Scheduler();
		sDusk.schedule(NLS.bind("{0} {1} * * *", time[1], time[0]), new Runnable() {
			
			@Override
			public void run() {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.application", Messages.Activator_SwitchToDark));
				String toSwitch = Activator
						.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme");
				Activator
						.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", toSwitch);
				if (isSwitchingAllowed()) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.Activator_Restart));
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().restart();
						}
					});
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.application", Messages.ThemeController_AlarmIsActive));
				}
			}
		});
		sDusk.start();
		
		// Parsed times carry only hour and minute on the formatter's base day; the comparisons
		// below look at nothing else, so the differing dates do not matter.
		try {
			GregorianCalendar current = new GregorianCalendar();
			GregorianCalendar dDawn = new GregorianCalendar();
			dDawn.setTime(formatter.parse(dawn));
			GregorianCalendar dDusk = new GregorianCalendar();
			dDusk.setTime(formatter.parse(dusk));
			// With dawn 07:00 and dusk 19:30: 12:00 gives dawn, 05:00 is before dawn and gives
			// dusk, 22:00 is after dusk and gives dusk, exactly 07:00 gives dawn, exactly 19:30
			// gives dusk.
			if (AFTER(current, dDawn) && BEFORE(current, dDusk)) {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme"));
			} else if (BEFORE(current, dDawn)) {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme"));
			} else if (AFTER(current, dDusk)) {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme"));
			} else if (EQUALS(current, dDawn)) {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme"));
			} else if (EQUALS(current, dDusk)) {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme"));
			} else {
				ThemeManager.THEME = ETheme.getTheme(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme"));
			}
		} catch (ParseException e) {
			// On an unparseable time the schedulers are already running but ThemeManager.THEME is
			// left unchanged.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.application", Messages.ApplicationWorkbenchWindowAdvisor_CouldNotGetClock, e));
		}
	}

	// compares only hour of day and minute
	private static boolean AFTER(Calendar c1, Calendar c2) {
		// Strictly later: the hour decides first and the minute breaks a tie, so 14:05 against
		// 14:03 gives true, while 14:03 against 14:03 gives false.
		if (c1.get(Calendar.HOUR_OF_DAY) > c2.get(Calendar.HOUR_OF_DAY)) {
			return true;
		} else if (c1.get(Calendar.HOUR_OF_DAY) < c2.get(Calendar.HOUR_OF_DAY)) {
			return false;
		} else if (c1.get(Calendar.MINUTE) > c2.get(Calendar.MINUTE)) {
			return true;
		}
		return false;
	}

	private static boolean BEFORE(Calendar c1, Calendar c2) {
		// Mirror of AFTER: strictly earlier, so the same hour and minute gives false; seconds and
		// dates are ignored.
		if (c1.get(Calendar.HOUR_OF_DAY) < c2.get(Calendar.HOUR_OF_DAY)) {
			return true;
		} else if (c1.get(Calendar.HOUR_OF_DAY) > c2.get(Calendar.HOUR_OF_DAY)) {
			return false;
		} else if (c1.get(Calendar.MINUTE) < c2.get(Calendar.MINUTE)) {
			return true;
		}
		return false;
	}

	private static boolean EQUALS(Calendar c1, Calendar c2) {
		// True only when both hour of day and minute match, so 19:12:05 and 19:12:59 count as
		// equal.
		if (c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)) {
			if (c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE)) {
				return true;
			}
			return false;
		}
		return false;
	}
}
