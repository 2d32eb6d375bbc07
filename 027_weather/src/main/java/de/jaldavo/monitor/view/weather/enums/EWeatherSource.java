/*
 * Two weather data providers, identified only by these constant names.
 */
package de.jaldavo.monitor.view.weather.enums;

public enum EWeatherSource {

	WORLDWEATHERONLINE, OPENWEATHERMAP;
}
