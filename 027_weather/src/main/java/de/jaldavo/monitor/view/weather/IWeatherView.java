/*
 * Declares what a weather display must support: showing weather or a DWD warning, clearing the
 * warning, toggling between the two, and setWaldbrand with alarm data and an int array.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;

public interface IWeatherView {
	
	public void setWeatherWarning(WeatherWarningDWD warning);
	
	public void setWeather(Weather weather);
	
	public void clearWeatherWarning();
	
	public void switchBetweenWarningAndWeather();
	
	public void setWaldbrand(AlarmData alarm, int[] waldgefahr);

}
