/*
 * Draws a horizontal separator bar whose colour follows the current theme. The composite holds a
 * single double-buffered canvas filled by its layout, and each repaint renders the background and
 * bar into an off-screen image sized to the canvas before copying it onto the canvas.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SeperatorPainter extends Composite{

	private final Canvas canvas;
	/**
	 * Thickness of the bar in pixels.
	 */
	static final int STRENGTH = 3;
	
	public SeperatorPainter(final Composite parent, final int style) {
		super(parent,style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		canvas = new Canvas(this,SWT.DOUBLE_BUFFERED);
		canvas.setBackground(parent.getBackground());
		
		canvas.addPaintListener(new FeedbackPainterListener());
		
	}
	
	private class FeedbackPainterListener implements PaintListener {
		
		@Override
		public void paintControl(PaintEvent e) {
			
			int width = getBounds().width;
			int height = getBounds().height;
			
			Image image = new Image(Display.getCurrent(), canvas.getBounds());
			GC gcImage = new GC(image);
			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());
			Color c = null;
			// Dark and grey themes get a white bar; bright and any other theme get black.
			switch (ThemeManager.THEME) {
			case BRIGHT:
				c = e.display.getSystemColor(SWT.COLOR_BLACK);
				break;
			case DARK:
				c = e.display.getSystemColor(SWT.COLOR_WHITE);
				break;
			case GREY:
				c = e.display.getSystemColor(SWT.COLOR_WHITE);
				break;
			default:
				c = e.display.getSystemColor(SWT.COLOR_BLACK);
				break;
			}
			
			gcImage.setBackground(c);
			// The bar starts one pixel above the vertical middle, so a height of 10 fills rows 4
			// to 6.
			gcImage.fillRectangle(0, height/2-1, width, STRENGTH);

			e.gc.drawImage(image, 0, 0);
						
			// The image and its GC hold native resources, so both are released after every paint.
			image.dispose();
			gcImage.dispose();
		}
	}
	
	public int getWidth() {
		return canvas.getBounds().width;
	}
}
