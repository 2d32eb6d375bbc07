package de.jaldavo.monitor.view.weather.data;

import org.eclipse.osgi.util.NLS;

/**
 * Current weather of a location, as shown by the weather views.
 */
public class Weather {

	private static final String[] DIRECTIONS = { "N", "NNO", "NO", "ONO", "O", "OSO", "SO", "SSO", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final String location;
	private final String code;
	private final String temperature;
	private final String temperatureMin;
	private final String temperatureMax;
	private final String humidity;
	private final String precipitation;
	private final String windSpeed;
	private final double windDegree;

	public Weather(String location, String code, String temperature, String temperatureMin, String temperatureMax,
			String humidity, String precipitation, String windSpeed, double windDegree) {
		this.location = location;
		this.code = code;
		this.temperature = temperature;
		this.temperatureMin = temperatureMin;
		this.temperatureMax = temperatureMax;
		this.humidity = humidity;
		this.precipitation = precipitation;
		this.windSpeed = windSpeed;
		this.windDegree = windDegree;
	}

	public String getLocation() {
		return location;
	}

	public String getCode() {
		return code;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getTemperatureMin() {
		return temperatureMin;
	}

	public String getTemperatureMax() {
		return temperatureMax;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	/** Wind direction as German compass point, e.g. "NO". */
	public String getWindDirectionAsString() {
		return DIRECTIONS[(int) Math.round(((windDegree % 360 + 360) % 360) / 22.5) % 16];
	}

	@Override
	public String toString() {
		return NLS.bind("{0}: {1} \u00b0C, Code {2}, Wind {3} {4} km/h", //$NON-NLS-1$
				new Object[] { location, temperature, code, getWindDirectionAsString(), windSpeed });
	}
}
