/*
 * Holds the global theme, GREY until code assigns another value.
 */
package de.jaldavo.monitor.view.utils;

public class ThemeManager {

	public static ETheme THEME;
	static {
		THEME = ETheme.GREY;
	}
	
}
