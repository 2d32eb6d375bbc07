/*
 * Draws one string centered in the widget and scales its font so the text fills the client area,
 * on one line or on several. The font starts at 50 points, and painting grows or shrinks its
 * height in steps of 2 until the text's extent just fits. A width|height|text key records the last
 * fit, so the font is refitted only when the size or the text changes. In multi-line mode the text
 * is broken at the delimiter and after every maxWords words, and the fit is judged on the longest
 * line times the line count. The widget owns its two colors and its font, replaces them in the
 * setters and frees them in dispose.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class ExpandableJLabel extends Composite {

	private final static String FONT_NAME = "Arial Black";

	/**
	 * Splits the text into lines in multi-line mode; the two-character sequence backslash-n is
	 * taken as a real newline.
	 */
	private String delimiter = ""; //$NON-NLS-1$
	/**
	 * Number of words on a line before splitText starts a new line.
	 */
	private int maxWords = 2;

	private boolean isMultiline = false;

	private String text = ""; //$NON-NLS-1$
	/**
	 * Key of the last font fit, in the form width|height|text; while it matches the current key,
	 * painting reuses the current font size.
	 */
	private String calcFontSizeHash = ""; //$NON-NLS-1$

	private Color foreground;
	private Color background;
	/**
	 * Owned by this widget and replaced in place during painting, so the fitted height carries
	 * over to later paints.
	 */
	private Font font;

	public ExpandableJLabel(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListenerImpl());

		this.font = new Font(getDisplay(), FONT_NAME, 50, SWT.NORMAL);
		setBackgroundRGB(ThemeManager.THEME.background);
		setForegroundRGB(ThemeManager.THEME.foreground);
		
		// The MULTI style bit in the constructor's style turns on multi-line mode.
		this.isMultiline = (style & SWT.MULTI) != 0;
	}

	public void setMultiline(boolean isMultiline) {
		this.isMultiline = isMultiline;
	}

	public String getText() {
		return text;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * A null RGB is ignored, and the old color is disposed before it is replaced; nothing is
	 * redrawn here, which is what triggerRedraw is for.
	 */
	public void setForegroundRGB(RGB toSwitch) {

		if (toSwitch == null) {
			return;
		}
		
		
		if (foreground != null && !foreground.isDisposed()) {
			foreground.dispose();
		}
		this.foreground = new Color(getDisplay(), toSwitch);
	}
	
	public void triggerRedraw() {
		redraw();
	}
	
	public void setBackgroundRGB(RGB toSwitch) {
		if (toSwitch == null) {
			return;
		}
		if (background != null && !background.isDisposed()) {
			background.dispose();
		}
		this.background = new Color(getDisplay(), toSwitch);
	}

	public void setMaxNumberOfWordsPerLine(int maxNumber) {
		this.maxWords = maxNumber;
	
	}
	
	public void setText(String text) {
		// Unchanged text returns without a redraw; the argument must not be null, since equals is
		// called on it.
		if(text.equals(this.text)) {
			return;
		}
		this.text = text;
		if(isDisposed()) {
			return;
		}
		redraw();
	}
	
	public void setBold(boolean isBold) {
		if (font != null && !font.isDisposed()) {
			font.dispose();
		}
		// Clearing the key makes the next paint refit this new 50-point font.
		this.font = new Font(getDisplay(), "Arial", 50, isBold ? SWT.BOLD : SWT.NORMAL); //$NON-NLS-1$
		calcFontSizeHash = ""; //$NON-NLS-1$
	}
	
	public void setText(String text, boolean reCalcFontSize) {
		setText(text);
	}

	/**
	 * Returns the first entry with the most characters, not the widest in pixels; an empty list
	 * gives an empty string.
	 */
	private static String GET_LONGEST_STRING(List<String> splittedText) {
		String s = ""; //$NON-NLS-1$
		for (String t : splittedText) {
			if (t.length() > s.length()) {
				s = t;
			}
		}
		
		return s;
	}
	

	@Override
	public void dispose() {
		if (background != null && !background.isDisposed()) {
			background.dispose();
		}

		if (foreground != null && !foreground.isDisposed()) {
			foreground.dispose();
		}

		if (font != null && !font.isDisposed()) {
			font.dispose();
		}

		super.dispose();
	}

	class PaintListenerImpl implements PaintListener {

		private static final int STEP_SIZE = 2;

		@Override
		public void paintControl(PaintEvent e) {

			final GC gc = e.gc;

			gc.setBackground(background);
			gc.setForeground(foreground);
			
			// A disposed font is replaced by a fresh 50-point font so setFont is never handed a
			// disposed one.
			if (font.isDisposed()) {
				font = new Font(getDisplay(), FONT_NAME, 50, SWT.NORMAL);
			}
			
			gc.setFont(font);

			int width = getClientArea().width;
			int height = getClientArea().height;

			// The background is filled before the empty-text check, so an empty label is still
			// cleared.
			gc.fillRectangle(0, 0, width, height);

			if (text == null || text.isEmpty()) {
				return;
			}

			try {
				// Example key "300|80|Hello"; the font is refitted only when this differs from the
				// stored key.
				String currentFontSizeHash = String.format("%d|%d|%s", width, height, text); //$NON-NLS-1$
				final boolean calcFontSize = !calcFontSizeHash.equals(currentFontSizeHash);
				
				if(isMultiline) {
					paintMultiline(gc, width, height, calcFontSize);
				}else {
					paintSingleline(gc, width, height, calcFontSize);
				}
			} catch (Exception e1) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", "Fehler beim Rendern des Textes", e1)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			
		}

		private void paintSingleline(GC gc, int width, int height, boolean calcFontSize) {
			if (calcFontSize) {
				calcFontSizeHash = String.format("%d|%d|%s", width, height, text); //$NON-NLS-1$

				Point stringExtend = gc.stringExtent(text);
				// If the text fits, the font grows by 2 until one dimension reaches the bounds,
				// then steps back by 2 with a minimum of 1. For example, 20 fits, 22 fits and 24
				// is too wide, so the result is 22.
				if (stringExtend.x < width && stringExtend.y < height) {
					FontData fontData;
					do {
						fontData = font.getFontData()[0];
						font.dispose();

						fontData.setHeight(fontData.getHeight() + STEP_SIZE);

						font = new Font(getDisplay(), fontData);
						gc.setFont(font);
						stringExtend = gc.stringExtent(text);
					} while (stringExtend.x < width && stringExtend.y < height);
					fontData = font.getFontData()[0];
					font.dispose();

					final int newHeight = fontData.getHeight() - STEP_SIZE;
					if (newHeight <= 0) {
						fontData.setHeight(1);
						font = new Font(getDisplay(), fontData);
						gc.setFont(font);
					} else {
						fontData.setHeight(newHeight);
						font = new Font(getDisplay(), fontData);
						gc.setFont(font);
					}
				} else {
					// If the text is too large, the font shrinks by 2 per step until it fits,
					// stopping at height 1.
					while (stringExtend.x > width || stringExtend.y > height) {
						FontData fontData = font.getFontData()[0];
						font.dispose();

						final int newHeight = fontData.getHeight() - STEP_SIZE;
						if (newHeight <= 0) {
							fontData.setHeight(1);
							font = new Font(getDisplay(), fontData);
							gc.setFont(font);
							break;
						}
						fontData.setHeight(newHeight);

						font = new Font(getDisplay(), fontData);
						gc.setFont(font);

						stringExtend = gc.stringExtent(text);
					}
				}

			}

			Point stringExtend = gc.stringExtent(text);
			final int x = width / 2 - stringExtend.x / 2;
			final int y = height / 2 - stringExtend.y / 2;
			// The transparent flag keeps the background filled earlier visible behind the glyphs.
			gc.drawString(text, x, y, true);
			
		}

		private void paintMultiline(GC gc, int width, int height, boolean calcFontSize) {

			// The lines are computed on every paint, but the font is refitted only when
			// calcFontSize is set.
			List<String> splittedText = splitText();
			String longestLine = GET_LONGEST_STRING(splittedText);
			int numberOfLines = splittedText.size();
			Point stringExtend = gc.stringExtent(longestLine);
			
			if (calcFontSize) {
				calcFontSizeHash = String.format("%d|%d|%s", width, height, text); //$NON-NLS-1$

				// The fit uses the pixel width of the longest line by character count and its
				// height times the number of lines.
				if (stringExtend.x < width && stringExtend.y * numberOfLines < height) {
					FontData fontData;
					do {
						fontData = font.getFontData()[0];
						font.dispose();

						fontData.setHeight(fontData.getHeight() + STEP_SIZE);

						font = new Font(getDisplay(), fontData);
						gc.setFont(font);
						stringExtend = gc.stringExtent(longestLine);
					} while (stringExtend.x < width && stringExtend.y * numberOfLines < height);
					
					// The font steps back only on a strict overshoot; if the loop stopped at exact
					// equality, the larger size is kept.
					if(stringExtend.x > width || stringExtend.y * numberOfLines > height) {
						fontData = font.getFontData()[0];
						font.dispose();
						fontData.setHeight(fontData.getHeight() - STEP_SIZE);

						font = new Font(getDisplay(), fontData);
						gc.setFont(font);
						stringExtend = gc.stringExtent(longestLine);
					}
					
				} else {

					while (stringExtend.x > width || stringExtend.y * numberOfLines > height) {
						FontData fontData = font.getFontData()[0];
						font.dispose();

						final int newHeight = fontData.getHeight() - STEP_SIZE;
						if (newHeight <= 0) {
							fontData.setHeight(1);
							font = new Font(getDisplay(), fontData);
							gc.setFont(font);
							break;
						}
						fontData.setHeight(newHeight);

						font = new Font(getDisplay(), fontData);
						gc.setFont(font);

						stringExtend = gc.stringExtent(longestLine);
					}
				}
			}
			
			// Centers the block vertically, e.g. height 200, line height 40 and 3 lines gives
			// start 40; each line then advances by its own extent height.
			int start = (height - stringExtend.y * numberOfLines) / 2;
			for (String str : splittedText) {
				stringExtend = gc.stringExtent(str);

				final int x = width / 2 - stringExtend.x / 2;
				gc.drawString(str, x, start, true);
				start += stringExtend.y;
			}

		}

		/**
		 * Splits at the delimiter, then wraps each segment after maxWords words. For example, "a b
		 * c|d" with delimiter "|" and maxWords 2 gives "a b", "c", "d".
		 */
		private List<String> splitText() {
			List<String> splittedText = new ArrayList<String>();

			String tmp = ""; //$NON-NLS-1$
			// Other delimiters are quoted so split treats them literally, not as a regex.
			if (delimiter.equals("\\n")) { //$NON-NLS-1$
				tmp = "\n"; //$NON-NLS-1$
			} else {
				tmp = Pattern.quote(delimiter);
			}

			String[] splitted = text.split(tmp);

			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < splitted.length; i++) {
				int ii = 0;
				// The tokenizer splits on space, newline and each single character of the
				// delimiter.
				StringTokenizer tok = new StringTokenizer(splitted[i], delimiter.equals("\\n") ? " \n" : delimiter + " \n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				while (tok.hasMoreTokens()) {
					final String word = tok.nextToken();
					ii++;

					// Once the count exceeds maxWords, the current line is flushed and the count
					// restarts at 1 for this word.
					if (ii > maxWords) {
						splittedText.add(buf.toString().trim());
						buf = new StringBuffer();
						ii = 1;
					}

					buf.append(word);
					buf.append(" "); //$NON-NLS-1$
				}

				// Each segment but the last ends its own line; the final add after the loop means
				// the list always has at least one entry, possibly empty.
				if (i != splitted.length - 1) {
					splittedText.add(buf.toString().trim());
					buf = new StringBuffer();
				}
			}

			splittedText.add(buf.toString().trim());
			return splittedText;
		}

	}
}
