package de.jaldavo.monitor.view.weather.clients;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.Messages;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.enums.ECountry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Current weather from OpenWeatherMap. The last answer is kept in the preferences
 * (de.jaldavo.monitor.view.weather.run.owm.json/.last), so that a restart within the hour uses it.
 */
public class OwmClient implements IWeatherClient {

	/** Address of the current weather API; the system property points it elsewhere. */
	private static final String ADDRESS = System.getProperty("de.jaldavo.monitor.view.weather.owm.url", //$NON-NLS-1$
			"https://api.openweathermap.org/data/2.5/weather"); //$NON-NLS-1$
	private static final String APPID = System.getProperty("de.jaldavo.monitor.view.weather.owm.appid", ""); //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public Weather getWeatherForCity(String city, ECountry country) {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, Messages.WeatherTimerTask_UsingOpenWeatherMap));
		String json;
		try {
			String query = URLEncoder.encode(city + "," + country.getCountryCode(), StandardCharsets.UTF_8); //$NON-NLS-1$
			URL url = new URL(ADDRESS + "?q=" + query + "&units=metric&lang=de&appid=" + APPID); //$NON-NLS-1$ //$NON-NLS-2$
			try (InputStream in = url.openStream()) {
				json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (FileNotFoundException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, NLS.bind(Messages.WeatherTimerTask_CouldNotFindCity, city), e));
			return null;
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.WeatherTimerTask_CouldNotStartConnection, e));
			return null;
		}
		Weather weather = getWeatherFromJson(json);
		if (weather != null) {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.run.owm.json", json); //$NON-NLS-1$
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.run.owm.last", System.currentTimeMillis()); //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, Messages.WeatherTimerTask_Updated));
		}
		return weather;
	}

	@Override
	public Weather getWeatherFromJson(String json) {
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			JsonObject main = o.getAsJsonObject("main"); //$NON-NLS-1$
			JsonObject wind = o.getAsJsonObject("wind"); //$NON-NLS-1$
			double precipitation = 0;
			for (String kind : new String[] { "rain", "snow" }) { //$NON-NLS-1$ //$NON-NLS-2$
				if (o.has(kind) && o.getAsJsonObject(kind).has("1h")) //$NON-NLS-1$
					precipitation += o.getAsJsonObject(kind).get("1h").getAsDouble(); //$NON-NLS-1$
			}
			int id = o.getAsJsonArray("weather").get(0).getAsJsonObject().get("id").getAsInt(); //$NON-NLS-1$ //$NON-NLS-2$
			return new Weather(o.get("name").getAsString(), toWeatherCode(id), //$NON-NLS-1$
					round(main.get("temp").getAsDouble()), round(main.get("temp_min").getAsDouble()), //$NON-NLS-1$ //$NON-NLS-2$
					round(main.get("temp_max").getAsDouble()), round(main.get("humidity").getAsDouble()), //$NON-NLS-1$ //$NON-NLS-2$
					String.valueOf(precipitation), round(wind.get("speed").getAsDouble() * 3.6), //$NON-NLS-1$
					wind.has("deg") ? wind.get("deg").getAsDouble() : 0); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (RuntimeException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.OwmClient_CouldNotUpdateWeather, e));
			return null;
		}
	}

	private static String round(double d) {
		return String.valueOf(Math.round(d));
	}

	/** Maps the OpenWeatherMap condition id onto the weather codes of files/weatherCodes*.csv. */
	static String toWeatherCode(int id) {
		if (id >= 200 && id < 300) return "200"; // Gewitter //$NON-NLS-1$
		if (id >= 300 && id < 400) return "266"; // Niesel //$NON-NLS-1$
		if (id == 500) return "296"; //$NON-NLS-1$
		if (id == 501) return "302"; //$NON-NLS-1$
		if (id == 511) return "311"; //$NON-NLS-1$
		if (id >= 500 && id < 520) return "308"; //$NON-NLS-1$
		if (id >= 520 && id < 600) return "353"; //$NON-NLS-1$
		if (id == 600) return "326"; //$NON-NLS-1$
		if (id == 602) return "338"; //$NON-NLS-1$
		if (id >= 611 && id < 620) return "317"; //$NON-NLS-1$
		if (id >= 600 && id < 700) return "332"; //$NON-NLS-1$
		if (id == 701) return "143"; //$NON-NLS-1$
		if (id >= 700 && id < 800) return "248"; //$NON-NLS-1$
		if (id == 801 || id == 802) return "116"; //$NON-NLS-1$
		if (id == 803) return "119"; //$NON-NLS-1$
		if (id == 804) return "122"; //$NON-NLS-1$
		return "113"; //$NON-NLS-1$
	}
}
