/*
 * Defines a timer task that fetches weather through an OpenWeatherMap client for one fixed
 * location and country and hands each non-null result to WeatherController. The constructor can
 * first push the response cached in the preference store, so the controller has weather before the
 * first scheduled run.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.view.weather.clients.IWeatherClient;
import de.jaldavo.monitor.view.weather.clients.OwmClient;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.enums.ECountry;

import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WeatherTimerTask extends TimerTask{

	private final IWeatherClient client;
	private final String location;
	private final ECountry country;

	public WeatherTimerTask(final String location, final ECountry country, boolean loadJsonFromDisk) {
		client = new OwmClient();
		this.location = location;
		this.country = country;
		if (loadJsonFromDisk){
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherTimerTask_UsingChache)); //Message Meldung: Cached Daten werden benutzt
			final String json = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.run.owm.json");
			// A missing or empty cached response is skipped, leaving the controller's weather
			// unchanged.
			if (json != null && !json.equals("")){
			WeatherController.getInstance().setWeather(client.getWeatherFromJson(json));
			}
		}

	}
	@Override
	public void run() {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.weather", Messages.WeatherTimerTask_Update)); // Message Meldung: Wetter wird aktualisiert.
		final Weather weather = client.getWeatherForCity(location,  country);
		// A null result keeps whatever weather was set before instead of clearing it.
		if (weather != null){
			WeatherController.getInstance().setWeather(weather);
		}

	}


}
