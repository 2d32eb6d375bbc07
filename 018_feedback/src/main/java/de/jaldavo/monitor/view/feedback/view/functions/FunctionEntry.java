/*
 * Draws one function's status as a tile on an SWT canvas: a framed box holding two counts, an
 * optional slash between them, the function name and, in alarm mode, the available count. Callers
 * push data through setStatus and colors through the three color setters, and each of these
 * replaces its field and calls canvas.redraw, which runs the inner paint listener. The listener
 * paints everything into an offscreen image and copies it to the canvas in one drawImage call.
 * Layout, font size and which counts are hidden come from static settings in FeedbackController,
 * while the theme is read once at construction.
 */
package de.jaldavo.monitor.view.feedback.view.functions;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionAlignment;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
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

public class FunctionEntry extends Composite {

	private final Canvas canvas;

	public final static int offset = 5;
	/**
	 * Zero arc size makes every fillRoundRectangle call below draw square corners.
	 */
	private static int rectangleRound = 0;
	/**
	 * Frame width in pixels; also used as an inset for every piece of text.
	 */
	private static int border = 2;

	private FunctionStatus status;
	private Color background;
	private Color foregroundYes;
	private Color foregroundNo;
	private Color foregroundFont;
	/**
	 * Selects the counter pair: true paints feedbackYes/feedbackNo, false paints
	 * available/notAvailable.
	 */
	private boolean isAlarm = true;
	
	private final ETheme theme;

	public FunctionEntry(final Composite parent, int height, int style) {
		super(parent, style);

		setBackground(parent.getBackground());
		setLayout(new FillLayout());

		// NO_BACKGROUND is possible because each paint covers the whole area with the offscreen
		// image; FillLayout makes the canvas fill this entry, so the entry bounds used while
		// painting match the canvas.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());

		theme = ThemeManager.THEME;
	}

	/**
	 * Both fields are set before the redraw so the next paint sees a consistent status and mode.
	 */
	public void setStatus(FunctionStatus status, boolean isAlarm) {
		this.status = status;
		this.isAlarm = isAlarm;
		canvas.redraw();
	}

	/**
	 * Each color setter owns the Color it creates: the previous one is disposed before
	 * replacement, and whatever remains is released in dispose.
	 */
	public void setBackground(int r, int g, int b) {
		if (this.background != null) {
			this.background.dispose();
		}
		this.background = new Color(getDisplay(), new RGB(r, g, b));
		canvas.redraw();
	}

	public void setForegroundFont(int r, int g, int b) {
		if (this.foregroundFont != null) {
			this.foregroundFont.dispose();
		}
		this.foregroundFont = new Color(getDisplay(), new RGB(r, g, b));
		canvas.redraw();
	}

	/**
	 * The first triple is the yes color, the second the no color.
	 */
	public void setForeground(int rY, int gY, int bY, int rN, int gN, int bN) {
		if (this.foregroundNo != null) {
			this.foregroundNo.dispose();
		}
		if (this.foregroundYes != null) {
			this.foregroundYes.dispose();
		}
		this.foregroundNo = new Color(getDisplay(), new RGB(rN, gN, bN));
		this.foregroundYes = new Color(getDisplay(), new RGB(rY, gY, bY));
		canvas.redraw();
	}

	private class StatusPaintListener implements PaintListener {
		
		@Override
		public void paintControl(PaintEvent e) {
			final int width = getBounds().width;
			final int height = getBounds().height;


			// A new image is allocated for every paint and disposed, together with its GC, at the
			// end of this method.
			Image image = new Image(Display.getCurrent(), canvas.getBounds());
			
			GC gcImage = new GC(image);
			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			gcImage.setTextAntialias(SWT.ON);

			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);

			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());

			switch (theme) {
			case DARK:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
				break;
			case GREY:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			}


			// Fills the whole tile with the theme frame color, then the inset rectangle with the
			// custom background; for width 100 and height 60 the inner rectangle is (2, 2, 96,
			// 56), leaving a 2-pixel frame.
			gcImage.fillRoundRectangle(0, 0, width, height, rectangleRound, rectangleRound);

			gcImage.setBackground(background);
			gcImage.fillRoundRectangle(0 + border, 0 + border, width - (2 * border), height - (2 * border), rectangleRound, rectangleRound);//round rectangle


			Color t = null;
			
			switch (theme) {
			case DARK:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				break;
			case GREY:
				t = new Color(getDisplay(), new RGB(102, 106, 115));
				gcImage.setBackground(t);
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				break;
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			}
			if (t != null) {
				t.dispose();
				t = null;
			}

			// DARK and GREY end with white text; the default theme keeps the black foreground set
			// just above.
			switch (theme) {
			case DARK:
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				break;
			case GREY:
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				break;
			default:
				break;
			}

			// Without a status only the empty framed box is painted.
			if (status != null) {
				paintNumbers(e, gcImage);
			}

			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
		}

		private void paintNumbers(PaintEvent e, GC gcImage) {
			final int width = getBounds().width;
			final int height = getBounds().height;

			// Text may use the span between 15% of the width and the right border; for width 200
			// that is 32 to 198, so a string must stay narrower than 166 pixels.
			final int startFont = Math.round(width * 0.15f) + border;
			final int endFont = width - border;
			int center = (int) Math.round(height * 0.5);


			// search biggest possible font size 
			Font font = null;

			// A setting of -1 requests a search for the largest bold size whose count string fits;
			// any other value is used directly.
			if (FeedbackController.FUNCTION_FONT_SIZE == -1) {
				for (int i = 1; i < 220; i++) {
					font = new Font(e.display, "Arial", i, SWT.BOLD); //$NON-NLS-1$
					gcImage.setFont(font);
					final Point p = gcImage.stringExtent(isAlarm ? status.getFormattedFeedbackString() : status.getFormattedAvailableString());

					// A size fits while the string is narrower than the span and at least 10
					// pixels shorter than the tile; the first size that fails is replaced by the
					// previous one.
					if (p.x < endFont - startFont && p.y < height - 10) {
						// If no size up to 219 fails, the loop ends without a break and the
						// size-219 font is kept instead of disposed.
						if (i < 219) font.dispose();
					} else {
						font.dispose();
						font = new Font(e.display, "Arial", i - 1, SWT.BOLD); //$NON-NLS-1$
						break;
					}
				}
			} else {
				font = new Font(e.display, "Arial", FeedbackController.FUNCTION_FONT_SIZE, SWT.BOLD); //$NON-NLS-1$
			}

			gcImage.setFont(font);
			// Every count is drawn at center minus this value so its line box is centered
			// vertically.
			final int halfOfFontHeight = gcImage.getFontMetrics().getHeight() / 2;

			boolean onlyOneNumber = false;
			int widthSlash = gcImage.stringExtent("/").x; //$NON-NLS-1$

			if (isAlarm && FeedbackController.HIDE_FEEDBACK_NO) {
				onlyOneNumber = true;
			}
			if (!isAlarm && FeedbackController.HIDE_NO_AVAILABILITY) {
				onlyOneNumber = true;
			}

			// With the second count hidden, no slash space is reserved.
			if (onlyOneNumber) {
				widthSlash = 0;
			}

			// paint feedback yes
			if (foregroundYes == null) {
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1")); //$NON-NLS-1$
			} else {
				gcImage.setForeground(foregroundYes);
			}
			String tmp = Integer.toString(isAlarm ? status.getFeedbackYes() : status.getAvailable());

			int x = 0;
			int y = 0;

			// Under LEFT the yes count ends just left of the slash gap; for width 200, slash width
			// 10 and text width 30, x is 100 - 10 - 30 = 60, and with one number only x is 100 -
			// 15 = 85, centering it.
			switch (FeedbackController.FUNCTION_ALIGNMENT) {
			case CENTER:
				x = 10 + border;
				break;
			case LEFT:
				x = (width / 2) - widthSlash - (onlyOneNumber ? (gcImage.stringExtent(tmp).x / 2) : gcImage.stringExtent(tmp).x);
				break;
			default:
				break;
			}

			gcImage.drawText(tmp, x, center - (halfOfFontHeight), true);

			// paint / 
			if (!onlyOneNumber) {
				// The slash is drawn only under LEFT alignment, centered on the tile's middle.
				switch (FeedbackController.FUNCTION_ALIGNMENT) {
				case LEFT:
					switch (theme) {
					case BRIGHT:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						break;
					default:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					}
					gcImage.drawText("/", (width / 2) - (gcImage.stringExtent("/").x / 2), center - (halfOfFontHeight), true); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				default:
					break;
				}
			}

			// paint feedback no
			if (foregroundNo == null) {
				gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_1")); //$NON-NLS-1$
			} else {
				gcImage.setForeground(foregroundNo);
			}

			x = 0;
			// Under CENTER the second count is right-aligned 10 pixels plus the border from the
			// right edge; under LEFT it starts one slash width right of the middle.
			switch (FeedbackController.FUNCTION_ALIGNMENT) {
			case CENTER:
				if (isAlarm) {
					x = width - 10 - border - gcImage.stringExtent(Integer.toString(status.getFeedbackNo())).x;
				} else {
					x = width - 10 - border - gcImage.stringExtent(Integer.toString(status.getNotAvailable())).x;
				}
				break;
			case LEFT:
				x = (width / 2) + widthSlash;
				break;
			default:
				break;
			}

			// The second count is drawn only when its hide setting for the current mode is off.
			if (isAlarm && !FeedbackController.HIDE_FEEDBACK_NO) {
				tmp = Integer.toString(status.getFeedbackNo());
				gcImage.drawText(tmp, x, center - (halfOfFontHeight), true);
			}
			if (!isAlarm && !FeedbackController.HIDE_NO_AVAILABILITY) {
				tmp = Integer.toString(status.getNotAvailable());
				gcImage.drawText(tmp, x, center - (halfOfFontHeight), true);
			}

			// The count font is disposed here because the variable is reused for the name font.
			if (font != null) {
				font.dispose();
			}

			// paint function name
			if (foregroundFont != null) {
				gcImage.setForeground(foregroundFont);
			} else {
				switch (theme) {
				case BRIGHT:
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				default:
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					break;
				}
			}
			// The name font size is half of halfOfFontHeight; a count font 40 pixels high gives
			// size 10.
			font = new Font(e.display, "Calibri Light", (halfOfFontHeight) / 2, SWT.NORMAL); //$NON-NLS-1$
			gcImage.setFont(font);

			x = 0;
			y = 0;

			// CENTER centers the name in the tile; LEFT puts it in the bottom-left corner, inset
			// by offset plus border.
			switch (FeedbackController.FUNCTION_ALIGNMENT) {
			case CENTER:
				Point p = gcImage.stringExtent(status.getFunction());
				x = (width / 2) - (p.x / 2);
				y = (height / 2) - (p.y / 2);
				break;
			case LEFT:
				x = offset + border;
				y = height - gcImage.stringExtent(status.getFunction()).y - offset - border;
				break;
			default:
				break;
			}

			gcImage.drawText(status.getFunction(), x, y, true);

			// paint available
			if (isAlarm) {

				x = 0;
				tmp = Integer.toString(status.getAvailable());
				final Point extend = gcImage.stringExtent(tmp);

				switch (FeedbackController.FUNCTION_ALIGNMENT) {
				case CENTER:
					x = (width / 2) - extend.x / 2;
					break;
				case LEFT:
					x = width - (offset + border + extend.x);
					break;
				default:
					break;
				}

				gcImage.drawText(tmp, x, (height) - (extend.y) - offset - border, true);

			}
			if (font != null) {
				font.dispose();
			}
		}

	}

	@Override
	public void dispose() {
		// The widget is disposed first; then each owned color is released if it exists and is not
		// already disposed.
		super.dispose();
		if (background != null && !background.isDisposed()) {
			background.dispose();
		}
		if (foregroundFont != null && !foregroundFont.isDisposed()) {
			foregroundFont.dispose();
		}
		if (foregroundYes != null && !foregroundYes.isDisposed()) {
			foregroundYes.dispose();
		}
		if (foregroundNo != null && !foregroundNo.isDisposed()) {
			foregroundNo.dispose();
		}
	}

}
