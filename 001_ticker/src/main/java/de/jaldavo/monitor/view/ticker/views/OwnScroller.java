package de.jaldavo.monitor.view.ticker.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that scrolls its text: in one line from right to left
 * (SWT.HORIZONTAL) or from bottom to top (SWT.VERTICAL). The text moves one
 * pixel every scroll period and starts again once it has fully left the canvas.
 */
public class OwnScroller extends Canvas {

	private int orientation;
	private int scrollPeriod;
	private String text = "";
	private int offset = 0;

	private final Runnable scroll = new Runnable() {
		@Override
		public void run() {
			if (isDisposed())
				return;
			offset++;
			redraw();
			getDisplay().timerExec(scrollPeriod, this);
		}
	};

	/**
	 * @param parent      the parent composite
	 * @param orientation SWT.HORIZONTAL or SWT.VERTICAL
	 * @param speed       the scroll period in milliseconds
	 */
	public OwnScroller(Composite parent, int orientation, int speed) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.orientation = orientation;
		this.scrollPeriod = speed;
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Rectangle area = getClientArea();
				Point extent = e.gc.textExtent(text, SWT.DRAW_DELIMITER | SWT.DRAW_TAB);
				if (OwnScroller.this.orientation == SWT.VERTICAL) {
					int y = area.height - offset;
					if (y + extent.y < 0) {
						offset = 0;
						y = area.height;
					}
					e.gc.drawText(text, 5, y, SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
				} else {
					int x = area.width - offset;
					if (x + extent.x < 0) {
						offset = 0;
						x = area.width;
					}
					e.gc.drawText(text, x, (area.height - extent.y) / 2, SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
				}
			}
		});
		getDisplay().timerExec(scrollPeriod, scroll);
	}

	/**
	 * @param ms the time between two steps of one pixel
	 */
	public void setScrollPeriod(int ms) {
		scrollPeriod = ms;
	}

	/**
	 * @param style SWT.V_SCROLL scrolls from bottom to top, else from right to left
	 */
	public void setStyle(int style) {
		orientation = (style & SWT.V_SCROLL) != 0 ? SWT.VERTICAL : SWT.HORIZONTAL;
		offset = 0;
		redraw();
	}

	/**
	 * Sets the text and starts scrolling it from the beginning.
	 */
	public void setText(String s) {
		text = s == null ? "" : s;
		offset = 0;
		redraw();
	}
}
