/*
 * Geocodes addresses and fetches routes from a REST maps service, sending the stored API key as
 * the Authorization header and parsing JSON replies with Gson. addressToCoordinates checks the
 * key, logs the request, and returns a cached Address when the same string was looked up before.
 * Otherwise it calls the geocode endpoint and caches the parsed result in a table capped at 1000
 * entries. getRoute builds a route URL from two coordinate pairs and hands it to a private
 * overload that performs the request. Failures reach callers as GeoCodingException, carrying the
 * HTTP status where the geocode path knows it.
 */
package de.jaldavo.monitor.geocoding;

import com.google.gson.Gson;

import de.jaldavo.monitor.geocoding.data.Address;
import de.jaldavo.monitor.geocoding.data.GeoRoute;
import de.jaldavo.monitor.utils.geocode.Activator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class GeoCodingAlamos extends AbstractGeoCoding {

	public static final Gson GSON = new Gson();

	/**
	 * Read once at class load, so setting the property later has no effect; the property value
	 * needs a trailing slash because rest/maps/ is appended directly.
	 */
	public static final String BASE_URL = System.getProperty("de.jaldavo.monitor.maps.url", "https://maps-service.example/") + "rest/maps/";
	
	/**
	 * Keys are the caller's raw strings, before trimming or encoding, and the provider is not part
	 * of the key. A repeat lookup with another engine therefore returns the first engine's result,
	 * and strings differing only in surrounding spaces are cached separately.
	 */
	public FixedHashtable<String, Address> cache = new FixedHashtable<>(1000);
	
	@Override
	public Address addressToCoordinates(String address, EGeocodeProvider provider) throws GeoCodingException {
		
		if(!hasApiKey()) throw new GeoCodingException(Messages.GeoCodingAlamos_NoApiKey);
		
		IStatus status = new Status(IStatus.INFO,
			"de.jaldavo.monitor.utils.geocode",
			NLS.bind(Messages.GeoCodingAlamos_CalculateCoordinates,address));
			Activator.getDefault().getLog().log(status);
		
		// Linear scan over the keys that has the effect of a containsKey check followed by get.
		Enumeration<String> keys = cache.keys();
		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			if(address.equals(key)){
				return cache.get(address);
			}
		}
		
		Address result = new Address();
		
		try {
			StringBuffer buf = new StringBuffer(BASE_URL);
			buf.append("geocode?address=");
			buf.append(urlEncoding(address));
			buf.append("&engine="+provider.name());

			URL url = new URL(buf.toString());
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", staticMapsApiKey);
			connection.setRequestProperty("Accept", "application/json");
			connection.setUseCaches(false);
			connection.setDoInput(true);

			BufferedReader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			} catch (Exception e) {
				// getInputStream throws for error statuses. The response code then chooses between
				// the forbidden-key message and a generic URL error; both exceptions carry that
				// code.
				if(connection.getResponseCode()==HttpURLConnection.HTTP_FORBIDDEN){
					// the key itself is not written to the log
					status = new Status(IStatus.ERROR,"de.jaldavo.monitor.utils.geocode",
							NLS.bind(Messages.GeoCodingAlamos_WrongApiCode,"***"));
					StatusManager.getManager().handle(status,StatusManager.LOG);
					throw new GeoCodingException(connection.getResponseCode());
				}
				status = new Status(IStatus.ERROR,
						"de.jaldavo.monitor.utils.geocode", 
						Messages.GeoCodingAlamos_ErrorInUrl + e.getMessage());
						StatusManager.getManager().handle(status,StatusManager.LOG);
				throw new GeoCodingException(connection.getResponseCode());
			}
			buf = new StringBuffer();
			for (;;) {
				final String s = reader.readLine();
				if (s == null){
					break;
				}
				buf.append(s);
			}
			
			final String returnMessage = buf.toString();

			reader.close();
			
			// Gson maps the whole body onto Address. An empty body yields null, and Hashtable
			// rejects a null value, so that case ends in the generic catch below.
			result = GSON.fromJson(returnMessage, Address.class);
			cache.put(address, result);
			
		} catch(GeoCodingException e){
			// Rethrown unchanged so the status-bearing exceptions above are not rewrapped by the
			// generic handler.
			throw e;
		} catch (Exception e) {
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.geocode",
							Messages.GeoCodingAlamos_CouldNotGeoCode,
							e));
			throw new GeoCodingException(Messages.GeoCodingAlamos_NoCoordinates, e);
		}
		return result;
	}
	
	/**
	 * Trims, form-encodes as UTF-8, then turns the plus signs that stand for spaces into %20; for
	 * example " Main St 5 " becomes Main%20St%205. A literal plus was already encoded to %2B, so
	 * it is not affected.
	 */
	private String urlEncoding(String toEncode){
		try {
			return URLEncoder.encode(toEncode.trim(), "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			return toEncode;
		}
	}

	@Override
	public GeoRoute getRoute(final Address start, final Address end, EGeocodeProvider provider)
			throws GeoCodingException {
		StringBuffer buf = new StringBuffer(BASE_URL);
		buf.append("route?engine="+provider.name());
		// Locale.US forces a dot as the decimal separator, and %f prints six decimals; for example
		// 48.1 becomes 48.100000.
		buf.append(String.format(Locale.US,"&latStart=%f&lngStart=%f", start.getLatitude(), start.getLongitude()));
		buf.append(String.format(Locale.US,"&latEnd=%f", end.getLatitude()));
		buf.append(String.format(Locale.US,"&lngEnd=%f", end.getLongitude()));
		
		return getRoute(buf.toString());
	}

	private GeoRoute getRoute(final String urlString) throws GeoCodingException {
		
		try {
			
			// Inside the try, so even the missing-key error is wrapped by the catch below. Every
			// failure on the route path arrives wrapped, with no response code set.
			if(!hasApiKey()) throw new GeoCodingException(Messages.GeoCodingAlamos_NoApiKey);
			
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", staticMapsApiKey);
			connection.setRequestProperty("Accept", "application/json");
			connection.setUseCaches(false);
			connection.setDoInput(true);

			final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer();
			for (;;) {
				final String s = reader.readLine();
				if (s == null){
					break;
				}
				buf.append(s);
			}
			final String returnMessage = buf.toString();

			reader.close();

			final GeoRoute data = GSON.fromJson(returnMessage, GeoRoute.class);

			return data;
		} catch (Exception e) {
			throw new GeoCodingException(e);
		}
		
	}
}
