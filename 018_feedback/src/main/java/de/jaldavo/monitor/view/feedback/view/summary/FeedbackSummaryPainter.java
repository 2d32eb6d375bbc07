/*
 * Draws three counts (red, orange, green) as one stacked, gradient-filled bar whose segments are
 * sized in proportion to the counts. The bar runs along whichever side of the control is longer.
 * setValues and setLoad store state on the composite and request a redraw, and the inner paint
 * listener reads that state. The listener renders everything into an off-screen image and copies
 * it to the control in one step. When the total is zero it shows a centred icon instead of a bar.
 * When the functions array holds a positive entry, the green segment is split into a count label
 * and a stack of coloured bands, one per non-zero entry.
 */
package de.jaldavo.monitor.view.feedback.view.summary;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.view.PersonListEntry;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.SharedImages;

import java.awt.Color;

import org.eclipse.jface.preference.IPreferenceStore;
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

public class FeedbackSummaryPainter extends Composite
{
	private final Canvas canvas;
	/**
	 * Inset in pixels at which the segments start; the gradients use width - 2 or height - 2 so
	 * that a one-pixel black frame stays visible on both sides.
	 */
	private static final int border = 1;
	private int green;
	private int orange;
	private int red;
	/**
	 * Cached sum of the three counts, set only in setValues; zero selects the icon-only rendering.
	 */
	private int total;
	/**
	 * Cleared by every setValues call and set by setLoad. With a zero total it shows the refresh
	 * icon in place of the bar; otherwise the icon is drawn over the bar.
	 */
	private boolean isLoad = false;
	/**
	 * Optional per-index counts that split the green segment; null, or no positive entry, means
	 * green gets a single centred label.
	 */
	private int[] functions = null;

	public FeedbackSummaryPainter(Composite parent, int style)
	{
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		// NO_BACKGROUND skips the platform background erase because each paint copies a full image
		// that already fills its own bounds.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
	}
	
	public int getWidth() {
		// Returns the canvas width, which FillLayout ties to this composite's client area.
		return canvas.getBounds().width;
	}
		
	/**
	 * Stores the functions array reference itself, so later changes to that array show up on the
	 * next paint.
	 */
	public void setValues(int green, int orange, int red, int[] functions) {
		isLoad = false;
		this.green = green;
		this.orange = orange;
		this.red = red;
		this.functions = functions;
		// Example: green 4, orange 2, red 1 gives total 7, which the paint listener divides into
		// the bar length.
		total = green + orange + red;
		canvas.redraw();
	}
	
	private class StatusPaintListener implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
			// Layout is measured from the composite bounds, while the image is sized from the
			// canvas bounds.
			int width = getBounds().width;
			int height = getBounds().height;
			Image image = new Image(Display.getCurrent(), canvas.getBounds());
			GC gcImage = new GC(image);
			gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
			gcImage.fillRectangle(image.getBounds());
			
			// A wider-than-tall control stacks red, orange and green from left to right; otherwise
			// they run from top to bottom.
			if (width > height) {
				int one = 0;
				if (total != 0) {
					// Integer pixels per unit. Example: width 200, total 7 gives 28, so red 1 is
					// 28 px and orange 2 is 56 px. Green takes 200 - 84 - 2 = 114 px, which
					// absorbs the rounding leftover. If total exceeds width, one is 0 and green
					// fills the whole bar.
					one = ((width / total));
				}
				// Base label size is 60% of the bar's thickness; the vertical branch uses the
				// width in the same way.
				int fontSize = (int) (height * 0.6);
				gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				if (isLoad && total == 0) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
					gcImage.fillRectangle(image.getBounds());
					// The 8-pixel offsets centre a 16-pixel icon.
					gcImage.drawImage(SharedImages.getImage("refresh"), width / 2 - 8, height / 2 - 8);
				} else if (total == 0) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
					gcImage.fillRectangle(image.getBounds());
					gcImage.drawImage(SharedImages.getImage("unknown"), width / 2 - 8, height / 2 - 8);
				}
				else {
					// The whole image is filled black first; pixels outside the gradients become
					// the frame and the gaps.
					gcImage.fillRectangle(image.getBounds());
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_2"));
					// fillGradientRectangle sweeps from the foreground colour to the background
					// colour; false makes the sweep run left to right.
					gcImage.fillGradientRectangle(border, border, red * one, height - 2, false);
					if (red != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						String tmp = Integer.toString(red);
						Point p = gcImage.stringExtent(tmp);
						// Shrinks the label until it fits the segment width. The loop tries 90%,
						// 80% and so on of the base size. Example with base 18: it tries 16, 14,
						// 13, 11, 9, 7, 5, 4 and 2, then stops when the rounded size reaches 0,
						// keeping the last font it set.
						if (p.x > (red * one)) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.x > (red * one) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						// Measured again with whichever font ended up set, so the label is centred
						// in the segment.
						p = gcImage.stringExtent(tmp);
						gcImage.drawString(tmp, ((red * one) / 2) - (p.x / 2), (height / 2) - (p.y / 2), true);
						if (!font.isDisposed()) {
							font.dispose();
						}

					}

					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_2"));
					// Orange starts right after the red pixels.
					gcImage.fillGradientRectangle(border + (red * one), border, orange * one, height - 2, false);
					if (orange != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
						String tmp = Integer.toString(orange);
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(tmp);
						if (p.x > (orange * one)) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.x > (orange * one) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						p = gcImage.stringExtent(tmp);
						gcImage.drawString(tmp, (red * one) + (((orange * one) / 2) - (p.x / 2)), (height / 2) - (p.y / 2), true);
						font.dispose();
					}

					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2"));
					// Green takes everything to the right edge, inside the frame, so any remainder
					// from the integer division of one lands here.
					gcImage.fillGradientRectangle(border + (orange * one) + (red * one), border, width - ((orange * one) + (red * one) + 2), height - 2, false);
					if (green != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
						String tmp = Integer.toString(green);
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(tmp);
						// Green's fit test uses the whole remaining width, not green * one.
						if (p.x > (width - ((orange * one) + (red * one) + 2))) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.x > (width - ((orange * one) + (red * one) + 2)) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						p = gcImage.stringExtent(tmp);
						// Split mode puts the count, in a half-size font, at one quarter of green
						// * one. It then paints the bands from the halfway point onward.
						if(hasFunctions()) {
							font.dispose();
							font = new Font(Display.getCurrent(), "Arial", Math.round(fontSize*0.5f), SWT.BOLD);
							gcImage.setFont(font);
							p = gcImage.stringExtent(tmp);
							gcImage.drawString(tmp, (red * one) + (orange * one) + ((green * one) / 4) - (p.x / 2), (height / 2) - (p.y / 2), true);
							
							IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
							int startY = border;
							int lastHeight = 0;
							int maxHeight = height-border-border;
							// Sum of all entries as a float. Each band's height is its entry's
							// share of maxHeight; for example, {1, 1} with maxHeight 38 gives two
							// bands of 19 px.
							float functionSum = 0;
							for (int i = 0; i<functions.length; i++) {
								functionSum += (float)functions[i];
							}
							for (int i = 0; i<functions.length; i++) {

								int function = functions[i];
								//paint functions
								if(function != 0) {

									// Band label is the first character of the preference whose
									// key ends in the one-based index i + 1, so the stored value
									// must be non-empty.
									char c = preferenceStore.getString(String.format("de.jaldavo.monitor.view.feedback.function.%d", i+1)).charAt(0);


									Color col = PersonListEntry.ColorPropertyManager.getColorForProperty(c);

									// The AWT colour is copied into an SWT colour, which is
									// disposed right after the fill because SWT colours hold
									// device resources.
									org.eclipse.swt.graphics.Color color = new org.eclipse.swt.graphics.Color (gcImage.getDevice(), col.getRed(), col.getGreen(), col.getBlue());
									gcImage.setBackground(color);

									// startY advances by the previous band's height before
									// filling. lastHeight is computed after the fill, so it is the
									// current band's height and is used in the next pass.
									startY += lastHeight;
									// Each band is filled to the full control height; later bands
									// paint over its lower part, so only the last band reaches the
									// bottom.
									gcImage.fillRectangle(border+(orange * one) + (red * one) + (green * one) / 2, startY, green * one, height);

									lastHeight = Math.round((float)function/functionSum*maxHeight);
									color.dispose();
									
									font.dispose();
									// Band labels start at a quarter of the base size and shrink
									// from 90% of that if they are wider than green * one.
									font = new Font(Display.getCurrent(), "Arial", Math.round(fontSize*0.25f), SWT.ITALIC);
									gcImage.setFont(font);
									tmp = new StringBuilder().append(c).toString();
									p = gcImage.stringExtent(tmp);
									
									if (p.x > (green * one)) {
										int fSize = Math.round(fontSize*0.25f);
										float percentage = .9f;
										int fontSizeCalculated = fSize;
										while(((fontSizeCalculated = Math.round(fSize*percentage))>0)) {
											font.dispose();
											font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.ITALIC);
											gcImage.setFont(font);
											p = gcImage.stringExtent(tmp);
											if (p.x > (green * one) && percentage != 0.0f) {
												percentage -= 0.1f;
											}
											else break;
										}
									}
									// The label sits at three quarters of the green width, centred
									// vertically within its band.
									gcImage.drawString(tmp, border+(orange * one) + (red * one)+(green * one)*3/4  - (p.x / 2), ( startY+ (lastHeight/2))-(p.y / 2), true);
								}
							}

							// The divider and the bottom and right borders are drawn last because
							// the full-height band fills paint over them.
							gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
							gcImage.fillRectangle(border+(orange * one) + (red * one) + (green * one) / 2, 0, 1, height);//divider
							gcImage.fillRectangle(0, height-1, width, 1);//bottom border
							gcImage.fillRectangle(width-1, 0, 1, height);//right border
						}
						else {
							gcImage.drawString(tmp, (red * one) + (orange * one) + ((green * one) / 2) - (p.x / 2), (height / 2) - (p.y / 2), true);
						}
						
						font.dispose();
					}
						
					if (isLoad) {
						// The icon is drawn 16 px above the coordinate one * total + border, on
						// top of the bar and labels.
						gcImage.drawImage(SharedImages.getImage("refresh"), (width / 2) - (16 / 2), (one * total) + border - 16);
					}
					
					//separator lines
					gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					// Separators come after the labels so they stay on top, and they are drawn
					// only for segments with a non-zero count.
					if (red != 0) {
						gcImage.fillRectangle(border + (red * one), border, 1, height);
					}
					if (orange != 0) {
						gcImage.fillRectangle(border + (orange * one) + (red * one), border, 1, height);
					}
				}
			}
			else {
				//vertical

				int one = 0;
				if (total != 0) {
					// Pixels per unit along the height; for example, height 100 and total 3 gives
					// 33, and green takes the 1-pixel remainder.
					one = ((height / total));
				}

				gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				int fontSize = (int) (width * 0.6);
				if (isLoad && total == 0) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
					gcImage.fillRectangle(image.getBounds());
					gcImage.drawImage(SharedImages.getImage("refresh"), (width / 2) - (16 / 2), (height / 2) - (16 / 2));
				} else	if (total == 0) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
					gcImage.fillRectangle(image.getBounds());
					gcImage.drawImage(SharedImages.getImage("unknown"), (width / 2) - (16 / 2), (height / 2) - (16 / 2));
				}
				else {
					gcImage.fillRectangle(image.getBounds());
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_2"));
					gcImage.fillGradientRectangle(border, border, width - 2, red * one, false);

					if (red != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
						String tmp = Integer.toString(red);
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						tmp = Integer.toString(red);
						Point p = gcImage.stringExtent(tmp);
						// In the vertical layout a label must fit the segment's height, so the
						// shrink loop compares p.y.
						if (p.y > (red * one)) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.y > (red * one) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						p = gcImage.stringExtent(tmp);
						gcImage.drawString(tmp, (width / 2) - (p.x / 2), ((red * one) / 2) - (p.y / 2), true);
						font.dispose();
					}

					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_2"));
					gcImage.fillGradientRectangle(border, border + (red * one), (width - 2), (orange * one), false);
					if (orange != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
						String tmp = Integer.toString(orange);
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(tmp);
						if (p.y > (orange * one)) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.y > (orange * one) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						p = gcImage.stringExtent(tmp);
						gcImage.drawString(tmp, (width / 2) - (p.x / 2), (red * one) + (((orange * one) / 2) - (p.y / 2)), true);
						font.dispose();
					}

					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
					gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2"));
					// Green fills from the end of orange to the bottom, inside the frame.
					gcImage.fillGradientRectangle(border, border + (orange * one) + (red * one), (width - 2), height - ((orange * one) + (red * one) + 2), false);
					if (green != 0) {
						gcImage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
						String tmp = Integer.toString(green);
						Font font = new Font(Display.getCurrent(), "Arial", fontSize, SWT.BOLD);
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(tmp);
						if (p.y > (height - ((orange * one) + (red * one) + 2))) {
							float percentage = .9f;
							int fontSizeCalculated = fontSize;
							while(((fontSizeCalculated = Math.round(fontSize*percentage))>0)) {
								font.dispose();
								font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.BOLD);
								gcImage.setFont(font);
								p = gcImage.stringExtent(tmp);
								if (p.y > (height - ((orange * one) + (red * one) + 2)) && percentage != 0.0f) {
									percentage -= 0.1f;
								}
								else break;
							}
						}
						
						// The vertical split keeps the half-size count centred in the right half,
						// at three quarters of the width, and stacks the bands in the left half.
						if(hasFunctions()) {
							font.dispose();
							font = new Font(Display.getCurrent(), "Arial", Math.round(fontSize*0.5f), SWT.BOLD);
							gcImage.setFont(font);
							p = gcImage.stringExtent(tmp);
							int center = width / 2 + width / 4;
							gcImage.drawString(tmp, center  - (p.x / 2), (red * one) + (orange * one) + ((green * one) / 2) - (p.y / 2), true);
							
							IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
							// Bands start at the top of the green segment and share green's
							// height.
							int startY = border +(orange * one) + (red * one);
							int lastHeight = 0;
							int maxHeight = height-((orange * one) + (red * one) + 2);
							float functionSum = 0;
							for (int i = 0; i<functions.length; i++) {
								functionSum += (float)functions[i];
							}
							for (int i = 0; i<functions.length; i++) {
								int function = functions[i];
								//paint functions
								if(function != 0) {
									char c = preferenceStore.getString(String.format("de.jaldavo.monitor.view.feedback.function.%d", i+1)).charAt(0);
									Color col = PersonListEntry.ColorPropertyManager.getColorForProperty(c);

									org.eclipse.swt.graphics.Color color = new org.eclipse.swt.graphics.Color (gcImage.getDevice(), col.getRed(), col.getGreen(), col.getBlue());
									gcImage.setBackground(color);

									startY += lastHeight;

									// Each band covers the left half, using the full green height
									// from startY; the next band overwrites the part below its own
									// start.
									gcImage.fillRectangle(border, startY, width/2-1,height-((orange * one) + (red * one) + 2));



									lastHeight = Math.round((float)function/functionSum*maxHeight);
									color.dispose();
									tmp = new StringBuilder().append(c).toString();
									p = gcImage.stringExtent(tmp);
									// The label keeps the half-size count font unless it is taller
									// than its band. In that case sizes from 90% of a quarter of
									// the base size are tried downward.
									if (p.y > (lastHeight)) {
										int fSize = Math.round(fontSize*0.25f);
										float percentage = .9f;
										int fontSizeCalculated = fSize;
										while(((fontSizeCalculated = Math.round(fSize*percentage))>0)) {
											font.dispose();
											font = new Font(Display.getCurrent(), "Arial", fontSizeCalculated, SWT.ITALIC);
											gcImage.setFont(font);
											p = gcImage.stringExtent(tmp);
											if (p.y > (lastHeight) && percentage != 0.0f) {
												percentage -= 0.1f;
											}
											else break;
										}
									}	
									// The label is centred in the left half, at one quarter of the
									// width.
									gcImage.drawString(tmp, (width / 4) -1 - (p.x / 2), ( startY+ (lastHeight/2))-(p.y / 2), true);


								}
							}

							gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
							// The divider spans only the green segment, at the horizontal middle.
							gcImage.fillRectangle(width/2-0, (orange * one)+(red * one)+border, 1, (height-((orange * one) + (red * one) + 2)));//divider
							gcImage.fillRectangle(0, height-1, width, 1);//bottom border

						}
						else {
							gcImage.drawString(tmp, (width / 2) - (p.x / 2), (red * one) + (orange * one) + ((green * one) / 2) - (p.y / 2), true);
						}
						font.dispose();
					}
					
					if (isLoad) {
						gcImage.drawImage(SharedImages.getImage("refresh"), (width / 2) - (16 / 2), (one * total) + border - 16);
					}
					
					//separator lines
					gcImage.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					if (red != 0) {
						gcImage.fillRectangle(border, border + (red * one), width, 1);
					}
					if (orange != 0) {
						gcImage.fillRectangle(border, border + (orange * one) + (red * one), width, 1);
					}
				}
			}

			// The finished image is copied to the control in one draw, so no partly drawn bar is
			// shown.
			e.gc.drawImage(image, 0, 0);

			//dispose
			image.dispose();
			gcImage.dispose();
		}
		
		/**
		 * True only if functions is non-null and some entry is above zero; both split branches
		 * depend on this check before they read the array.
		 */
		private boolean hasFunctions() {
			boolean hasFunctions = functions != null;
			if(hasFunctions) {
				hasFunctions = false;
				for(int i = 0;i<functions.length;i++) {
					if(functions[i]>0) {
						hasFunctions = true;
						break;
					}

				}
				
			}
			return hasFunctions;
		}
		
	}
	
	/**
	 * The flag stays set until the next setValues call clears it.
	 */
	public void setLoad(boolean isLoad) {
		this.isLoad  = isLoad;
		canvas.redraw();
	}

}
