package de.jaldavo.monitor.view.weather.data;

public class WeatherException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeatherException(String message) {
		super(message);
	}
}
