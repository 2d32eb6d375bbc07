/*
 * Eclipse view that opens the Windy page in an embedded browser, centered on the latitude and
 * longitude stored in the maps plug-in preferences. The URL is built once, when the control is
 * created, and is not rebuilt later.
 */
package de.jaldavo.monitor.view.weather.views;

import de.jaldavo.monitor.view.utils.WebUtil;

import java.util.Locale;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class WindyView extends ViewPart {

	private Composite parent;
	private Browser browser;

	@Override
	public void createPartControl(Composite par) {
		parent = par;
		parent.setLayout(new FillLayout());

		browser = WebUtil.getBrowser(parent);

		IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
		double lat = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lat"); //$NON-NLS-1$
		double lng = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lng"); //$NON-NLS-1$

		// The system property can replace the base address; Locale.US keeps dots in the numbers,
		// so 52.5 and 13.4 give ?52.500000,13.400000 after the base.
		final String url = String.format(Locale.US, "%s?%f,%f", System.getProperty("de.jaldavo.monitor.view.weather.windy.url", "https://www.windy.com/"), lat, lng); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		browser.setUrl(url);
	}

	@Override
	public void setFocus() {
		// Passes keyboard focus to the browser whenever the view is activated.
		browser.setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
