/*
 * Holds the account credentials used for backend requests and checks them against the licence
 * endpoint. getInstance builds the single instance and loads email and password from the plugin's
 * instance-scope preferences. isLoginValid replaces them in memory only when the server accepts
 * the login, and OutageController reads them through the getters. A helper builds a sorted,
 * semicolon-terminated string of hardware addresses from the local network adapters.
 */
package de.jaldavo.monitor.alarmcontributor.licence;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.view.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class LicenceController {

	private String email;
	private String pw;

	public static LicenceController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LicenceController();
			// init runs only when the instance is first created, so later preference changes are
			// not picked up unless init is called again.
			INSTANCE.init();
		}
		return INSTANCE;
	}

	public void init() {
		IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, Activator.getPluginID());
		email = pref.getString("de.jaldavo.monitor.fe2.email");
		pw = pref.getString("de.jaldavo.monitor.fe2.pw");
	}

	/**
	 * The result is the same across calls because the addresses are sorted. Two adapters give
	 * "0A:..:01;1B:..:02;" with a trailing semicolon, and no qualifying adapter gives an empty
	 * string.
	 */
	public String getSortedListOfNetworkAdapters() throws SocketException {
		StringBuilder strBuilder = new StringBuilder();
		List<String> macList = new ArrayList<String>();
		Pattern excludePattern = Pattern.compile("loopback|virtual|vpn|bluetooth");
		Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();

		for (NetworkInterface netint : Collections.list(nets)) {
			byte[] tempArr = netint.getHardwareAddress();
			// Adapters without a hardware address return null and are skipped.
			if (tempArr != null) {
				String mac = getHexString(tempArr);
				String adapterName = netint.getDisplayName();

				// Exclude loopback, virtual, VPN and Bluetooth adapters
				Matcher nameMatcher = excludePattern.matcher(adapterName.toLowerCase());
				// The name is lowercased first, so the exclusion pattern matches regardless of
				// case. A length over 10 needs at least four bytes (four bytes format to 11
				// characters), so shorter addresses are dropped.
				if (!nameMatcher.find() && !mac.equals("00:00:00:00:00:00:00:E0") && mac.length() > 10) {
					macList.add(mac);
				}
			}
		}

		Collections.sort(macList);

		for (String temp : macList) {
			strBuilder.append(temp);
			strBuilder.append(";");
		}

		return strBuilder.toString();
	}

	/**
	 * Both values are trimmed for the request, but on a 200 the untrimmed arguments are stored.
	 * Any other status or exception returns false and leaves the stored credentials unchanged.
	 */
	public boolean isLoginValid(String email, String password) {
		try {
			final URL url = new URL(String.format("%s/fe2/licence?email=%s&pw=%s", Constants.GET_BACKEND(), URLEncoder.encode(email.trim(), "UTF-8"), URLEncoder.encode(password.trim(), "UTF-8")));
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");

			final StringBuffer buf = new StringBuffer();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String s;
			while ((s = reader.readLine()) != null) {
				buf.append(s);
			}
			switch (conn.getResponseCode()) {
			case 200:
				this.email = email;
				this.pw = password;
				return true;
			case 400:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.LicenceController_InvalidCall));
				break;
			case 404:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.LicenceController_EmailInvalid));
				break;
			case 401:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.LicenceController_LicenceNotValidAnymore));
				break;

			}

		} catch (MalformedURLException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.LicenceController_ErrorLoadingLicence, e));
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.LicenceController_NoAccessToServer, e));
		}
		return false;
	}

	private static LicenceController INSTANCE;

	public String getEmail() {
		return email;
	}

	public String getPw() {
		return pw;
	}

	/**
	 * Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero. Byte
	 * 0x0A gives 266, "10a", "0A"; byte -1 masks to 255, giving 511, "1ff", "FF".
	 */
	private String getHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1).toUpperCase());
		}
		return sb.toString();
	}
}
