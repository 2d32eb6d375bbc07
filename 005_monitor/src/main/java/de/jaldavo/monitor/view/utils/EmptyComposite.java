/*
 * Shows a placeholder: an icon with a message centered below it, covering the whole area. The
 * composite fills itself with one canvas through a FillLayout. On each paint the listener draws
 * into an off-screen image the size of the canvas and then copies that image onto the canvas.
 */
package de.jaldavo.monitor.view.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class EmptyComposite extends Composite {

	private final Canvas canvas;

	private static final String text;
	
	static {
		text = Messages.EmptyComposite_Message;
	}
	
	public EmptyComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());

		// With NO_BACKGROUND the canvas does not clear itself, so the paint listener must fill
		// every pixel of the image it copies.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.addPaintListener(new StatusPaintListener());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (canvas != null && !canvas.isDisposed()) {
			canvas.dispose();
		}
	}

	private class StatusPaintListener implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);
			
			int width = getBounds().width;
			int height = getBounds().height;

			Image image = new Image(Display.getCurrent(), canvas.getBounds());

			GC gcImage = new GC(image);
			gcImage.setTextAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			gcImage.setAntialias(SWT.ON);
			
			// The vertical midpoint, e.g. height 200 gives 100; the icon is drawn 16 pixels above
			// it and the text's top edge sits on it.
			int center = (int) Math.round(height * 0.5);

			
			// Text is white for the DARK and GREY themes and black otherwise; the fill always uses
			// the composite's background.
			if (ThemeManager.THEME == ETheme.DARK || ThemeManager.THEME == ETheme.GREY) {
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));					
				gcImage.setBackground(getBackground());
			}else{
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));					
				gcImage.setBackground(getBackground());
			}
			gcImage.fillRectangle(image.getBounds());
			gcImage.drawImage(SharedImages.getImage("unknown"), width / 2 - 8, center-16); //$NON-NLS-1$
			
			Font font = new Font(e.display, "Arial", 12, SWT.NORMAL); //$NON-NLS-1$
			gcImage.setFont(font);
			// The text is centered horizontally, e.g. width 300 and text extent 120 gives x = 150
			// - 60 = 90.
			gcImage.drawText(text, width / 2 - gcImage.stringExtent(text).x / 2, center);

			// The image, GC and font are created anew on each paint and are released only after
			// the image has been copied onto the canvas.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
			font.dispose();
			
		}

	}

}
