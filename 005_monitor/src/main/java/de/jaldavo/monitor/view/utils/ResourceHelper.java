/*
 * Creates SWT colours, fonts and cursors on first request and caches them by string id, so
 * repeated lookups return the same objects. Each getter checks its map, builds the resource on a
 * miss with Display.getCurrent() and stores it, so calls belong on the UI thread, where that
 * display exists. Some colours depend on ThemeManager.THEME. Because they are cached, the theme in
 * effect at the first request decides their value. The shared instance comes from getInstance.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ResourceHelper {

	/**
	 * Created lazily on the first getInstance call. The constructor is public too, so any other
	 * instance built directly keeps separate caches.
	 */
	private static ResourceHelper INSTANCE;

	public static ResourceHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ResourceHelper();
		}
		return INSTANCE;
	}

	/**
	 * Keys are the constant ids below, and for colours also COLOR_RGB_r_g_b keys built by the RGB
	 * overloads.
	 */
	private final Map<String, Font> fonts;
	private final Map<String, Color> colors;
	private final Map<String, Cursor> cursors;

	// Mauszeiger
	public static final String CURSOR_HAND = "CURSOR_HAND";
	public static final String CURSOR_ARROW = "CURSOR_ARROW";
	
	// Schrift
	public static final String FONT_12_BOLD = "FONT_12_BOLD";
	public static final String FONT_15_BOLD = "FONT_15_BOLD";
	public static final String FONT_25_BOLD = "FONT_25_BOLD";

	// Farben
	public static final String COLOR_GREY = "COLOR_GREY";
	public static final String COLOR_GREEN_1 = "COLOR_GREEN_1";
	public static final String COLOR_GREEN_2 = "COLOR_GREEN_2";
	public static final String COLOR_ORANGE_1 = "COLOR_ORANGE_1";
	public static final String COLOR_ORANGE_2 = "COLOR_ORANGE_2";
	public static final String COLOR_RED_1 = "COLOR_RED_1";
	public static final String COLOR_RED_2 = "COLOR_RED_2";
	public static final String COLOR_RED_3 = "COLOR_RED_3";
	public static final String COLOR_RED_4 = "COLOR_RED_4";
	public static final String COLOR_RED_5 = "COLOR_RED_5";
	public static final String COLOR_RED_22 = "COLOR_RED_22";
	public static final String COLOR_BACKGROUND = "COLOR_BACKGROUND";
	public static final String COLOR_BACKGROUND_DARKER = "COLOR_BACKGROUND_DARKER";
	public static final String COLOR_WHITE_SHADOW = "COLOR_WHITE_SHADOW";
	public static final String COLOR_BLUE_1 = "COLOR_BLUE_1";
	public static final String COLOR_BLUE_2 = "COLOR_BLUE_2";

	/**
	 * Returns null for an id no case handles, because nothing is stored under it. On each miss
	 * this creates fresh red, green and orange objects, so ids sharing a case get equal but
	 * separate Color objects.
	 */
	public Color getColor(String id) {
		if (!colors.containsKey(id)) {
			Color red = new Color(Display.getCurrent(), 157, 49, 41);
			Color green = new Color(Display.getCurrent(), 121, 146, 53);
			Color orange = new Color(Display.getCurrent(), 166, 106, 32);
			switch (id) {
			case COLOR_GREEN_1:
			case COLOR_GREEN_2:
				colors.put(id, green);
				break;
			case COLOR_ORANGE_1:
			case COLOR_ORANGE_2:
				colors.put(id, orange);
				break;
			case COLOR_GREY:
				if (ThemeManager.THEME == ETheme.DARK) {
					colors.put(id, new Color(Display.getCurrent(), 79, 79, 79));
				} else {
					colors.put(id, new Color(Display.getCurrent(), 187, 187, 187));
				}
				break;
			case COLOR_RED_1:
			case COLOR_RED_2:
			case COLOR_RED_3:
			case COLOR_RED_5:
			case COLOR_RED_22:
				colors.put(id, red);
				break;
			case COLOR_RED_4:
				// The system colour is returned without being cached, so each later call runs
				// through this miss path again.
				return Display.getDefault().getSystemColor(SWT.COLOR_RED);
			case COLOR_BACKGROUND:
				colors.put(id, new Color(Display.getCurrent(), ThemeManager.THEME.background));
				break;
			case COLOR_BACKGROUND_DARKER:
				if(ThemeManager.THEME == ETheme.DARK) {
					// Under the dark theme this system colour is returned uncached. The other
					// themes cache their own colour.
					return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
				} else if(ThemeManager.THEME == ETheme.GREY) {
					colors.put(id, new Color(Display.getCurrent(),  102,106,115));
				} else {
					colors.put(id, new Color(Display.getCurrent(),  189,209,218));	
				}
				break;
			case COLOR_WHITE_SHADOW:
				colors.put(id, new Color(Display.getCurrent(), 234, 234, 234));
				break;
			case COLOR_BLUE_1:
				colors.put(id, new Color(Display.getCurrent(), 4, 48, 97));
				break;
			case COLOR_BLUE_2:
				colors.put(id, new Color(Display.getCurrent(), 5, 59, 118));
				break;
			}
		}
		return colors.get(id);
	}
	
	public Color getColor(int r, int g, int b) {
		// For example, (10, 20, 30) gives the key COLOR_RGB_10_20_30. The RGB overload builds the
		// same format, so both return one shared object.
		String id = String.format("COLOR_RGB_%d_%d_%d", r, g, b);
		if (!colors.containsKey(id)) {
			colors.put(id, new Color(Display.getCurrent(), r, g, b));
		}
		return colors.get(id);
	}
	
	public Color getColor(RGB rgb) {
		String id = String.format("COLOR_RGB_%d_%d_%d", rgb.red, rgb.green, rgb.blue);
		if (!colors.containsKey(id)) {
			colors.put(id, new Color(Display.getCurrent(), rgb));
		}
		return colors.get(id);
	}

	/**
	 * Named ids return straight away. Any other id is parsed, and null comes back if it cannot be
	 * parsed.
	 */
	public Font getFont(String id) {
		if (!fonts.containsKey(id)) {
			switch (id) {
			case FONT_12_BOLD:
				fonts.put(id, new Font(Display.getCurrent(), "Arial", 12, SWT.BOLD));
				return fonts.get(id);
			case FONT_15_BOLD:
				fonts.put(id, new Font(Display.getCurrent(), "Arial", 15, SWT.BOLD));
				return fonts.get(id);
			case FONT_25_BOLD:
				fonts.put(id, new Font(Display.getCurrent(), "Arial", 25, SWT.BOLD));
				return fonts.get(id);
			}
			// The id must split into exactly three parts. The middle part is the point size, and
			// the third part gives bold only for BOLD. For example, FONT_18_BOLD becomes Arial 18
			// bold and FONT_18_ITALIC becomes Arial 18 normal. The first part is not checked.
			String[] splitted = id.split("_");
			if (splitted.length == 3) {
				int size = 12;
				try {
					size = Integer.parseInt(splitted[1]);
					fonts.put(id, new Font(Display.getCurrent(), "Arial", size,
							splitted[2].equals("BOLD") ? SWT.BOLD : SWT.NORMAL));
				} catch (Exception e) {
					// A size that is not a number is logged here and not rethrown. Nothing is
					// cached, so the caller gets null and the next call tries again.
					Activator.getDefault().getLog().log(
							new Status(IStatus.ERROR, "de.jaldavo.monitor.utils", "Schrift konnte nicht erstellt werden", e));
				}
			}
		}
		return fonts.get(id);
	}
	
	/**
	 * Only the two cursor ids are handled. Any other id returns null.
	 */
	public Cursor getCursor(String id) {
		if (!cursors.containsKey(id)) {
			switch (id) {
			case CURSOR_HAND:
				cursors.put(id, new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
				break;
			case CURSOR_ARROW:
				cursors.put(id, new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW));
				break;
			}
		}
		return cursors.get(id);
	}

	public ResourceHelper() {
		this.fonts = new HashMap<String, Font>();
		this.colors = new HashMap<String, Color>();
		this.cursors = new HashMap<>();
	}

}
