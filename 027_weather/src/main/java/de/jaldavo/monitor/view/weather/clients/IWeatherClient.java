package de.jaldavo.monitor.view.weather.clients;

import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.enums.ECountry;

/**
 * Source of the current weather.
 */
public interface IWeatherClient {

	/** Fetches the current weather of the city, null if it could not be loaded. */
	public Weather getWeatherForCity(String city, ECountry country);

	/** Parses a stored answer of the weather service. */
	public Weather getWeatherFromJson(String json);
}
