/*
 * Eclipse view that fills its parent with a WaldbrandPainter and registers with the
 * WeatherController singleton from creation until dispose. Of the weather callbacks it gets, only
 * setWaldbrand has an effect: it passes the int array to the painter, and all other callbacks are
 * empty.
 */
package de.jaldavo.monitor.view.weather.waldbrand;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.weather.IWeatherView;
import de.jaldavo.monitor.view.weather.WeatherController;
import de.jaldavo.monitor.view.weather.data.Weather;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class WaldbrandViewPart extends ViewPart implements IWeatherView {


	private WaldbrandPainter painter;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		painter = new WaldbrandPainter(parent, SWT.NULL);


		// Registering after the painter exists means a setWaldbrand call from the controller never
		// finds painter null.
		WeatherController.getInstance().registerView(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		WeatherController.getInstance().unregisterView(this);
	}


	@Override
	public void clearWeatherWarning() {}

	@Override
	public void setWeatherWarning(WeatherWarningDWD ww) {}

	@Override
	public void setWaldbrand(AlarmData ad, int[] waldbrand) {
		// A null AlarmData passes this check, so its values are painted; only a non-null alarm of
		// another type is dropped.
		if(ad != null && ad.getAlarmType() != EAlarmType.WALDBRAND)
			return;
		painter.setValues(waldbrand);
	}

	@Override
	public void setWeather(Weather weather) {}

	@Override
	public void switchBetweenWarningAndWeather() {}
	
	@Override
	public void setFocus() {
		painter.setFocus();
	}
}
