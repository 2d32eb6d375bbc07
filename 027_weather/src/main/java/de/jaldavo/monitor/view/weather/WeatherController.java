/*
 * Keeps one shared controller that passes weather data, weather warnings and waldbrand values to
 * registered views, always on the SWT display thread. Alarms arrive through handleAlarm: a warning
 * alarm starts a timer that clears the warning at its end time and, when the preference allows, a
 * repeating timer that makes views toggle between warning and weather. A waldbrand alarm stores
 * five daily values, writes them as JSON to a state file that load reads back, and pushes them to
 * the views. Registering the first view starts the periodic weather timer and replays any saved
 * warning.
 */
package de.jaldavo.monitor.view.weather;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.Helper;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;
import de.jaldavo.monitor.view.weather.enums.ECountry;
import de.jaldavo.monitor.view.weather.enums.EWarningLevel;
import de.jaldavo.monitor.view.weather.enums.EWarningType;
import de.jaldavo.monitor.view.weather.waldbrand.WaldbrandViewPart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class WeatherController {
	private static WeatherController INSTANCE = null;

	/**
	 * The first call creates the controller and runs load, so the location, the country and the
	 * stored waldbrand values are set before any caller uses it.
	 */
	public static WeatherController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new WeatherController();
			INSTANCE.load();
		}
		return INSTANCE;
	}

	private static final int delayWeatherUpdate = 4 * 60 * 60 * 1000; // 4h
	/**
	 * Shared by handleAlarm and registerView to parse warning end times in the pattern
	 * day.month.year hour:minute.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
	

	private final List<IWeatherView> registeredViews = new ArrayList<IWeatherView>();
	private String location;
	private ECountry country = ECountry.GERMANY;

	private Timer weatherTimer;
	private Timer warningTimer;
	private Timer switcherTimer;
	
	/**
	 * Index 0 holds today's value and index i the value for today+i; it stays all zeros until load
	 * or a waldbrand alarm fills it.
	 */
	private int[] waldbrandValues = new int[5];
	
	/**
	 * Reads only the first line of the state file and parses it as a JSON int array, the same
	 * one-line form that save writes. A missing file is ignored, which keeps the default array.
	 */
	public void load()
	{		
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		location = store.getString("de.jaldavo.monitor.view.weather.location");
		country = ECountry.parse(store.getString("de.jaldavo.monitor.view.weather.country"));
		
		IPath dataLocation = Activator.getDefault().getStateLocation();
		File file = dataLocation.append("waldbrand.txt").toFile();
		BufferedReader reader = null;
		try {
			
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp1252"));

			String data = reader.readLine();
			Type collectionType = new TypeToken<int[]>() {
			}.getType();
			waldbrandValues = Helper.gson.fromJson(data, collectionType);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Activator.getDefault().getLog().log(
					new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", Messages.WeatherController_CouldNotLoadWaldbrand, e));
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A BLUE level means no active warning, so views clear theirs instead of showing it; the loop
	 * is posted with asyncExec because the views are SWT widgets and callers run on timer or other
	 * threads.
	 */
	private void setWeatherWarning(final WeatherWarningDWD warning) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IWeatherView view : registeredViews) {
					if (warning.getLevel() == EWarningLevel.BLUE) {
						view.clearWeatherWarning();
					} else {
						view.setWeatherWarning(warning);
					}
				}
			}
		});
	}

	public void handleAlarm(final AlarmData ad) {

		// Alarms that arrive before any view has registered are dropped, not queued.
		if (registeredViews.size() == 0) {
			// not initialised yet
			return;
		}
		
		if (ad != null && ad.getAlarmType() == EAlarmType.WEATHER) {

			EWarningLevel level = EWarningLevel.getWarningLevel(ad.getParameter("weatherWarnLevel"));
			String endTime = ad.getParameter("endTime");

			// A warning whose end time has already passed is logged and dropped before anything is
			// saved or shown. If the end time cannot be parsed, the clearing timer falls back to
			// one hour from now (3600000 ms = 60 min).
			if (level != EWarningLevel.BLUE) {
				try {
					Date endingDate = formatter.parse(endTime);
					
					if (endingDate.before(new Date())) {
						Activator.getDefault().getLog().log(
								new Status(Status.WARNING, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherController_WeatherIsNotValidAnyMore, endingDate.toString())));
						return;
					}

					startWarningTimer(endingDate);					
		
				} catch (ParseException e) {
					Activator.getDefault().getLog().log(
							new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", Messages.WeatherController_CouldNotCreateWarningTimer, e));
					Date d = new Date();
					d.setTime(d.getTime() + 3600000);
					startWarningTimer(d);
				}

				startSwitcherTimer();
			} else {
				// A BLUE alarm stops both timers, so no clearing or switching task fires for a
				// warning that is gone.
				if (warningTimer != null) {
					warningTimer.cancel();
					warningTimer.purge();
				}
				if(switcherTimer != null) {
					switcherTimer.cancel();
					switcherTimer.purge();
				}
			}
						
			final WeatherWarningDWD warning = new WeatherWarningDWD();
			warning.setLevel(level);
			warning.setStartTime(ad.getParameter("startTime"));
			warning.setEndTime(endTime);
			warning.setDistrict(ad.getParameter("district"));
			warning.setTypes(EWarningType.getWarningTypes(ad.getParameter("weatherWarningTyps")));
			warning.setTimelineURL(ad.getParameter("timelineURL"));
			// The warning is persisted so that registerView can replay it when the first view
			// registers later.
			warning.save();
			
			setWeatherWarning(warning);
		} else if (ad != null && ad.getAlarmType() == EAlarmType.WALDBRAND) {
			int[] arr = new int[5];
			for(int i= 0; i<arr.length; i++) {
				// Reads the parameters today, today+1 up to today+4. A missing or non-numeric
				// value makes Integer.parseInt throw NumberFormatException, so that day becomes 0.
				String s = ad.getParameter(i == 0 ? "today" : String.format("today+%d", i));
				
				try {
					arr[i] = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					arr[i] = 0;
				}
			}
			// The array is replaced as a whole rather than edited in place, then written to the
			// state file before the views are notified.
			waldbrandValues = arr;
			save();
			
			Activator.getDefault().getLog().log(
					new Status(Status.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherController_SendingWaldbrand));
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for(IWeatherView view: registeredViews) {
						view.setWaldbrand(ad, waldbrandValues);
					}
					
				}
			});
		}

	}

	/**
	 * Runs only when the warningchange preference is set. The interval preference is read in
	 * seconds, so 30 gives a first toggle after 30000 ms and then one every 30000 ms; any earlier
	 * switcher is cancelled first so only one toggles the views.
	 */
	private void startSwitcherTimer() {
		if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.weather.warningchange")) {
			if (switcherTimer != null) {
				switcherTimer.cancel();
				switcherTimer.purge();
			}
			int switchTime = Activator.getDefault().getPreferenceStore().getInt("de.jaldavo.monitor.view.weather.interval");
			Activator.getDefault().getLog().log(
					new Status(Status.INFO, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherController_SwitchTime, switchTime)));

			switcherTimer = new Timer();
			switcherTimer.schedule(new WarningSwitchingTask(), 1000 * switchTime, 1000 * switchTime);
		}
	}

	public void setWeather(final Weather weather) {
		Activator.getDefault().getLog().log(
				new Status(Status.INFO, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherController_CurrentWeather, weather.toString())));

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IWeatherView view : registeredViews) {
					view.setWeather(weather);
				}
			}
		});
	}
	
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so each call cancels the old timer and
	 * builds a new one that fires once at the given end time.
	 */
	private void startWarningTimer(Date endTime) {
		if (warningTimer != null) {
			warningTimer.cancel();
			warningTimer.purge();
		}
							
		warningTimer = new Timer();
		warningTimer.schedule(new WarningEndingTask(), endTime);
	}
	
	
	/**
	 * The last-run preference holds a millisecond timestamp. If it lies within the last 60
	 * minutes, the first run waits for the rest of that hour: a run 20 minutes ago gives a delay
	 * of 40 minutes. Otherwise, or when forceRestart clears it, the first run comes after 5 s.
	 * Either way later runs follow every 30 minutes.
	 */
	public void startWeatherTimer(boolean forceRestart) {
		Activator.getDefault().getLog().log(
				new Status(Status.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherController_WeatherTimerStarted));

		if (weatherTimer != null) {
			weatherTimer.cancel();
			weatherTimer.purge();
		}
		weatherTimer = new Timer();

		long lastRun = Activator.getDefault().getPreferenceStore().getLong("de.jaldavo.monitor.view.weather.run.owm.last");
		
		if(forceRestart)
			lastRun = 0;
		
		if (lastRun != 0) {

			long diffInMinutes = (System.currentTimeMillis() - lastRun) / (1000 * 60);
			if (diffInMinutes <= 60) {
				long delay = 60 - diffInMinutes;
				Activator.getDefault().getLog().log(
						new Status(Status.INFO, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherController_DelayUpdate, delay)));

				weatherTimer.schedule(new WeatherTimerTask(location, country, true), 60 * 1000 * delay,
						30 * 60 * 1000);
				return;
			}
		}

		weatherTimer.schedule(new WeatherTimerTask(location, country, false), 5 * 1000, 30 * 60 * 1000);
	}

	/**
	 * Fires once at the warning's end on the timer thread; it stops the switcher so views no
	 * longer toggle back to a warning that has been cleared.
	 */
	private class WarningEndingTask extends TimerTask {

		@Override
		public void run() {
			Activator.getDefault().getLog().log(
					new Status(Status.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherController_CancelWeatherWarning));

			if (switcherTimer != null) {
				switcherTimer.cancel();
				switcherTimer.purge();
			}

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (IWeatherView view : registeredViews) {
						view.clearWeatherWarning();
					}
				}
			});
		}
	}

	/**
	 * Each tick only asks every view to toggle; which content a view shows is decided by the view.
	 */
	private class WarningSwitchingTask extends TimerTask {

		@Override
		public void run() {

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (IWeatherView view : registeredViews) {
						view.switchBetweenWarningAndWeather();
					}
				}
			});
		}

	}

	/**
	 * Adding a view that is already registered does nothing. Only the first registration starts
	 * the weather timer and replays the saved warning.
	 */
	public void registerView(final IWeatherView view) {
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);

			if (registeredViews.size() == 1) {
				startWeatherTimer(false);

				final WeatherWarningDWD dwd = WeatherWarningDWD.load();
				// The labelled block lets an expired saved warning leave with break, so no timers
				// start and nothing is replayed, just as handleAlarm returns early in the same
				// case.
				savedWarning: if (dwd != null) {

					if (dwd.getLevel() != EWarningLevel.BLUE) {
						try {
							Date endingDate = formatter.parse(dwd.getEnd());
							
							if (endingDate.before(new Date())) {
								Activator.getDefault().getLog().log(
										new Status(Status.WARNING, "de.jaldavo.monitor.view.weather", NLS.bind(Messages.WeatherController_WeatherIsNotValidAnyMore, endingDate.toString())));
								break savedWarning;
							}

							startWarningTimer(endingDate);					
				
						} catch (ParseException e) {
							Activator.getDefault().getLog().log(
									new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", Messages.WeatherController_CouldNotCreateWarningTimer, e));
							Date d = new Date();
							d.setTime(d.getTime() + 3600000);
							startWarningTimer(d);
						}

						startSwitcherTimer();
					} else {
						if (warningTimer != null) {
							warningTimer.cancel();
							warningTimer.purge();
						}
						if(switcherTimer != null) {
							switcherTimer.cancel();
							switcherTimer.purge();
						}
					}
					
					Activator.getDefault().getLog().log(
							new Status(Status.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherController_SavedWarningLoaded));

					// The saved warning is pushed to the views after a 60 s sleep on a separate
					// thread, so this method returns without waiting.
					Thread d = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000 * 60);
							} catch (InterruptedException e) {
							}
							setWeatherWarning(dwd);
						}
					});

					d.start();
				}
			}

			// A waldbrand view gets the current values at once with a null alarm, since it might
			// otherwise wait for the next waldbrand alarm.
			if (view instanceof WaldbrandViewPart) {				
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						view.setWaldbrand(null, waldbrandValues);
					}
				});
				
			}
			
		}
	}
	
	
	/**
	 * Overwrites the state file with the array as one JSON line in Cp1252, the encoding load reads
	 * with. Any failure is logged and shown to the user through StatusManager.
	 */
	public void save() {
		IPath dataLocation = Activator.getDefault().getStateLocation();
		File file = dataLocation.append("waldbrand.txt").toFile();
		PrintWriter writer = null;
		try {

			writer = new PrintWriter(file, "Cp1252"); //$NON-NLS-1$
			String json = Helper.gson.toJson(waldbrandValues);
			writer.println(json);
			writer.flush();

			
		} catch (Exception e) {
			StatusManager.getManager().handle(
					new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Removing the last view stops only the weather timer; the warning and switcher timers keep
	 * their schedules.
	 */
	public void unregisterView(IWeatherView view) {
		if (registeredViews.contains(view)) {
			registeredViews.remove(view);

			if (registeredViews.size() == 0) {
				if (weatherTimer != null) {
					weatherTimer.cancel();
					weatherTimer.purge();

					Activator.getDefault().getLog().log(
							new Status(Status.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherController_WetterUpdateStopped));
				}
			}
		}
	}

	/**
	 * Uses the same test as handleAlarm, so a false result means alarms would be dropped at the
	 * moment.
	 */
	public boolean isReady() {
		if (registeredViews.size() == 0)
			return false;
		return true;
	}
}
