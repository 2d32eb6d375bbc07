/*
 * Switches a network power socket on when an alarm or pre-alarm begins and off when alarm data is
 * absent, by sending an HTTP or HTTPS GET to the device's jsonswitch endpoint. getInstance creates
 * the single instance lazily, loads its settings from the plug-in preference store through load,
 * and prepares the socket factory and host verifier used for HTTPS connections to the device.
 * handleAlarm decides under a lock whether the alarm state changed, releases the lock, and then
 * calls turnOnOrOff. turnOnOrOff sends the request with Basic authentication and logs the error
 * code the device reports. A blank device address makes handleAlarm do nothing.
 */
package de.jaldavo.monitor.utils.energy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.firemergency.AlarmData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class AllNetController {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static AllNetController INSTANCE;
	
	/**
	 * Host of the device, inserted unchanged into the request URL; when it is null or blank,
	 * handleAlarm returns at once.
	 */
	private String ip;

	/**
	 * Joined as "username:password" and Base64-encoded into the Authorization header of every
	 * request.
	 */
	private String username;
	private String password;
	
	/**
	 * Selects the "https" scheme in turnOnOrOff; only then are the device socket factory and
	 * verifier applied to the connection.
	 */
	private boolean useHTTPS = false;

	/**
	 * These flags only decide whether a command is sent; handleAlarm updates isAlarmRunning
	 * whatever they hold.
	 */
	private boolean turnOnIfAlarm = true;
	private boolean turnOffAfterAlarm = true;

	/**
	 * Makes the read and update of isAlarmRunning in handleAlarm one step; the network call runs
	 * after the lock is released.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * True from the first ALARM or PREALARM until the next call without alarm data; while it is
	 * true, further alarms send no repeated switch-on.
	 */
	private boolean isAlarmRunning = false;

	private static SSLSocketFactory deviceSocketFactory;
	private static HostnameVerifier deviceHostnameVerifier;

	/**
	 * load runs only when the instance is created, so later preference changes take effect only
	 * through another load call.
	 */
	public static AllNetController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AllNetController();
			INSTANCE.load();

			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
				@Override
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) { }
				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) { }
			}
			};

			// Create the all-trusting trust manager for the device connection only
			try {
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, new SecureRandom());
				deviceSocketFactory = sc.getSocketFactory();
				
				HostnameVerifier allHostsValid = new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				};

				// Keep the all-trusting host verifier for the device connection only
				deviceHostnameVerifier = allHostsValid;
			} catch (Exception e) { }
		}
		return INSTANCE;
	}

	/**
	 * Missing keys give the store's defaults (an empty string or false), and an empty address
	 * leaves handleAlarm inactive.
	 */
	public void load() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		ip = store.getString("de.jaldavo.monitor.utils.energy.allnet.ip");

		username = store.getString("de.jaldavo.monitor.utils.energy.allnet.user");
		password = store.getString("de.jaldavo.monitor.utils.energy.allnet.password");

		turnOnIfAlarm = store.getBoolean("de.jaldavo.monitor.utils.energy.allnet.alarm.on");
		turnOffAfterAlarm = store.getBoolean("de.jaldavo.monitor.utils.energy.allnet.alarm.off");
		
		useHTTPS = store.getBoolean("de.jaldavo.monitor.utils.energy.allnet.alarm.https");
	}

	/**
	 * Example: PREALARM, then ALARM, then null. The first call sets isAlarmRunning and turnOn. The
	 * second returns early because the flag is already set. The third clears the flag and sets
	 * turnOff.
	 */
	public void handleAlarm(AlarmData ad) {
		boolean turnOn = false;
		boolean turnOff = false;

		// Checked before the lock is taken, so with no address configured the alarm state is never
		// tracked.
		if (ip == null || ip.trim().isEmpty()) {
			return;
		}

		lock.lock();

		// Both null branches do the same thing, so the off command is requested on every call
		// without alarm data, not only at the end of an alarm.
		if (ad == null && isAlarmRunning) {
			// von Alarm wieder auf Kein Alarm
			isAlarmRunning = false;
			turnOff = true;
			// lock and unlock are used without try/finally, so every branch must unlock itself;
			// any new return path has to unlock as well.
			lock.unlock();
		} else if (ad == null) {
			// von Kein Alarm auf Kein Alarm => trotzdem ausschalten
			isAlarmRunning = false;
			turnOff = true;
			lock.unlock();
		} else {
			// ALARM and PREALARM are handled alike; any other type leaves the state unchanged and
			// returns without logging or switching.
			switch(ad.getAlarmType()) {
			case ALARM:
			case PREALARM:
				if (isAlarmRunning) {
					lock.unlock();
					return;
				}
				isAlarmRunning = true;
				turnOn = true;
				lock.unlock();
				break;
			default:
				lock.unlock();
				return;
			}
		}

		// Logs the decision before the preference flags are applied, so the log shows a requested
		// change even when the command is suppressed.
		ILog logger = Activator.getDefault().getLog();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", NLS.bind(Messages.AllNetController_State, turnOn, turnOff)));

		// turnOn and turnOff are never both true, because each branch above sets at most one of
		// them.
		if (turnOn && turnOnIfAlarm) {
			turnOnOrOff(true);
		} else if (turnOff && turnOffAfterAlarm) {
			turnOnOrOff(false);
		}
	}

	public void turnOnOrOff(boolean turnOn) {
		ILog logger = Activator.getDefault().getLog();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_TurnOnAllNet + (turnOn ? Messages.AllNetController_On : Messages.AllNetController_Off)));

		try {
			// http://ip-9800-switch/xml/jsonswitch.php?id=1&set=1
			URL url = new URL(String.format("http%s://%s/xml/jsonswitch.php?id=1&set=%d", useHTTPS ? "s" : "", ip, turnOn ? 1 : 0));

			String encoding = Base64.getEncoder().encodeToString((username + ":" + password).getBytes("UTF-8"));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// If the SSL setup in getInstance failed, deviceSocketFactory stays null and the
			// connection keeps the JVM defaults.
			if (conn instanceof HttpsURLConnection && deviceSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(deviceSocketFactory);
				((HttpsURLConnection) conn).setHostnameVerifier(deviceHostnameVerifier);
			}
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", "Basic " + encoding);
			// Only the first line of the reply is read, so the JSON must arrive on one line. For
			// HTTP error statuses, getInputStream throws, and the catch below logs that.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String json = rd.readLine();
			rd.close();

			// Only status 200 is parsed; any other code that reaches this switch produces no log
			// entry.
			switch (conn.getResponseCode()) {
			case 200:
				// The reply must have the form {"result": {"error": n, "status": s}}; a missing
				// field or non-JSON text throws and is logged by the catch.
				JsonObject o = new JsonParser().parse(json).getAsJsonObject();
				JsonObject result = o.get("result").getAsJsonObject();	

				// error code reported by the device
				int error = result.get("error").getAsInt();
				// Error 0 logs the reported status as success, each listed code logs its own
				// message with the number appended, and unlisted codes are ignored.
				switch (error) {
				case 0:
					logger.log(new Status(IStatus.OK, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_OK + result.get("status").getAsInt()));
					break;
				case 777000:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_0 + error));
					break;
				case 777001:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_1 + error));
					break;
				case 777002:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_2 + error));
					break;
				case 777003:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_3 + error));
					break;
				case 777004:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_4 + error));
					break;
				case 777005:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_5 + error));
					break;
				case 777006:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_6 + error));
					break;
				case 777007:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_7 + error));
					break;
				case 777008:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_8 + error));
					break;
				case 777009:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_9 + error));
					break;
				case 777010:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_10 + error));
					break;
				case 777011:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_11 + error));
					break;
				case 777012:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_12 + error));
					break;
				case 777013:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_13 + error));
					break;
				case 777014:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_14 + error));
					break;
				case 777015:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_15 + error));
					break;
				case 777999:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_999 + error));
					break;
				case 777998:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_998 + error));
					break;
				case 777997:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_997 + error));
					break;
				case 777996:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_996 + error));
					break;
				case 777995:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_995 + error));
					break;
				case 777994:
					logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_994 + error));
					break;
				default:
					break;
				}
				break;
			}
		} catch (Exception e) {
			// Every failure is logged here and nothing is rethrown, so the calling alarm handling
			// continues. This covers a bad URL, a network or authentication error, and an
			// unexpected JSON shape.
			logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.AllNetController_NoConnection, e));
		}
	}

}
