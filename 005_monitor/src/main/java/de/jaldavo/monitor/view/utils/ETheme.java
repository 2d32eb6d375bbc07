/*
 * Each theme carries a CSS id, its fullscreen variant, and background and foreground colors.
 * getTheme resolves a stored id to a theme.
 */
package de.jaldavo.monitor.view.utils;

import org.eclipse.swt.graphics.RGB;

public enum ETheme {

	BRIGHT("de.jaldavo.monitor.application.theme.bright", new RGB(186, 200, 217), new RGB(0, 0, 0)), //$NON-NLS-1$
	DARK("de.jaldavo.monitor.application.theme.black", new RGB(0, 0, 0), new RGB(255, 255, 255)), //$NON-NLS-1$
	GREY("de.jaldavo.monitor.application.theme.grey", new RGB(26, 30, 36), new RGB(255, 255, 255)); //$NON-NLS-1$
	
	public String css;
	public String cssFullscreen;
	public RGB background;
	public RGB foreground;
	
	ETheme(String css, RGB background, RGB foreground) {
		this.css = css;
		// The fullscreen id is the css id plus ".fullscreen", so DARK gets
		// "de.jaldavo.monitor.application.theme.black.fullscreen".
		this.cssFullscreen = this.css.concat(".fullscreen"); //$NON-NLS-1$
		this.background = background;
		this.foreground = foreground;
	}
	
	public static ETheme getTheme(String string) {
		
		// The ".dark" id also selects DARK, whose own id ends in ".black". Null or unmatched ids
		// fall back to BRIGHT.
		if ("de.jaldavo.monitor.application.theme.dark".equals(string)) { //$NON-NLS-1$
			return DARK;
		}
		
		for (ETheme t : ETheme.values()) {
			if (t.css.equals(string)) {
				return t;
			}
		}
		
		return ETheme.BRIGHT;
	}

}
