/*
 * Eclipse view that shows weather and DWD weather warnings in a WeatherComposite and receives
 * updates from WeatherController, registering with it on creation and unregistering on dispose.
 * Whether a warning is currently held decides how a new weather result reaches the composite. Each
 * update also retitles the tab with the configured source and, except when a warning is cleared,
 * the current time in hours and minutes.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class WeatherView extends ViewPart implements IWeatherView {



	private WeatherComposite weatherComp;
	/**
	 * Holds the last warning passed in, or null after clearWeatherWarning; it is read and written
	 * only through the synchronized helpers below.
	 */
	private WeatherWarningDWD warning;
    private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");	//$NON-NLS-1$

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(final Composite parent) {
		 weatherComp = new WeatherComposite(parent, SWT.NONE );
		 // Registers only after the composite exists, so controller callbacks do not find
		 // weatherComp unset.
		 WeatherController.getInstance().registerView(this);
	}


	private synchronized void setWeatherWarningForInternalUse(final WeatherWarningDWD weatherWarning){
		warning = weatherWarning;
	}

	private synchronized boolean hasWeatherWarning(){
		if (warning != null){
			return true;
		}
		return false;
	}
	@Override
	public void setWeather(final Weather weather) {

		// A source other than the two known values leaves the tab title as it was; otherwise it
		// reads, for example, "Wetter - 14:05 powered by openweathermap.com".
		final String source = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.source");
		if (source.equals("worldweatheronline")){
		setPartName(NLS.bind("Wetter - {0} powered by worldweatheronline.com", formatter.format(new Date())));
		}
		if (source.equals("openweathermap")){
			setPartName(NLS.bind("Wetter - {0} powered by openweathermap.com", formatter.format(new Date())));
		}

		// While a warning is held, the new weather is handed over with setWeather instead of
		// showWeather.
		if (hasWeatherWarning()){
			weatherComp.setWeather(weather);
		} else {
			weatherComp.showWeather(weather);
		}

	}


	@Override
	public void setWeatherWarning(final WeatherWarningDWD warning) {
		setWeatherWarningForInternalUse(warning);

		weatherComp.showWeatherWarning(warning);
		final String source = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.source");
		if (source.equals("worldweatheronline")){
		setPartName(NLS.bind("Wetter - {0} powered by worldweatheronline.com", formatter.format(new Date())));
		}
		if (source.equals("openweathermap")){
			setPartName(NLS.bind("Wetter - {0} powered by openweathermap.com", formatter.format(new Date())));
		}
	}


	@Override
	public void setWaldbrand(final AlarmData ad, final int[] waldbrandValues) {
		// do nothing
	}


	@Override
	public void clearWeatherWarning() {
		setWeatherWarningForInternalUse(null);

		weatherComp.clearWeatherWarning();
		final String source = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.source");
		if (source.equals("worldweatheronline")){
		// After clearing, the title drops the update time.
		setPartName("Wetter - powered by worldweatheronline.com");
		}
		if (source.equals("openweathermap")){
			setPartName("Wetter - powered by openweathermap.com");
		}
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregisters so the controller stops calling a disposed view.
		WeatherController.getInstance().unregisterView(this);
	}

	@Override
	public void switchBetweenWarningAndWeather() {
		weatherComp.switchBetweenWarningAndWeather();

	}








}
