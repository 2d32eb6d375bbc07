/*
 * Sends a PUT with a configured id to the backend's surveillance endpoint on a repeating schedule,
 * and fetches the monitored products for the stored account. start reads the active flag and the
 * id from the plugin preferences, stores the id in a shared field and schedules OutageTimer on a
 * Timer thread, which reads that field. The product lookup takes its credentials from
 * LicenceController and returns only AM3 entries. HTTP and I/O failures in both paths are written
 * to the plugin log, not thrown.
 */
package de.jaldavo.monitor.alarmcontributor.alive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;
import de.jaldavo.monitor.view.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class OutageController {

	/**
	 * A lazily created single instance shared by every caller of getInstance.
	 */
	private static OutageController instance;
	public static OutageController getInstance(){
		if(instance == null){
			instance = new OutageController();
		}
		return instance;
	}

	/**
	 * The id sent in each heartbeat. start writes it on the caller's thread, and OutageTimer reads
	 * it on the timer thread.
	 */
	private long id = 0;
	/**
	 * The current heartbeat schedule, null until start first creates one.
	 */
	private Timer timer;

	/**
	 * Can be called again to apply changed preferences, because any running timer is cancelled
	 * first; turning the flag off or clearing the id then stops the heartbeats. An id that is
	 * empty or "0" logs NotConnected and schedules nothing. A non-numeric id makes Long.parseLong
	 * throw out of this method.
	 */
	public void start() {
		boolean isActive = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.fe2.alive.active");
		final String tmpId = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id");

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		if (isActive) {
			if (tmpId.isEmpty() || tmpId.equals("0")) {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.getPluginID(), Messages.OutageController_NotConnected));
				return;
			}

			timer = new Timer();
			id = Long.parseLong(tmpId);
			// A delay of 0 sends the first heartbeat at once.
			timer.schedule(new OutageTimer(), 0, 480000L); // 8*60*1000 = 8 min

			Activator.getDefault().getLog().log(new Status(IStatus.OK, Activator.getPluginID(), Messages.OutageController_Started));

		}

	}

	/**
	 * Sends one heartbeat per scheduled run, retrying on exceptions.
	 */
	class OutageTimer extends TimerTask {
		OutageTimer() {
		}

		public void run() {
			// Only an exception leads to another attempt. A 200, 400, 404 or any other status ends
			// the run after at most one log entry. Each failed attempt is logged with its number i
			// and followed by a 2-minute pause, so three failures take about 6 minutes, inside the
			// 8-minute period.
			for (int i = 1; i <= 3; i++) {
				try {
					JsonObject obj = new JsonObject();
					// The body is a one-field JSON object, e.g. {"id":42}.
					obj.add("id", new JsonPrimitive(id)); //$NON-NLS-1$

					URL u = new URL(Constants.GET_BACKEND().concat("/fe2/surveillance")); //$NON-NLS-1$
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setRequestMethod("PUT"); //$NON-NLS-1$
					conn.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

					wr.write(obj.toString());
					wr.flush();

					switch (conn.getResponseCode()) {
					case 200:
						return;
					case 400:
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.OutageController_WrongCall));
						break;
					case 404:
						Activator.getDefault().getLog()
								.log(new Status(IStatus.ERROR, Activator.getPluginID(), NLS.bind(Messages.OutageController_IdNotFound, id)));
						break;

					}

					return;
				} catch (Exception e) {
					Activator.getDefault().getLog().log(
							new Status(IStatus.ERROR, Activator.getPluginID(), String.format(Messages.OutageController_Error, e.getClass().getCanonicalName(), i)));
					try {
						Thread.sleep(2 * 60 * 1000L); // 2min
					} catch (InterruptedException e1) {
					}
				}
			}
		}
	}

	/**
	 * Returns an empty list when no email is stored, when the status is not 200, or on a URL or
	 * I/O error. Only the 200 branch returns a filtered list.
	 */
	public List<SurveillancedProduct> getLstOfAllAvailableSurveillancedProducts() {
		List<SurveillancedProduct> lst = new ArrayList<>();
		String email = LicenceController.getInstance().getEmail();
		String pw = LicenceController.getInstance().getPw();

		if (email == null || email.isEmpty()) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, Activator.getPluginID(), Messages.OutageController_MissingFE2Licence));
			return lst;
		}
		try {
			// Email and password are URL-encoded as UTF-8, so characters such as & or spaces
			// cannot break the query string.
			final URL url = new URL(String.format("%s/fe2/surveillance?email=%s&pw=%s", Constants.GET_BACKEND(), URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(pw, "UTF-8")));
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");

			final StringBuffer buf = new StringBuffer();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String s;
			// Lines are joined without separators, which is enough for JSON parsing.
			while ((s = reader.readLine()) != null) {
				buf.append(s);
			}
			switch (conn.getResponseCode()) {
			case 200:
				// TypeToken keeps the generic element type, so Gson builds SurveillancedProduct
				// objects rather than maps.
				final Type collectionType = new TypeToken<List<SurveillancedProduct>>() {
				}.getType();
				final Gson gson = new Gson();
				lst = gson.fromJson(buf.toString(), collectionType);

				List<SurveillancedProduct> tmp = new ArrayList<>();
				// Only entries whose type is AM3 are kept; all others are left out of the result.
				for (SurveillancedProduct p : lst) {
					if (p.getType() == EProductType.AM3) {
						tmp.add(p);
					}
				}
				return tmp;
			case 400:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.OutageController_InvalidCall));
				break;
			case 404:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.OutageController_NotFound));
				break;
			}

		} catch (MalformedURLException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.OutageController_InvalidUrl, e));
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.OutageController_ServerUnavailable, e));
		}
		return lst;
	}

}
