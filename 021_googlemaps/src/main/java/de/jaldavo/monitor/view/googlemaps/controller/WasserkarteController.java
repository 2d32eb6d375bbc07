/*
 * Fetches water sources near a coordinate from a web service and returns them as a list. Range,
 * maximum item count and access token come from the plugin preferences; load reads them when
 * getInstance first creates the shared instance and can be called again to pick up changes.
 * Without a token no request is sent, and any failure during the request or parsing also yields an
 * empty list, so callers see an error only in the log.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.WasserkarteResult;
import de.jaldavo.monitor.view.googlemaps.data.WaterSource;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class WasserkarteController {

	
	private static WasserkarteController INSTANCE;
	
	/**
	 * These defaults are replaced by load; an unset integer preference reads as 0 from the
	 * preference store.
	 */
	private int range = 2;
	private int numItems = 5;
	private String token = "";
	
	private final java.lang.reflect.Type collectionType = new TypeToken<WasserkarteResult>(){}.getType();
	
	public static WasserkarteController getInstance(){
		if (INSTANCE == null){
			INSTANCE = new WasserkarteController();
			INSTANCE.load();
		}
		return INSTANCE;
	}
	
	/**
	 * True when the token read by load is non-empty after trimming, meaning getHydrants will send
	 * a request.
	 */
	public boolean hasToken(){
		
		return !this.token.isEmpty();
	}
	
	public List<WaterSource> getHydrants(double lat, double lng){
		ILog logger = Activator.getDefault().getLog();
		if (this.token.isEmpty()){
			return new ArrayList<WaterSource>();
		}
		logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.WasserkarteController_Loading));
		try {
			// Locale.US keeps a decimal point in %f, which prints six decimals: lat 48.137 becomes
			// 48.137000 rather than 48,137000 under a German locale; the base address can be
			// overridden with a system property.
			URL url = new URL(String.format(Locale.US, System.getProperty("de.jaldavo.monitor.wasserkarte.url", "https://api.wasserkarte.info/") + "1.0/getSurroundingWaterSources/?token=%s&source=alamosam&lat=%f&lng=%f&range=%d&numItems=%d",token,lat,lng,range, numItems));
			// the token is masked so it does not end up in the log
			logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", url.toString().replace(token, "***")));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Lines are joined without separators, which is harmless for JSON.
			StringBuffer buf = new StringBuffer();
			String s;
			while ((s = rd.readLine()) != null) {
				buf.append(s);
			}
			String json = buf.toString();
			logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", json));
			// initSourceTypes runs on the parsed result before its list is handed out.
			WasserkarteResult res = Helper.gson.fromJson(json, collectionType);
			res.initSourceTypes();
			rd.close();
			logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.WasserkarteController_NumberOfHydrants, res.getWaterSources().size())));
			return res.getWaterSources();
		} catch (Exception e) {
			logger.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.WasserkarteController_CouldNotLoadHydrants,e.getMessage(), e)));
			return new ArrayList<WaterSource>();
		}
	}
	
	/**
	 * Public so the preferences can be re-read after they change; the token is trimmed so that
	 * whitespace alone counts as no token.
	 */
	public void load(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		this.range = store.getInt("de.jaldavo.monitor.view.googlemaps.wasserkarte.distance");
		this.numItems = store.getInt("de.jaldavo.monitor.view.googlemaps.wasserkarte.max");
		this.token = store.getString("de.jaldavo.monitor.view.googlemaps.wasserkarte.token").trim();
	}
}
