/*
 * Draws a five-day chart: a line through five values over five coloured horizontal bands, with a
 * weekday label at the foot of each day's column. setValues forces its input to exactly five ints
 * and triggers a repaint. The paint listener draws the bands, line, labels and vertical grid lines
 * into an off-screen image and copies it onto the canvas. Each value v from 1 to 5 places the line
 * in the middle of band v, counted from the bottom, and 0 places it on the bottom edge.
 */
package de.jaldavo.monitor.view.weather.waldbrand;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class WaldbrandPainter extends Composite {

	private final Canvas canvas;
	private int [] values = new int[5];

	public WaldbrandPainter(Composite parent, int style) {
		super(parent, style);
		this.setBackground(parent.getBackground());
		this.setLayout(new FillLayout());

		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
	}

	public void setValues(int [] values) {
		// Null or wrong-length input is copied into a new five-element array, where missing
		// entries stay 0 and entries past the fifth are dropped; for example {3, 4} becomes {3, 4,
		// 0, 0, 0}.
		if(values == null || values.length != 5) {
			int [] tmp = new int[5];
			if(values != null)
				for (int i = 0; i < values.length && i < tmp.length; i++) {
					tmp[i] = values[i];
				}
			values = tmp;
		}
		this.values = values;
		canvas.redraw();
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// super.dispose() also disposes child widgets, so the isDisposed check prevents a second
		// dispose of the canvas.
		super.dispose();
		if (canvas != null && !canvas.isDisposed())
			canvas.dispose();
	}

	private class StatusPaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			// Both sizes use integer division by five. A 203 x 103 widget gets columns 40 pixels
			// wide and bands 20 pixels high, so 3 pixels are left over at the right and at the
			// top.
			final int widthEachValue = WaldbrandPainter.this.getBounds().width / 5;
			final int heightEachValue = WaldbrandPainter.this.getBounds().height / 5;
			final Image image = new Image(Display.getCurrent(), canvas.getBounds());
			final GC gcImage = new GC(image);
			
			gcImage.setAdvanced(true);
			gcImage.setAntialias(SWT.ON);
			
			int lastHeight = 0;
			Color c = new Color(WaldbrandPainter.this.getDisplay(),new RGB(180, 0, 130));
			gcImage.setBackground(c);
			// Filling the whole area in the band-5 colour first covers the strip left at the top
			// when the height is not a multiple of five.
			gcImage.fillRectangle(0, 0, WaldbrandPainter.this.getBounds().width, WaldbrandPainter.this.getBounds().height);
			c.dispose();
			// Band i starts i band heights above the bottom, so band 1 is the lowest. The previous
			// Color is disposed before a new one is made. Band 2 uses a system colour, which is
			// never assigned to c and must not be disposed.
			for(int i=1;i<=5;i++) {
				if(!c.isDisposed())
					c.dispose();
				switch (i) {
				case 1:
					c = new Color(WaldbrandPainter.this.getDisplay(),new RGB(0,150,0));
					gcImage.setBackground(c);
					break;
				case 2:
					gcImage.setBackground(WaldbrandPainter.this.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					break;
				case 3:
					c = new Color(WaldbrandPainter.this.getDisplay(),new RGB(255,160,0));
					gcImage.setBackground(c);
					break;
				case 4:
					c = new Color(WaldbrandPainter.this.getDisplay(),new RGB(255,60,0));
					gcImage.setBackground(c);
					break;
				case 5:
					c = new Color(WaldbrandPainter.this.getDisplay(),new RGB(180, 0, 130));
					gcImage.setBackground(c);
					break;
				default:
					break;
				}
				gcImage.fillRectangle(0, WaldbrandPainter.this.getBounds().height-heightEachValue*i, WaldbrandPainter.this.getBounds().width, heightEachValue);
			}
			if(!c.isDisposed())
				c.dispose();
			
			
			// Alpha 70 draws this string faintly in the top-left corner.
			gcImage.setAlpha(70);
			gcImage.drawString("@DWD",0,0,true);
			
			Calendar cal = Calendar.getInstance();
			int dayOfWeek; 
			
			// Labels are centred vertically on this y, a quarter band above the bottom edge.
			int fontHeight= (int) (WaldbrandPainter.this.getBounds().height-heightEachValue/4);
			
			// The font's point size is half a band height. The font is disposed after the image is
			// copied.
			Font font = new Font(e.display, "Arial Black", heightEachValue/2, SWT.BOLD);
			gcImage.setFont(font);
			gcImage.setLineAttributes(new LineAttributes(5,SWT.CAP_ROUND,SWT.JOIN_MITER));
			// Column 0 is labelled with today's weekday. The default branch moves cal forward one
			// day for each later column.
			dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			for(int i=0; i<values.length;i++) {
				switch (i) {
				case 0: {// first value is heute
						gcImage.setAlpha(255);
						// Today's segment is flat across column 0 because there is no earlier
						// value to start from. It sets lastHeight, where the next column's segment
						// begins.
						if(values[i] == 0) {
							lastHeight = WaldbrandPainter.this.getBounds().height;
							gcImage.drawLine(0, WaldbrandPainter.this.getBounds().height,widthEachValue,lastHeight);
						}
						else {
							lastHeight = (int) (WaldbrandPainter.this.getBounds().height-(heightEachValue*values[i]- heightEachValue/2));
							gcImage.drawLine(0, lastHeight,widthEachValue,lastHeight);
						}
						String t = "So";
						switch (dayOfWeek) {
						case Calendar.SUNDAY:
							t = "So";
							break;
						case Calendar.MONDAY:
							t = "Mo";
							break;
						case Calendar.TUESDAY:
							t = "Di";
							break;
						case Calendar.WEDNESDAY:
							t = "Mi";
							break;
						case Calendar.THURSDAY:
							t = "Do";
							break;
						case Calendar.FRIDAY:
							t = "Fr";
							break;
						case Calendar.SATURDAY:
							t = "Sa";
							break;
						default:
							break;
						}

						gcImage.setAlpha(100);
						Point p = gcImage.stringExtent(t);
						gcImage.drawString(t,widthEachValue/2-p.x/2,fontHeight-p.y/2,true);
						
						
					}
					break;
				default: {
						// Each later column joins the previous day's height at its left edge to
						// this day's height at its right edge. With height 100 and bands of 20,
						// the values 2 then 4 give y = 70 then 30.
						int tmp = lastHeight;
						if(values[i] == 0)
							lastHeight = (int) (WaldbrandPainter.this.getBounds().height-heightEachValue*values[i]);
						else
							lastHeight = (int) (WaldbrandPainter.this.getBounds().height-(heightEachValue*values[i]- heightEachValue/2));
						gcImage.setAlpha(255);
						gcImage.drawLine(widthEachValue*i, tmp,(widthEachValue*(i+1)), lastHeight);
						
						// "xx" stays only if the weekday matches none of the cases.
						String t = "xx";
						cal.add(Calendar.DAY_OF_YEAR, 1);
						switch (cal.get(Calendar.DAY_OF_WEEK)) {
						case Calendar.SUNDAY:
							t = "So";
							break;
						case Calendar.MONDAY:
							t = "Mo";
							break;
						case Calendar.TUESDAY:
							t = "Di";
							break;
						case Calendar.WEDNESDAY:
							t = "Mi";
							break;
						case Calendar.THURSDAY:
							t = "Do";
							break;
						case Calendar.FRIDAY:
							t = "Fr";
							break;
						case Calendar.SATURDAY:
							t = "Sa";
							break;
						default:
							break;
						}
						gcImage.setAlpha(70);
						Point p = gcImage.stringExtent(t);
						gcImage.drawString(t, widthEachValue*i+widthEachValue/2-p.x/2, fontHeight-p.y/2, true);
					}
					break;
				}

			}

			// These faint one-pixel separators mark the left edge of each of the five columns, the
			// first one at x = 0.
			gcImage.setAlpha(50);
			gcImage.setLineAttributes(new LineAttributes(1,SWT.CAP_FLAT,SWT.JOIN_ROUND));
			for (int i = 0; i < values.length; i++) {
				gcImage.drawLine(widthEachValue * i, 0, widthEachValue * i, WaldbrandPainter.this.getBounds().height);
			}

			// Only the finished image reaches the canvas, in a single drawImage call.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
			font.dispose();
		}
	}
}
