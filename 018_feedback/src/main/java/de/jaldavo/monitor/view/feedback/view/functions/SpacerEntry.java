/*
 * Provides a blank slot for a column: a composite whose single canvas paints nothing but the
 * parent's background color. The constructor copies the background and installs a paint listener.
 * On each paint, that listener fills an off-screen image of the canvas size and copies it onto the
 * canvas.
 */
package de.jaldavo.monitor.view.feedback.view.functions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Empty entry that only fills its area with the background color.
 */
public class SpacerEntry extends Composite {

	private final Canvas canvas;
	public static final int offset = 5;


	public SpacerEntry(final Composite parent, final int height, final int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		this.setLayout(new FillLayout());
		// NO_BACKGROUND stops the canvas from clearing itself, so the paint listener must cover
		// the whole area.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
	}


	/**
	 * PaintListener for the canvas.
	 */
	private class StatusPaintListener implements PaintListener {
		@Override
		public void paintControl(final PaintEvent e) {

			// A new image and GC are created on every paint and disposed after drawing to release
			// their native resources.
			final Image image = new Image(Display.getCurrent(), canvas.getBounds());
			final GC gcImage = new GC(image);
			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());

			e.gc.drawImage(image, 0, 0);

			image.dispose();
			gcImage.dispose();
		}
	}
}
