package de.jaldavo.monitor.view.pegel.controller;

import de.jaldavo.monitor.view.pegel.Activator;
import de.jaldavo.monitor.view.pegel.data.PegelStation;
import de.jaldavo.monitor.view.pegel.enums.EPegelType;
import de.jaldavo.monitor.view.pegel.enums.ETimeIntervall;
import de.jaldavo.monitor.view.pegel.views.PegelView;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class PegelController {

	private static final int REFRESH_MINUTES = 6;

	/**
	 * Singleton instance of PegelController.
	 */
	private static PegelController INSTANCE = null;

	/**
	 * Get instace of PegelController
	 * 
	 * @return PegelController
	 */
	public static PegelController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PegelController();
		}
		return INSTANCE;
	}

	private final List<PegelView> registeredViews = new ArrayList<PegelView>();

	/**
	 * Registers the views in order to call their refresh-ammunition.
	 * 
	 * @param view
	 */
	public void registerView(PegelView view) {
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);
			if (registeredViews.size() == 1) {
				startRefreshTimer();
			}
		}
		return;
	}

	/**
	 * Reads the csv-file of pegel stations from the plugin's files folder.
	 * 
	 * @return List<PegelStation>
	 */
	public List<PegelStation> loadPegelStations() {
		// Load stations in string-array
		List<PegelStation> data = new ArrayList<PegelStation>();
		try {
			URL url = new URL("platform:/plugin/de.jaldavo.monitor.view.pegel/files/pegelalarm_stationen_06-2019.csv"); //$NON-NLS-1$

			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8")); //$NON-NLS-1$

			while (true) {
				String s = reader.readLine();
				if (s == null)
					break;
				String[] arr = s.split(";"); //$NON-NLS-1$
				if (arr.length != 3)
					continue;
				data.add(new PegelStation(arr));
			}

		} catch (Exception e) {
			// something went wrong
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelController_CouldNotLoadPegel, e)); //$NON-NLS-1$
		}

		return data;
	}

	/**
	 * Creates the HTML-file with injected contents by using the template.
	 * Returns the path of the file.
	 * 
	 * @param station
	 * @param viewId
	 * @param parameter
	 * @param time
	 * @param isHQ
	 * @return String
	 * @throws FileNotFoundException
	 * @throws IllegalArgumentException
	 * @throws UnsupportedEncodingException
	 */
	public String createPegel(PegelStation station, String viewId, EPegelType parameter, ETimeIntervall time, boolean isHQ) throws FileNotFoundException, IllegalArgumentException, UnsupportedEncodingException {
		// Create buffer for content of file
		StringBuffer buf = new StringBuffer();

		// Write HTML, replace parameters by injection-string
		try {
			URL url = new URL(String.format("platform:/plugin/de.jaldavo.monitor.view.pegel/templates/%s.template", ThemeManager.THEME.name().toLowerCase())); //$NON-NLS-1$

			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "Cp1252")); //$NON-NLS-1$

			while (true) {
				String s = reader.readLine();
				if (s == null)
					break;
				if (s.indexOf("&TIME&") != -1) { //$NON-NLS-1$
					s = s.replaceFirst("&TIME&", time.code); //$NON-NLS-1$
				}
				if (s.indexOf("&TYPE&") != -1) { //$NON-NLS-1$
					s = s.replaceFirst("&TYPE&", parameter.name().toLowerCase()); //$NON-NLS-1$
				}
				if (s.indexOf("&HQ&") != -1) { //$NON-NLS-1$
					s = s.replaceFirst("&HQ&", "" + isHQ); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (s.indexOf("&URL&") != -1) { //$NON-NLS-1$
					s = s.replaceFirst("&URL&", System.getProperty("de.jaldavo.monitor.view.pegel.url", "https://api.pegelalarm.at")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				if (s.indexOf("&COMMONID&") != -1) { //$NON-NLS-1$
					s = s.replaceFirst("&COMMONID&", station.getCommonid()); //$NON-NLS-1$
				}
				buf.append(s + "\n"); //$NON-NLS-1$
			}

		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelController_CouldNotCreateHtml, e)); //$NON-NLS-1$
		}

		// Save file in state_location
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File html = stateLocation.append(NLS.bind("pegel{0}.html", viewId)).toFile(); //$NON-NLS-1$
		PrintWriter writer = new PrintWriter(html, "Cp1252"); //$NON-NLS-1$
		writer.println(buf.toString());

		writer.flush();
		writer.close();

		return html.getAbsolutePath();
	}

	/**
	 * Removes the view from the registered views, which are refreshed
	 * periodically.
	 * 
	 * @param view
	 */
	public void unregisterView(PegelView view) {
		registeredViews.remove(view);
		return;
	}

	/**
	 * Returns, if the registered views is not empty.
	 * 
	 * @return true if at least one view is registered
	 */
	public boolean isReady() {
		return !registeredViews.isEmpty();
	}

	/**
	 * Get the pegel station for a common id
	 * 
	 * @param commonId
	 *            the common id
	 * @return the pegel station, null if not found
	 */
	public PegelStation getPegelStationForCommonId(String commonId) {
		for (PegelStation stat : loadPegelStations()) {
			if (stat.getCommonid().equals(commonId))
				return stat;
		}
		return null;
	}

	private Timer timer;

	/**
	 * Start the refresh timer
	 */
	public void startRefreshTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (registeredViews.size() == 0) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.pegel", Messages.PegelController_NoViewRegistered)); //$NON-NLS-1$
			return;
		}
		timer = new Timer();
		int period = REFRESH_MINUTES * 60 * 1000;
		timer.schedule(new RefreshTimer(), period, period);
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.pegel", NLS.bind(Messages.PegelController_Refreshing, REFRESH_MINUTES))); //$NON-NLS-1$
	}

	public void stopRefreshTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	class RefreshTimer extends TimerTask {

		@Override
		public void run() {

			if (registeredViews.size() == 0) {
				Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.pegel", Messages.PegelController_NoViewRegistered)); //$NON-NLS-1$
				cancel();
				return;
			}

			for (PegelView view : registeredViews) {
				view.refresh(false);
			}

		}
	}
}
