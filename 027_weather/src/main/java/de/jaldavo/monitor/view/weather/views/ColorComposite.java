/*
 * Shows a warning level as one solid colour that fills the whole widget. A canvas fills the
 * composite through FillLayout. setWarningLevel stores the level and asks the canvas to redraw.
 * The paint listener then reads that level, fills an off-screen image with the matching colour and
 * copies the image onto the canvas.
 */
package de.jaldavo.monitor.view.weather.views;

import de.jaldavo.monitor.view.weather.enums.EWarningLevel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ColorComposite extends Composite {

	private final Canvas canvas;
	/**
	 * Starts at BLUE so the first paint already has a level to draw.
	 */
	private EWarningLevel level = EWarningLevel.BLUE;

	public void setWarningLevel(EWarningLevel level) {
		this.level = level;
		canvas.redraw();
	}
	
	public ColorComposite(Composite parent, int style) {
		super(parent, style);
		this.setBackground(parent.getBackground());
		this.setLayout(new FillLayout());

		// NO_BACKGROUND stops the canvas from erasing itself first; the paint listener covers the
		// whole area anyway.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// super.dispose() also disposes child widgets, so the isDisposed check keeps the canvas
		// from being disposed twice.
		super.dispose();
		if (canvas != null && !canvas.isDisposed())
			canvas.dispose();
	}

	private class StatusPaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			// The image, GC and colour are OS resources created anew on each paint and disposed at
			// its end.
			final Image image = new Image(Display.getCurrent(), canvas.getBounds());
			final GC gcImage = new GC(image);
			RGB rgb;

			switch (level) {
			case BLUE:
				rgb = new RGB(197, 229, 102);
				break;
			case PINK:
				rgb = new RGB(201, 15, 0);
				break;
			case YELLOW:
				rgb = new RGB(255, 235, 59);
				break;
			case ORANGE:
				rgb = new RGB(251, 140, 0);
				break;
			case RED:
				rgb = new RGB(229, 57, 53);
				break;
			case PURPLE: 
				rgb = new RGB(136,14,79);
				break;
			case VOR:
				rgb = new RGB(254, 104, 254);	
				break;
			// Any level not listed here is drawn in the same colour as BLUE.
			default:
				rgb = new RGB(197, 229, 102);
				break;
			}
			final Color color = new Color(Display.getCurrent(), rgb);

			gcImage.setBackground(color);
			gcImage.fillRectangle(image.getBounds());
			e.gc.drawImage(image, 0, 0);
			color.dispose();
			image.dispose();
			gcImage.dispose();
		}
	}
}
