/*
 * Keeps a table that maps alarm keywords to website addresses and drives the registered website
 * views from it, as one lazily created shared instance. The table is read from a one-line JSON
 * file in the plugin state location when the instance is created, and written back by save, which
 * also rebuilds the longest-first keyword list. Registering the first view starts a refresh timer
 * chosen from the preferences, and removing the last one stops it. On an alarm, the first keyword
 * found in a configured alarm field picks the address for ordinary views. Views set to read an
 * address from the alarm itself are updated from their own field, and all view work is posted to
 * the SWT display thread.
 */
package de.jaldavo.monitor.view.website.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.Helper;
import de.jaldavo.monitor.view.website.Activator;
import de.jaldavo.monitor.view.website.IWebsiteView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.openmbean.KeyAlreadyExistsException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Controller für die Website-Viewer
 *
 */
public class WebsiteController {

	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static WebsiteController controller;

	/**
	 * Replaced on each startRefreshTimer call; after a cancel it stays set but can no longer
	 * schedule.
	 */
	private Timer timer;
	/**
	 * Keeps its last value when the refresh preference matches none of the known strings.
	 */
	private ERefreshInterval interval = ERefreshInterval.ALARM;

	/**
	 * Null until load runs; load always leaves it non-null, even when reading fails.
	 */
	private Map<String, String> data;

	/**
	 * Keywords sorted by length, longest first, so handleAlarm tries more specific keywords before
	 * shorter ones they contain. It is rebuilt only in load and save, so add, set and remove take
	 * effect in alarm matching only after the next save.
	 */
	private final List<String> keys = new ArrayList<String>();

	private final List<IWebsiteView> registeredViews = new ArrayList<>();
	
	/**
	 * The first call reads the table from disk before returning, so later calls never see a null
	 * map.
	 */
	public static WebsiteController getInstance() {
		if (controller == null) {
			controller = new WebsiteController();
			controller.load();
		}

		return controller;
	}

	/**
	 * A view already in the list is ignored, and the timer starts only when the list goes from
	 * empty to one view.
	 */
	public void registerView(IWebsiteView view){
		if(!registeredViews.contains(view)){
			registeredViews.add(view);
			if(registeredViews.size() == 1)
				startRefreshTimer();
		}
	}
	
	/**
	 * The timer stops only when the last view is removed; an unknown view changes nothing.
	 */
	public void unregisterView(IWebsiteView view){
		if(registeredViews.contains(view)){
			registeredViews.remove(view);
			if(registeredViews.size() == 0)
				stopRefreshTimer();
		}
	}
	
	public String getURL(final String keyword) throws NoSuchElementException {
		if (!data.containsKey(keyword))
			throw new NoSuchElementException(NLS.bind(Messages.WebsiteController_KeywordDoesNotExist, keyword));

		return data.get(keyword);
	}

	/**
	 * Returns the map's own key set view, not a copy, so it reflects later changes to the table.
	 */
	public Set<String> getKeywords() {
		return data.keySet();
	}

	/**
	 * Unlike setWebsite, refuses to overwrite an existing keyword.
	 */
	public void addWebsite(final String keyword, final String url) throws KeyAlreadyExistsException {
		if (data.containsKey(keyword)) {
			throw new KeyAlreadyExistsException(NLS.bind(Messages.WebsiteController_KeywordAlreadyExists, keyword));
		}

		data.put(keyword, url);
	}

	public void setWebsite(final String keyword, final String url) {
		data.put(keyword, url);
	}

	public void removeWebsite(final String keyword) throws NoSuchElementException {
		if (!data.containsKey(keyword))
			throw new NoSuchElementException(NLS.bind(Messages.WebsiteController_KeywordDoesNotExist, keyword));

		data.remove(keyword);
	}

	/**
	 * Only the first line of the file is read, using the Cp1252 encoding that save also writes
	 * with.
	 */
	private void load() {
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File stateFile = stateLocation.append("websiteSettings.txt").toFile(); //$NON-NLS-1$

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
			
			String json = reader.readLine();
			final Type collectionType = new TypeToken<Map<String, String>>() {
			}.getType();

			data = Helper.gson.fromJson(json, collectionType);
			// An empty file gives a null line, which Gson turns into a null map.
			if (data == null) {
				data = new HashMap<String, String>();
			}

			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", NLS.bind(Messages.WebsiteController_Loaded, data.keySet().size()))); //$NON-NLS-1$
		} catch (final FileNotFoundException e) {
			// Es existiert dann halt noch nichts :)
		} catch (final IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.WebsiteController_LoadingFailed, e)); //$NON-NLS-1$
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (final IOException e) {
				}

			// Runs after a missing file or a read error too, so the controller always starts with
			// a usable table.
			if (data == null) {
				data = new HashMap<String, String>();
			}

			orderKeys();
		}

	}

	private void orderKeys() {
		keys.clear();
		for (final String s : data.keySet())
			keys.add(s);

		// Ties compare equal, and because the sort is stable, equal-length keywords keep the map's
		// iteration order. For example, "Brand" and "Brand Wohnung" sort as "Brand Wohnung", then
		// "Brand".
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(final String o1, final String o2) {
				if (o1.length() > o2.length())
					return -1;
				if (o1.length() < o2.length())
					return 1;

				return 0;
			}
		});
	}

	/**
	 * Overwrites the whole file with the current table as one JSON line. Any failure is both
	 * logged and shown to the user.
	 */
	public void save() {
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File stateFile = stateLocation.append("websiteSettings.txt").toFile(); //$NON-NLS-1$
		PrintWriter writer = null;

		try {
			writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			
			String json = Helper.gson.toJson(data);

			writer.println(json);
			writer.flush();

			orderKeys();

			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", Messages.WebsiteController_Saved)); //$NON-NLS-1$
		} catch (final Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$	
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Startet den periodischen Timer
	 */
	public void startRefreshTimer() {
		// Any earlier schedule is cancelled first, so calling this again never leaves two timers
		// running.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		if (registeredViews.size() == 0) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.website", Messages.WebsiteController_NoWebsiteOpen)); //$NON-NLS-1$
			return;
		}

		timer = new Timer();

		final String refresh =
				Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.website.refresh"); //$NON-NLS-1$
		if (refresh.equals("de.jaldavo.monitor.view.website.refresh.none")) { //$NON-NLS-1$
			interval = ERefreshInterval.NONE;
		} else if (refresh.equals("de.jaldavo.monitor.view.website.refresh.1minute")) { //$NON-NLS-1$
			interval = ERefreshInterval.MINUTE;
		} else if (refresh.equals("de.jaldavo.monitor.view.website.refresh.10minutes")) { //$NON-NLS-1$
			interval = ERefreshInterval.TEN_MINUTES;
		} else if (refresh.equals("de.jaldavo.monitor.view.website.refresh.alarm")) { //$NON-NLS-1$
			interval = ERefreshInterval.ALARM;
		}

		// The MINUTE case gives 60 * 1000 = 60000 ms, and the first refresh comes one full period
		// after start. NONE and ALARM schedule nothing; ALARM views are refreshed from handleAlarm
		// instead.
		int period = 0;
		switch (interval) {
		case MINUTE:
			period = 60 * 1000;
			timer.schedule(new RefreshTimer(), period, period);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", Messages.WebsiteController_EveryMinute)); //$NON-NLS-1$
			break;
		case TEN_MINUTES:
			period = 10 * 60 * 1000;
			timer.schedule(new RefreshTimer(), period, period);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", Messages.WebsiteController_EveryTenMinutes)); //$NON-NLS-1$
			break;
		case ALARM:
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", Messages.WebsiteController_AtAlarm)); //$NON-NLS-1$
			break;
		default:
			break;
		}
	}

	/**
	 * Timer für die Webseiten-Aktualisierung
	 * 
	 */
	class RefreshTimer extends TimerTask {
		@Override
		public void run() {
			// The timer thread does not touch the views; the work is posted to the display thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (registeredViews.size() == 0) {
						Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.website", Messages.WebsiteController_RefreshStopped)); //$NON-NLS-1$
						// Cancels only this task once every view is gone, leaving the Timer object
						// itself alive.
						RefreshTimer.this.cancel();
						return;
					}
					for (IWebsiteView view : registeredViews) {
						view.refresh();						
					}
				}
			});
		}
	}

	/**
	 * Beendet den periodischen Timer
	 */
	public void stopRefreshTimer() {
		if (timer != null) {

			// The log line is skipped when the activator or its log is absent, but the timer is
			// still cancelled.
			if (Activator.getDefault() != null && Activator.getDefault().getLog() != null) {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", Messages.WebsiteController_Stopped)); //$NON-NLS-1$
			}

			timer.cancel();
			timer.purge();
		}
	}
	
	public void handleAlarm(final AlarmData ad) {
		// Both the message and each keyword are lower-cased, so matching is case-insensitive and
		// finds the keyword anywhere in the text.
		String message = ad.getParameter(Activator.getDefault().getPreferenceStore()
				.getString("de.jaldavo.monitor.view.website.field")) //$NON-NLS-1$
				.toLowerCase();

		boolean foundKeyword = false;

		for (final String keyword : keys) {
			if (message.indexOf(keyword.toLowerCase()) != -1) {
				foundKeyword = true;
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.website", NLS.bind(Messages.WebsiteController_KeywordFound, keyword))); //$NON-NLS-1$
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						for (IWebsiteView view : registeredViews) {
							if(!view.showWebsiteFromAlarmData())
								view.setWebsite(data.get(keyword), keyword);
						}
					}
				});
				// Only the first matching keyword in longest-first order is used.
				break;
			}
		}
		
		// adressen zum anzeigen aus den alarmdaten
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IWebsiteView view : registeredViews) {
					if(view.showWebsiteFromAlarmData()){
						String field = view.getFieldForWebsiteFromAlarmData();
						if(ad.hasParameter(field))
							view.setWebsite(ad.getParameter(field), field);
					}
						
				}
			}
		});
			

		// Without a keyword match, ordinary views just reload their current page.
		if (!foundKeyword) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (IWebsiteView view : registeredViews) {
						if(!view.showWebsiteFromAlarmData())
							view.refresh();
					}
				}
			});
		}
	}
	
	/**
	 * Only posts the reset to the display thread; the views do the work when it runs.
	 */
	public void setDefaultWebsite() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IWebsiteView view : registeredViews) 
					view.setDefaultWebsite();
			}
		});
	}
	
	/**
	 * True exactly when at least one view is registered.
	 */
	public boolean isReady(){
		if(registeredViews.size() != 0)
			return true;
		return false;
	}
}
