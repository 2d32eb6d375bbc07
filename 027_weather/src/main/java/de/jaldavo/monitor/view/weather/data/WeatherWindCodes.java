/*
 * Maps weather condition codes to icon file names loaded once from a CSV, and picks the day or
 * night icon by the current wall-clock time in Berlin. It also maps warning types and compass
 * directions to icon paths. getInstance lazily creates one shared instance. The constructor reads
 * the icon-style preference and the matching CSV, so that style stays fixed for the instance.
 * Later lookups only read the map and the two time bounds.
 */
package de.jaldavo.monitor.view.weather.data;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.Messages;
import de.jaldavo.monitor.view.weather.WarningsPriorityController;
import de.jaldavo.monitor.view.weather.enums.EWarningType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class WeatherWindCodes {

	private static WeatherWindCodes INSTANCE;
	/**
	 * The key is the first CSV column. The value holds the day icon at index 0 and the night icon
	 * at index 1, each with ".png" appended. A repeated code overwrites the earlier entry.
	 */
	private final Map<String, String[]> codesMap;
	private EIconStyle style = EIconStyle.MODERN;
	/**
	 * Only the hour and minute of cStart and cEnd are compared by isAfter/isBefore, so their date
	 * part never matters.
	 */
	private final Calendar cStart = Calendar.getInstance();
	private final Calendar cEnd = Calendar.getInstance();

	public static WeatherWindCodes getInstance() {
		if(INSTANCE == null) INSTANCE = new WeatherWindCodes();
		return INSTANCE;
	}

	enum EIconStyle {
		MODERN, SIMPLE
	}

	public WeatherWindCodes() {
		super();
		codesMap =  new HashMap<>();

		// Day icons are used between 05:00 and 20:00
		cStart.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		cStart.set(Calendar.HOUR_OF_DAY, 5); cStart.set(Calendar.MINUTE, 0);
		cEnd.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		cEnd.set(Calendar.HOUR_OF_DAY, 20); cEnd.set(Calendar.MINUTE, 0);
		
		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.icons");
		// A preference value ending in "simple" selects the SIMPLE file; any other value gives
		// MODERN.
		if(tmp.endsWith("simple")) {
			style = EIconStyle.SIMPLE;
		} else {
			style = EIconStyle.MODERN;
		}
		try {
			URL url = new URL("platform:/plugin/de.jaldavo.monitor.view.weather/files/" + (style==EIconStyle.SIMPLE?"weatherCodes.csv":"weatherCodesModern.csv"));
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "Cp1252"));
			// Each line: code;...;day icon;night icon
			String s;
			while((s = reader.readLine())!=null) {
				String[] arr = s.split(";");
				// A line with fewer than four fields throws here, which ends the load in the catch
				// below; entries read before it stay in the map.
				codesMap.put(arr[0], new String[] {arr[2].concat(".png"),arr[3].concat(".png")});
			}
			reader.close();
		} catch (Exception e) {
			// Errors are only logged, so the map may be empty or partial, and getImagePathWeather
			// then throws WeatherException for codes it lacks.
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.weather", Messages.WeatherCodes_ErrorImportingWeatherCode, e));
		}
	}

	public String getImagePathWeather(String code) throws WeatherException {
		if(codesMap.containsKey(code)) {
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
			// Both bounds are inclusive: at 05:00 and at 20:00 the day icon is returned; at 04:59
			// and 20:01 the night icon is returned.
			if(isAfter(now, cStart) && isBefore(now, cEnd)){
				return codesMap.get(code)[0];
			}
			return codesMap.get(code)[1];
		}
		else throw new WeatherException(NLS.bind(Messages.WeatherCodes_CodeNotFound, code));
	}

	public String getImagePathWeatherWarning(EWarningType... types) {
		EWarningType t = WarningsPriorityController.getInstance().order(types);
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.weather", NLS.bind("Warnung: {0}", t)));
		switch(t) {
		case WIND: return "/icons/weather/Wind.png";
		// RAIN, SNOW and THUNDERSTORM reuse the day icons of CSV codes 308, 230 and 200. If that
		// code was not loaded, get returns null and indexing it throws.
		case RAIN: return NLS.bind("/icons/weather/{0}",codesMap.get("308")[0]);
		case ICE: return "/icons/weather/gl\u00e4tte.png";
		case SNOW: return NLS.bind("/icons/weather/{0}",codesMap.get("230")[0]);
		case FOG: return "/icons/weather/nebel.png";
		case THUNDERSTORM: return NLS.bind("/icons/weather/{0}",codesMap.get("200")[0]);
		case FREEZE: return "/icons/weather/frost-Neu.png";
		case HEAT: return "/icons/weather/hitze-Neu.png";
		default: return codesMap.get("200")[0];
		}
	}

	public String getImagePathWind(String w) throws WeatherException {
		// Replacing "E" with "O" lets English abbreviations match the German cases, e.g. "ENE"
		// becomes "ONO" and gets icon 5.
		w = w.replaceAll("E", "O");
		String p = "";
		switch (w) {
		case "N": p = "wind-disc1-trans-1.png"; break;
		case "O": p = "wind-disc1-trans-2.png"; break;
		case "S": p = "wind-disc1-trans-3.png"; break;
		case "W": p = "wind-disc1-trans-4.png"; break;
		// Nordosten
		case "NO":
		case "NNO":
		case "NON":
		case "NOO":
		case "ONO": p = "wind-disc1-trans-5.png"; break;
		// Nordwesten
		case "NW":
		case "NWN":
		case "NWW":
		case "WNW":
		case "NNW": p = "wind-disc1-trans-8.png"; break;
		// Suedosten
		case "SO":
		case "SOO":
		case "SOS":
		case "OSO": 
		case "SSO": p = "wind-disc1-trans-6.png";break;
		// Suedwesten
		case "SW":
		case "WSW":
		case "SSW":
		case "SWW":
		case "SWS": p = "wind-disc1-trans-7.png";break;
		default: break;
		}
		// Any direction not listed, such as "X" or lowercase "n", leaves p empty and throws.
		if(p.equals("")) {
			throw new WeatherException(NLS.bind(Messages.WeatherWindCodes_NoWindIcon, w));
		}
		if(ThemeManager.THEME == ETheme.DARK) {
			// In the dark theme, for example "wind-disc1-trans-3.png" becomes
			// "wind-disc1-trans-dark-3.png".
			p = p.replaceAll("trans", "trans-dark");
		}
		return p;
	}

	/**
	 * Compares the hour first, then the minute; seconds are ignored, and an equal time counts as
	 * before.
	 */
	private static boolean isBefore(Calendar a, Calendar b) {
		if(a.get(Calendar.HOUR_OF_DAY) < b.get(Calendar.HOUR_OF_DAY)) return true;
		else if(a.get(Calendar.HOUR_OF_DAY) > b.get(Calendar.HOUR_OF_DAY)) return false;
		else if(a.get(Calendar.MINUTE) <= b.get(Calendar.MINUTE)) return true;
		return false;
	}

	/**
	 * Mirrors isBefore; an equal hour and minute counts as after.
	 */
	private static boolean isAfter(Calendar a, Calendar b) {
		if(a.get(Calendar.HOUR_OF_DAY) > b.get(Calendar.HOUR_OF_DAY)) return true;
		else if(a.get(Calendar.HOUR_OF_DAY) < b.get(Calendar.HOUR_OF_DAY)) return false;
		else if(a.get(Calendar.MINUTE) >= b.get(Calendar.MINUTE)) return true;
		return false;
	}
	
	

}
