package de.jaldavo.monitor.application;

import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.ui.PlatformUI;

public class ThemeHelper {

	/**
	 * @return the CSS theme engine of the workbench
	 */
	public static IThemeEngine getEngine() {
		return PlatformUI.getWorkbench().getService(IThemeEngine.class);
	}
}
