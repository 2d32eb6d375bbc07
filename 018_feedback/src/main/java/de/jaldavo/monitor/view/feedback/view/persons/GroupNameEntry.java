/*
 * Draws a text label centred in a framed box on a canvas that fills this composite. Each paint
 * renders the frame, background and text into an off-screen image, then copies it onto the canvas
 * in one step. setName stores new text and requests a repaint. The font size is searched again on
 * every paint so that the text fills the box. The frame and text colours follow the brightness of
 * the theme background.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class GroupNameEntry extends Composite {
	private final Canvas canvas;
	private Font font;
	
	/**
	 * Static, so every instance shares it; each constructor overwrites it with the value for its
	 * own height.
	 */
	public static int offset = 5;
	
	private static final int rectangleRound = 0;
	private static final int border = 2;
	
	private String name = "Feuerwehr Beispielhausen";
	
	public GroupNameEntry(Composite parent, int height, int style) {
		super(parent, style);

		this.setBackground(parent.getBackground());
		setLayout(new FillLayout());
		
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());

		canvas.addPaintListener(new StatusPaintListener());
		// Margin is 8% of the height, rounded, e.g. height 50 gives 4.
		offset = (int) Math.round(height*0.08);	
	}
	
	public void setName(String name) {
		this.name = name;
		canvas.redraw();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(font != null && !font.isDisposed()) {
			font.dispose();
		}
	}
	
	private class StatusPaintListener implements PaintListener {
		public void paintControl(PaintEvent e) {
			int width = getBounds().width;
			int height = getBounds().height;
			// The canvas has no background of its own, so the whole area is painted into this
			// image first and copied at the end.
			Image image = new Image(Display.getCurrent(), canvas.getBounds());
			GC gcImage = new GC(image);

			int center = (int) Math.round(height * 0.5);

			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			e.gc.setAntialias(SWT.ON);

			Color tmp = getBackground();
			gcImage.setBackground(tmp);
			gcImage.fillRectangle(image.getBounds());
			RGB rgb = ThemeManager.THEME.background;
			// An average RGB channel below 200 counts as a dark theme: grey frame and white text;
			// otherwise black frame and default text colour.
			if((rgb.red+rgb.green+rgb.blue)/3 < 200) {
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
			} else {
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
			}
		
			//	round rectangle filled
			gcImage.fillRoundRectangle(0 + offset, 0 + offset, width - offset,
					height - offset, rectangleRound, rectangleRound);
			
			gcImage.setBackground(tmp);
			// Inset by border on each side, leaving a 2-pixel frame of the colour set above.
			gcImage.fillRoundRectangle(0 + offset + border, 0 + offset + border, width
					- offset - (2 * border), height - offset - (2 * border),
					rectangleRound, rectangleRound);
			
			//half filled background
			gcImage.fillRectangle(0, height / 2, width, height);
			
			//Calculate font-size.
			//TODO: maybe suboptimal
			if (font != null)
				font.dispose();
			
			// Grows the point size from 1 until the text no longer fits; with offset 4 and width
			// 200 it must stay under 180 pixels wide.
			for (int i = 1; i < 120; i++) {
				font = new Font(e.display, "Arial", i, SWT.NORMAL);
				gcImage.setFont(font);
				Point p = gcImage.stringExtent(name);
				if(p.x<width-5*offset && p.y<height-5*offset) {
					if (i < 119)
						font.dispose();
					continue;
				} else {
					if (font != null)
						font.dispose();
					// The first size that does not fit ends the search, so the size one below it
					// is used.
					font = new Font(e.display, "Arial", i-1, SWT.NORMAL);
					break;
				}	
			}
			gcImage.setFont(font);
			if((rgb.red+rgb.green+rgb.blue)/3 < 200) {
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
			}
			// Centres horizontally by half the spare width and vertically on the middle line using
			// the font height.
			gcImage.drawText(name, (width - gcImage.stringExtent(name).x) / 2, center-gcImage.getFontMetrics().getHeight()/2);
			e.gc.drawImage(image, 0, 0);
			tmp.dispose();
			// Image and GC are created anew on every paint and released here.
			image.dispose();
			gcImage.dispose();
			if(font != null && !font.isDisposed()) {
				font.dispose();
			}
		}
	}
}
