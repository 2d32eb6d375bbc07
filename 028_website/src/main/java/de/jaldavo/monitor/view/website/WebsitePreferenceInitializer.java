/*
 * Registers default values for the website view's preference keys, used whenever no user value has
 * been stored; setDefault never overwrites a stored value.
 */
package de.jaldavo.monitor.view.website;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class WebsitePreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String REFRESH_MODE = "de.jaldavo.monitor.view.website.refresh.mode"; //$NON-NLS-1$
	public static final String REFRESH_MODE_ALARM = "de.jaldavo.monitor.view.website.refresh.mode.alarm"; //$NON-NLS-1$
	public static final String REFRESH = "de.jaldavo.monitor.view.website.refresh"; //$NON-NLS-1$
	
	public static final String FIELD = "de.jaldavo.monitor.view.website.field"; //$NON-NLS-1$

	public static final String BROWSER = "de.jaldavo.monitor.view.website.browser"; //$NON-NLS-1$
	public static final String BROWSER_IE = "de.jaldavo.monitor.view.website.browser.ie"; //$NON-NLS-1$
	
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#inity
	 * ializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// The default value is the key plus ".alarm", i.e.
		// "de.jaldavo.monitor.view.website.refresh.alarm".
		store.setDefault(REFRESH, REFRESH + ".alarm");
		
		// With this default, AlarmDataHandler forwards only alarms of type ALARM until the user
		// picks another mode.
		store.setDefault(REFRESH_MODE, REFRESH_MODE_ALARM);
		
		store.setDefault(BROWSER, BROWSER_IE);
		
		store.setDefault(FIELD, "pluginmessage");
	}

}
