/*
 * Draws a horizontal or vertical bar split into red, orange and green segments whose lengths are
 * proportional to three counts, each segment labelled with its count. setValues stores the counts
 * and their sum and asks the canvas to repaint. The paint listener then renders into an off-screen
 * image and copies it onto the canvas. The bar's direction follows the control's shape, and each
 * label's font shrinks until the number fits its segment; with all counts zero, a single icon is
 * shown instead.
 */
package de.jaldavo.monitor.view.feedback.view.availability;

import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.SharedImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AvailabilitySummaryPainter extends Composite {
	
	private final Canvas canvas;
	/**
	 * Thickness in pixels of the black separator lines drawn between segments.
	 */
	private static final int border = 1; 
	
	/**
	 * total is the sum of the three counts and divides the bar length; a total of zero selects the
	 * placeholder icon.
	 */
	private int green;
	private int orange;
	private int red;
	private int total;
	
	public AvailabilitySummaryPainter(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		
		// SWT.NO_BACKGROUND stops the canvas from clearing itself before painting, which works
		// because each paint copies an image that covers the whole canvas.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
	}

	public int getWidth() {
		return canvas.getBounds().width;
	}
	
	/**
	 * Values are stored as given, and the redraw call queues a paint that reads them, so callers
	 * need no further refresh.
	 */
	public void setValues(int green, int orange, int red) {
		this.green = green;
		this.orange = orange;
		this.red = red;
		this.total = green + orange + red;
		canvas.redraw();
	}

	private class StatusPaintListener implements PaintListener {
		
		/**
		 * Per-paint state shared with the drawing helpers; paintControl sets all four fields
		 * before any helper runs.
		 */
		int width, height;
		GC gcImage;
		Image image;
		
		@Override
		public void paintControl(PaintEvent e) {
			// getBounds here resolves to the enclosing composite's bounds, while the off-screen
			// image takes the canvas's bounds.
			width = getBounds().width;
			height = getBounds().height;
			image = new Image(Display.getCurrent(), canvas.getBounds());
			gcImage = new GC(image);
			
			gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
			gcImage.fillRectangle(image.getBounds());
			
			// A square area counts as portrait.
			if (width > height) {
				drawLandscape();
			}
			else {
				drawPortrait();
			}
			
			// The image and its GC are created anew on every paint and disposed after the copy.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
		}

		private void drawPortrait() {
			// one is the pixel length per counted item, rounded down by integer division. For
			// height 100 with red 5, orange 3 and green 2, one is 10, so red spans 50 and orange
			// spans 30. If total exceeds the height, one is 0 and green fills the bar.
			int one = 0;
			if (total != 0) {
				one = height / total;
			}
			
			gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			
			// The starting label size is 60 percent of the bar's thickness, e.g. 12 for a width of
			// 20; calculateFont may shrink it.
			int fontSize = (int) (width * 0.6);
			
			if (total == 0) {
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
				gcImage.fillRectangle(image.getBounds());
				// Places the icon 8 pixels left of and above the centre point.
				gcImage.drawImage(SharedImages.getImage("unknown"), width / 2 - 8, height / 2 - 8);
			}
			else {
				// Fills the whole image black. The segments start at 1 and stop one pixel short of
				// the far edges, which leaves a one-pixel black frame.
				gcImage.fillRectangle(image.getBounds());
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_2"));
				gcImage.fillGradientRectangle(1, 1, width - 2, red * one, false);
				if (red != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					drawStringPortrait(fontSize, one, red, 0);
				}
				
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_2"));
				gcImage.fillGradientRectangle(1, 1 + red * one, width - 2, orange * one, false);
				if (orange != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					drawStringPortrait(fontSize, one, orange, red * one);
				}
				
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2"));
				// Green fills whatever remains, down to one pixel above the bottom, so it also
				// absorbs the pixels lost when one is rounded down. With height 100, red 5, orange
				// 3 and one = 10, green starts at 81 and is 18 tall.
				gcImage.fillGradientRectangle(1, 1 + orange * one + red * one, width - 2, height - (orange * one + red * one + 2), false);	
				if (green != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					drawStringPortrait(fontSize, one, green, red * one + orange * one);
				}
				
				// Separators are drawn last so they sit on top of the segment edges; each one is
				// drawn only after a non-empty segment, so an empty segment adds no line.
				gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				if (red != 0) {
					gcImage.fillRectangle(1, 1 + red * one, width, border);
				}
				if (orange != 0) {
					gcImage.fillRectangle(1, 1 + orange * one + red * one, width, border);
				}
			}
		}

		private void drawLandscape() {
			// Mirrors drawPortrait with the axes swapped: segments run left to right in the same
			// red, orange, green order, one is width / total, and the separators are vertical.
			int one = 0;
			if (total != 0) {
				one = width / total;
			}
			
			int fontSize = (int) (height * 0.6);
			gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			
			if (total == 0) {
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
				gcImage.fillRectangle(image.getBounds());
				gcImage.drawImage(SharedImages.getImage("unknown"), width / 2 - 8, height / 2 - 8);
			}
			else {
				gcImage.fillRectangle(image.getBounds());
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_2"));
				gcImage.fillGradientRectangle(1, 1, red * one, height - 2, false);
				if (red != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					drawStringLandscape(fontSize, one, red, 0);
				}
				
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_2"));
				gcImage.fillGradientRectangle(1 + red * one, 1, orange * one, height - 2, false);
				if (orange != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					drawStringLandscape(fontSize, one, orange, red * one);
				}
				
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2"));
				gcImage.fillGradientRectangle(1 + orange * one + red * one, 1, width - (orange * one + red * one + 2), height - 2, false);	
				if (green != 0) {
					gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					drawStringLandscape(fontSize, one, green, red * one + orange * one);
				}
				
				gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				if (red != 0) {
					gcImage.fillRectangle(1 + red * one, 1, border, height);
				}
				if (orange != 0) {
					gcImage.fillRectangle(1 + orange * one + red * one, 1, border, height);
				}
			}
		}
		
		/**
		 * Centres the number horizontally within the segment that starts drawXOffset pixels from
		 * the left and spans toCalculateFor * sizeOfOneElement, and centres it vertically within
		 * the bar. The text is measured after calculateFont has set the fitted font on the GC.
		 */
		private void drawStringLandscape(int baseFontSize, int sizeOfOneElement, int toCalculateFor, int drawXOffset) {
			Font font = calculateFont(baseFontSize, sizeOfOneElement, toCalculateFor, drawXOffset, true);
			
			String valueAsString = Integer.toString(toCalculateFor);
			Point sizeOfValue = gcImage.stringExtent(valueAsString);
			gcImage.drawString(valueAsString, drawXOffset + toCalculateFor * sizeOfOneElement / 2 - sizeOfValue.x / 2, height / 2 - sizeOfValue.y / 2, true);
			
			if (!font.isDisposed()) {
				font.dispose();
			}
		}
		
		/**
		 * drawXOffset is applied on the vertical axis here: the number is centred horizontally in
		 * the bar and vertically within its segment.
		 */
		private void drawStringPortrait(int baseFontSize, int sizeOfOneElement, int toCalculateFor, int drawXOffset) {
			Font font = calculateFont(baseFontSize, sizeOfOneElement, toCalculateFor, drawXOffset, false);
			
			String valueAsString = Integer.toString(toCalculateFor);
			Point sizeOfValue = gcImage.stringExtent(valueAsString);
			
			int x = width / 2 - sizeOfValue.x / 2;
			int y = drawXOffset + toCalculateFor * sizeOfOneElement / 2 - sizeOfValue.y / 2;
			gcImage.drawString(valueAsString, x, y, true);
			
			if (!font.isDisposed()) {
				font.dispose();
			}
		}

		/**
		 * Returns a bold Arial font, left set on gcImage, sized so that the number's extent along
		 * the bar (its width in landscape, its height in portrait) fits the segment length. The
		 * caller disposes the font. Each failed size is disposed and retried at 90, 80, 70 percent
		 * and so on of the base size; a base of 12 gives 11, then 10, then 8.
		 */
		private Font calculateFont(int baseFontSize, int sizeOfOneElement, int toCalculateFor, int drawXOffset, boolean isLandscape) {
			Font font = new Font(Display.getCurrent(), "Arial", baseFontSize, SWT.BOLD);
			gcImage.setFont(font);
			
			String valueAsString = Integer.toString(toCalculateFor);
			Point sizeOfValue = gcImage.stringExtent(valueAsString);
			float percentage = 0.9f;
			boolean recalculateFont = false;
			int valueToCompare;
			
			// The condition rereads the extent measured with the latest font, so the loop stops as
			// soon as the number fits.
			while((valueToCompare = isLandscape ? sizeOfValue.x : sizeOfValue.y) > toCalculateFor * sizeOfOneElement) {
				font.dispose();
				int fontSize = Math.round(baseFontSize * percentage);
				if (fontSize > 0) {
					recalculateFont = true;
				}
				else {
					// Once the scaled size rounds to zero or below, the base size is restored and
					// the loop ends. This bounds the loop, and a segment too short for any size
					// still gets a full-size label.
					fontSize = baseFontSize;
					recalculateFont = false;
				}
				
				font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
				gcImage.setFont(font);
				sizeOfValue = gcImage.stringExtent(valueAsString);
				if (!recalculateFont || valueToCompare <= toCalculateFor * sizeOfOneElement || percentage == 0.0f) {
					break;
				}
				percentage -= 0.1f;
			}
			return font;
		}
		
		
	}

	
}
