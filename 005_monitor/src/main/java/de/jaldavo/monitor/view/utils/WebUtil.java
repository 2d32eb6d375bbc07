/*
 * Creates SWT browser widgets whose rendering engine follows a user preference. getBrowser asks
 * isChromium, which reads the engine setting, logs it, and reports whether Chromium was chosen.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class WebUtil {

	public static boolean isChromium() {
		final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.website"); //$NON-NLS-1$
		
		final String engine = pref.getString("de.jaldavo.monitor.view.website.browser"); //$NON-NLS-1$

		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils", NLS.bind(Messages.WebUtil_UsingRenderingEngine, engine))); //$NON-NLS-1$
		
		// Only an exact match with the chromium value selects Chromium; any other stored value
		// falls back to the default engine.
		return "de.jaldavo.monitor.view.website.browser.chromium".equals(engine); //$NON-NLS-1$
	}
	
	public static Browser getBrowser(final Composite parent) {
		// The preference is reread and logged on every call, so each new browser reflects the
		// current setting.
		if(isChromium()) {
			return new Browser(parent, SWT.CHROMIUM);
		}
		return  new Browser(parent, SWT.NONE);
	}
}
