/*
 * Stand-in for WindowBuilder's SWTResourceManager (generated helper code that can't be had here):
 * hands out cached SWT fonts and the display's system colors.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Font> FONTS = new HashMap<>();

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Font getFont(String name, int size, int style) {
		return FONTS.computeIfAbsent(name + '|' + size + '|' + style,
				key -> new Font(Display.getCurrent(), new FontData(name, size, style)));
	}
}
