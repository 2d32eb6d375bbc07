/*
 * Looks up status background and font colors in the plug-in preference store and chooses a
 * readable font color. getFontColorForStatus first tries a user-set font color. When that
 * preference holds rgb(1,1,1), it falls back to the status background color, rates it through
 * getBrightness and isColorBright, and returns system white on dark backgrounds and system black
 * on bright ones. getMapOfColors turns every status background into a "#rrggbb" string.
 */
package de.jaldavo.monitor.view.status.helper;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class StatusColorHelper {
	private IPreferenceStore prefs;

	public StatusColorHelper() {
		prefs = Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Weighted perceived brightness. The weights sum to 1, so white (255,255,255) gives 255, while
	 * pure blue (0,0,255) gives 255*sqrt(.068), about 66.
	 */
	private int getBrightness(RGB color) {
		return (int) Math.sqrt(color.red * color.red * .241 + color.green
				* color.green * .691 + color.blue * color.blue * .068);
	}

	/**
	 * The key is "de.jaldavo.monitor.view.status." followed by "font." for font colors, then the
	 * status code.
	 */
	private RGB getColorFromPreferences(EStatus status, boolean fontColor) {
		return PreferenceConverter.getColor(prefs,
				String.format("de.jaldavo.monitor.view.status.%s%s",
						(fontColor ? "font." : ""), status.getStatus()));
	}
	
	/**
	 * An rgb(1,1,1) font preference is read as "no font color chosen" and sends the caller to the
	 * brightness fallback.
	 */
	private boolean isDefault(RGB rgb) {
		if (rgb.red == 1 && rgb.green == 1 && rgb.blue == 1) {
			return true;
		} else {
			return false;
		}
	}

	public Color getFontColorForStatus(EStatus status) {
		RGB colorFromUserPreferences = getColorFromPreferences(status, true);
		if(!isDefault(colorFromUserPreferences)) {
			// A new Color is created on every call here, unlike the shared system colors returned
			// below.
			return new Color(Display.getDefault(), colorFromUserPreferences);
		}
		RGB colorForStatus = getColorForStatus(status);
		if (!isColorBright(colorForStatus)) {
			return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}
		return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	}

	public RGB getColorForStatus(EStatus status) {
		return getColorFromPreferences(status, false);
	}

	/**
	 * Maps each status name to its color as a hex string (#rrggbb).
	 */
	@Deprecated
	public Map<String, String> getMapOfColors() {
		Map<String, String> colors = new HashMap<String, String>();
		for (EStatus status : EStatus.values()) {
			RGB color = getColorForStatus(status);
			if (color != null) {
				StringBuffer buf = new StringBuffer();
				buf.append("#");
				// toHexString drops leading zeros, so single hex digits are padded; (10,200,255)
				// becomes "#0ac8ff".
				String tmp = Integer.toHexString(color.red);
				if (tmp.length() == 1) {
					tmp = "0".concat(tmp);
				}
				buf.append(tmp);

				tmp = Integer.toHexString(color.green);
				if (tmp.length() == 1) {
					tmp = "0".concat(tmp);
				}
				buf.append(tmp);

				tmp = Integer.toHexString(color.blue);
				if (tmp.length() == 1) {
					tmp = "0".concat(tmp);
				}
				buf.append(tmp);

				colors.put(status.name(), buf.toString());
			}
		}
		return colors;
	}

	public boolean isColorBright(RGB color) {
		int brightness = getBrightness(color);
		// The threshold is 120 on the 0 to 255 scale; a value of exactly 120 counts as dark and
		// gets a white font.
		if (brightness > 120) {
			return true;
		} else {
			return false;
		}
	}
}
