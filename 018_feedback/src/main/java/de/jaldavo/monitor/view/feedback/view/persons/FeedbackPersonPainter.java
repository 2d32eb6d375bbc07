/*
 * Draws one person as a tile on a canvas and lets a click toggle that person's feedback. Each
 * paint builds an offscreen image in layers: a theme frame, a body filled with the status color,
 * an optional theme-colored name area, an availability stripe at the right edge, an optional
 * person symbol, the name or free text sized to fit, and then function badges. It then copies the
 * finished image onto the canvas. A mouse-up flips the feedback between HERE and NONE and notifies
 * the controller, and each mouse move rebuilds the tooltip. The static layout fields are shared by
 * every instance, and each constructor call rewrites offset from its own height.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackHelper;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSource;
import de.jaldavo.monitor.view.feedback.view.Messages;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class FeedbackPersonPainter extends Composite {

	/**
	 * Receives all painting and mouse input; it is created with NO_BACKGROUND because every paint
	 * covers its whole area with the offscreen image.
	 */
	private final Canvas canvas;
	
	/**
	 * Static and reassigned in every constructor, so the most recently built painter's height sets
	 * the inset for all painters.
	 */
	public static int offset = 1;
	/**
	 * Vertical space kept for function badges; when badges are shown the text is lifted by half of
	 * it, 10 px.
	 */
	public static final int expandedHeight = 20;
	/**
	 * Width in pixels of the availability stripe drawn against the right edge of the tile.
	 */
	public static int availabilityWidth = 5;
	/**
	 * Inset in pixels between the frame and the status body; half of it (1 px with the value 2) is
	 * the width of the separator line.
	 */
	public static int border = 2;
	public static boolean SHOW_STATUS_STRING = false;
	
	/**
	 * With 0, fillRoundRectangle draws square corners, and paintBackgroundForName subtracts
	 * nothing from the name area width.
	 */
	private static final int rectangleRound = 0;
	
	/**
	 * When true, the status color covers the whole tile, the name area and separator are skipped,
	 * and in the bright theme the text color depends on the feedback.
	 */
	private boolean colorFullWidth = false;
	
	private final FeedbackPerson feedbackPerson;
	private final ETheme theme = ThemeManager.THEME;
	
	/**
	 * Left x position where the name area begins, leaving a strip for the symbol to its left;
	 * paintControl may set it to border, and that value then persists for all later paints.
	 */
	private int startFont = 0;
	/**
	 * Zero or less means the name font is fitted on every paint; a positive value is used directly
	 * as the point size.
	 */
	private int fixedFontSize = 0;
	
	/**
	 * These three colors are created per instance and released in dispose.
	 */
	private Color grey = new Color(Display.getDefault(), new RGB(102, 106, 115));
	private Color lightBlue = new Color(Display.getDefault(), new RGB(66, 139, 202));
	private Color lighterBlue = new Color(Display.getDefault(), new RGB(161, 211, 255));

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public FeedbackPersonPainter(Composite parent, final FeedbackPerson feedbackPerson, int height, int startFont, int style) {
		super(parent, style);	
		this.startFont = startFont;
		this.feedbackPerson = feedbackPerson;
		this.setBackground(parent.getBackground());
		this.setLayout(new FillLayout());
		// FillLayout stretches this single child over the composite, so the composite bounds read
		// during painting match the canvas bounds.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                // HERE becomes NONE and any other value becomes HERE; for example, clicking a
                // person who answered YES sets HERE.
                EFeedback feedback = feedbackPerson.getFeedback();
                
                if (feedback==EFeedback.HERE) {
                	feedback = EFeedback.NONE;
                } else {
                	feedback = EFeedback.HERE;
                }
                	
                feedbackPerson.setFeedback(feedback, true);
                // The source is marked as Here so the new value is attributed to this click before
                // the controller refreshes without the flag.
                feedbackPerson.setSource(EFeedbackSource.Here);
                FeedbackController.getInstance().update(false);
                // Only with this preference set is the new value also handed to FeedbackHelper; it
                // is read back through getFeedback after setFeedback.
                if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.manual"))
                	FeedbackHelper.getInstance().addFeedback(feedbackPerson, feedbackPerson.getFeedback());
			}
		});
		
		
		// The listener is registered for MouseMove, so the tooltip is rebuilt on every move and
		// always reflects the current feedback.
		canvas.addListener (SWT.MouseMove, new Listener () {
		    public void handleEvent (Event event) {
		        switch (event.type) {
		            case SWT.MouseMove :
		            case SWT.MouseEnter : {
		        		// The fallback text is used when no case below matches; for FREE the
		        		// person's own free text is used instead.
		        		String status = Messages.FeedbackEntry_Comming;
		        		switch (feedbackPerson.getFeedback()) {
			        		case HERE:
			        			status = Messages.FeedbackPersonEntry_Here;
			        			break;
			        		case YES:
			        			status = Messages.FeedbackPersonEntry_Yes;
			        			break;
			        		case NO:
			        			status = Messages.FeedbackEntry_DontComming;
			        			break;
			        		case FREE:
			        			status = feedbackPerson.getFree();
			        			break;
			        		case TIME:
			        			status = Messages.PersonEntry_FeedbackYesApager;
			        			break;
			        		case ABSENT:
			        			status = Messages.FeedbackPersonPainter_Absent;
			        			break;
			        		case READ:
			        			status = Messages.FeedbackPersonPainter_Read;
			        			break;
			        		case RECEIVED:
			        			status = Messages.FeedbackPersonPainter_Received;
			        			break;
			        		case NONE:
			        			status = Messages.PersonEntry_NoFeedback;
			        			break;
			        		default:
			        			break;
		        		}

		            	// NLS.bind fills the template's {0} and {1} placeholders with the status
		            	// text and the person's name.
		            	canvas.setToolTipText(NLS.bind(Messages.PersonEntry_ToolTip, status, feedbackPerson.getName()));
		                break;
		            }
		            default:
		            	break;
		        }
		    }
		});
		
		// The preference is read once here, so existing painters keep the value they were built
		// with.
		colorFullWidth = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.fullcolorwidth");
		// The inset is about 8% of the height; for example, height 40 gives round(3.2) = 3.
		offset = (int) Math.round(height * 0.08);
	}
	
	public int getFixedFontSize() {
		return fixedFontSize;
	}
	
	/**
	 * Only a positive size counts as fixed; 0, the initial value, selects fitting.
	 */
	public boolean hasFixedFontSize() {
		if (fixedFontSize>0) return true;
		return false;
	}
	
	public void setFixedFontSize(int fixedFontSize) {
		this.fixedFontSize = fixedFontSize;
	}

	@Override
	public void dispose() {
		// The widget is disposed first, then each color; the guards keep a repeated dispose from
		// freeing a color twice.
		super.dispose();
		
		if (grey!=null && !grey.isDisposed()) grey.dispose();
		if (lightBlue!=null && !lightBlue.isDisposed()) lightBlue.dispose();
		if (lighterBlue!=null && !lighterBlue.isDisposed()) lighterBlue.dispose();
	}
	
	/**
	 * The paint state (GC, image, event) is kept in fields so the helper methods can share it; it
	 * is valid only inside paintControl.
	 */
	private class StatusPaintListener implements PaintListener{

		private GC gcImage;
		private Image image;
		private PaintEvent e;
		/**
		 * Evaluated once when the listener is created in the constructor, not on each paint.
		 */
		boolean showFunctions = FeedbackController.getInstance().showFunctions();
		private int expandedHeightLocal = expandedHeight;
		 
		public StatusPaintListener() {}
		
		@Override
		public void paintControl(PaintEvent e) {
			
			this.e = e;
			
			int width = FeedbackPersonPainter.this.getBounds().width;
			final int height = FeedbackPersonPainter.this.getBounds().height;
			// The text height limit leaves room for badges; with offset 3 and height 40 it is
			// 40-10-15 = 15 with badges and 40-12 = 28 without.
			int fontHeight = height-10-5*offset;
			if(!feedbackPerson.hasFunctions() || !showFunctions ) {
				fontHeight = height - 4*offset;			
			}

			// All layers go to an image sized to the canvas, so the canvas receives the finished
			// tile in a single drawImage at the end.
			image = new Image(Display.getCurrent(), canvas.getBounds());
			gcImage = new GC(image);
			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
	        
	        e.gc.setAntialias(SWT.ON);
	        
	        // The vertical midpoint, shared by the text and badge placement.
	        int center = (int) Math.round(height * 0.5);
		
	        // The order matters: each fill paints over the earlier ones, so the name area later
	        // covers the status body except for the strip left of startFont.
	        paintBackground(width, height);

	        paintFeedbackStatus(width, height);
	        
	        paintBackgroundForName(width, height);
	        
	        // This must run before the symbol and separator are drawn, since both read startFont;
	        // without symbols the text then starts just inside the border.
	        if (colorFullWidth && !FeedbackController.getInstance().isShowSymbols()) {
	        	startFont = border;
	        }
	        
	        paintAvailabilityBackground(height);
	        
	        paintPersonImage(height);
	        
	        paintBorderBetweenAvailabilityAndName(height);
			
	        // From here on, width is the width of the text area only, used for fitting and
	        // centering.
	        width = width - startFont;

	        setForegroundColorForName();
			
			// Starting with the status text as FeedBackText or Name ! 
			if (feedbackPerson.getFeedback() == EFeedback.FREE && feedbackPerson.getFree() != null && !feedbackPerson.getFree().equals("")) {
				// Free text replaces the name only when the person is FREE, the text is non-empty
				// and isShowFreeText is set; otherwise the name is drawn bold.
				if (!feedbackPerson.isShowFreeText()) {
					paintNameWithFeedback(width, fontHeight, center);
				} else {
					// overwrite the name with the free feedback
					paintFreeFeedbackText(width, fontHeight, center);
				}
			} else paintName(width, fontHeight, center);
			
			// Badges are drawn last so they sit on top of the name area.
			paintFunctions(height, center);
			
			// The image and its GC are created on every paint, so both are disposed right after
			// copying.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
		}

		/**
		 * Sets the colors for the name text of the person depending on the theme and
		 * the preference colorFullWidth (set by user). With full width coloring in the
		 * bright theme, the text stays black for persons without an actual feedback.
		 */
		
		private void setForegroundColorForName() {
	        
			switch (theme) {				
				case DARK:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					break;
				case GREY:
					gcImage.setBackground(grey);
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					break;
				case BRIGHT:
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
					// With full-width coloring, READ, RECEIVED and NONE keep black text; every
					// other feedback is drawn in white on its status color.
					if (colorFullWidth) {
						//must know if feedback from person was entered, else we don't want to paint the
						//name in white
						switch(feedbackPerson.getFeedback()) {
							case READ:
							case RECEIVED:
							case NONE:
								gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
							default:
								gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));	
								break;
						}
					} else gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));			
					break;
			}
		}

		private void paintBorderBetweenAvailabilityAndName(int height) {
			switch (theme) {
			case DARK:
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY"));
				break;
			case GREY:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			case BRIGHT:
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));	
				break;
			}
			// A vertical line border/2 wide on the left edge of the name area, separating it from
			// the symbol strip; it is skipped with full-width coloring.
			if(!colorFullWidth) gcImage.fillRectangle(0 + offset + border + startFont, 0 + offset + border, border/2, height-offset-2*border);
		}

		private void paintAvailabilityBackground(int height) {
			switch(feedbackPerson.getAvailability()) {
				case AVAILABLE:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
					break;
				case NOT_AVAILABLE:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_22"));
					break;
				case TEMP_NOT_AVAILABLE:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
					break;
				case UNKNOWN:
				default:
					break;
			}
			// The stripe sits inside the right border; for example, width 200 puts it at x =
			// 200-2-5 = 193, 5 px wide. UNKNOWN draws nothing.
			if (feedbackPerson.getAvailability()!=EAvailability.UNKNOWN) gcImage.fillRectangle(FeedbackPersonPainter.this.getBounds().width-border-availabilityWidth, offset+border, availabilityWidth, height - 2*border -offset);
	        
		}

		private void paintBackgroundForName(int width, int height) {
			// without full width coloring the name gets its own background in the theme color
			switch (theme) {
			case DARK:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			case GREY:
				gcImage.setBackground(grey);
				break;
			case BRIGHT:
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
				break;
			}
			
	        // Both fills cover the area from the left edge of the name area to border pixels
	        // before the right edge; with rectangleRound 0 they cover the same rectangle.
	        if(!colorFullWidth) gcImage.fillRoundRectangle(0+offset + border + startFont, 0 + offset + border, width - offset - 2* border - startFont, height - offset - 2*border, rectangleRound, rectangleRound);
			if(!colorFullWidth) gcImage.fillRectangle(0+offset + border + startFont, 0 + offset + border, width - offset - 2*border - startFont-rectangleRound, height - offset - 2*border);
		}

		private void paintNameWithFeedback(final int width, int fontHeight, int center) {
			Font font = null;
			
			if(!hasFixedFontSize()) {
				// Sizes 1 to 119 are tried, and the loop stops at the first one whose text reaches
				// width-5*offset or fontHeight, keeping one size smaller; for example, if size 13
				// measures 15 px high against a limit of 15, size 12 is used.
				for(int i = 1; i < 120; i++) {
					font = new Font(e.display, "Arial" , i, SWT.BOLD);
					gcImage.setFont(font);
				
				    Point p = gcImage.stringExtent(feedbackPerson.getName());
				    
				    int textHeight = p.y;
				    if(p.x >= width - 5*offset || textHeight >= fontHeight) {
				    	font.dispose();
				    	font = new Font(e.display, "Arial" , i-1, SWT.BOLD);
				    	break;
				    }
				    
					// Size 119 is not disposed, so a font remains when no size reaches the limits.
					if (i < 119) font.dispose();
				}	
			} else font = new Font(e.display, "Arial" , fixedFontSize, SWT.BOLD);

			gcImage.setFont(font);
			    
		    int y = 0;
		    int x;
		    
			// Centering applies only when the composite was created with SWT.CENTER; the text is
			// centered within the text area and then shifted right by startFont.
			if((getStyle() & SWT.CENTER) != 0 ) {
				x = ((int)(width - gcImage.stringExtent(feedbackPerson.getName()).x)/2) + startFont;
			} else x = (int) (0 + 2*offset + startFont + 5);
			// With badges shown, the text is lifted by expandedHeightLocal/2, 10 px, above the
			// true center.
			if(feedbackPerson.hasFunctions() && showFunctions) {
				y = center - gcImage.getFontMetrics().getHeight()/2 - expandedHeightLocal/2;
			} else y = center - gcImage.getFontMetrics().getHeight()/2;
			
			gcImage.drawText(feedbackPerson.getName(), x, y, true);
			
			if (font!=null) font.dispose();
		}
		
		/**
		 * Calculates the appropriate font size for the given text to fit within the available space.
		 *
		 * @param text The text to calculate the font size for
		 * @param maxWidth The maximum width available for the text
		 * @param maxHeight The maximum height available for the text
		 * @param flags The font style flags (e.g., SWT.BOLD)
		 * @return The calculated Font object, must be disposed by caller
		 */
		private Font calculateFont(String text, int maxWidth, int maxHeight, int flags) {
		    Font font = null;
		    
		    // Find the largest font size that fits within the available space
		    for(int i = 1; i < 120; i++) {
		        font = new Font(e.display, "Arial", i, flags);
		        gcImage.setFont(font);
		        
		        Point p = gcImage.stringExtent(text);
		        int textHeight = p.y;
		        
		        // The width margin is 5*offset; for example, maxWidth 150 and offset 3 require
		        // text narrower than 135 px.
		        if(p.x >= maxWidth - 5*offset || textHeight >= maxHeight) {
		            font.dispose();
		            font = new Font(e.display, "Arial", i - 1, flags);
		            break;
		        }
		        
		        if (i < 119) font.dispose();
		    }
		    
		    return font;
		}
		
		private void paintFreeFeedbackText(int width, int fontHeight, int center) {
			// Calculate appropriate font size for free text
		    Font font = calculateFont(feedbackPerson.getFree(), width, fontHeight, SWT.NONE);
			// Free text is fitted in plain style and placed with the same rules as the name.
			gcImage.setFont(font);
			    
		    int y = 0;
		    int x;
		    
			if((getStyle() & SWT.CENTER) != 0 ) {
				x = ((int)(width - gcImage.stringExtent(feedbackPerson.getFree()).x)/2) + startFont;
			} else x = (int) (0 + 2*offset + startFont + 5);
			if(feedbackPerson.hasFunctions() && showFunctions) {
				y = center - gcImage.getFontMetrics().getHeight()/2 - expandedHeightLocal/2;
			} else y = center - gcImage.getFontMetrics().getHeight()/2;
			
			gcImage.drawText(feedbackPerson.getFree(), x, y, true);
			
			if (font!=null) font.dispose();			
		}

		private void paintName(int width, int fontHeight, int center) {
			Font font = null;
			
			// Names of persons who answered YES are bold, both when fitted and at a fixed size.
			if(!hasFixedFontSize()) {
				font = calculateFont(feedbackPerson.getName(), width, fontHeight, 
				                     feedbackPerson.getFeedback() == EFeedback.YES ? SWT.BOLD : SWT.NONE);
			} else {
				font = new Font(e.display, "Arial" , fixedFontSize, 
				                feedbackPerson.getFeedback() == EFeedback.YES ? SWT.BOLD : SWT.NONE);
			}
			
			gcImage.setFont(font);
			
			boolean needSpaceForFunctions = feedbackPerson.hasFunctions() && showFunctions;
			// For example, center 20, font height 14 and badges shown give startY = 20-7-10 = 3.
			int startY = center - gcImage.getFontMetrics().getHeight()/2 - (needSpaceForFunctions ? expandedHeightLocal/2 : 0);
			int startX;
			if((getStyle() & org.eclipse.swt.SWT.CENTER) != 0 ) {
				startX = ((int)(width - gcImage.stringExtent(feedbackPerson.getName()).x)/2) + startFont;
			} else startX = (int) (0 + 2*offset + startFont + 5);

	        gcImage.drawText(feedbackPerson.getName(), startX, startY, true);
	        
	        if (font!=null) font.dispose();
		}


		private void paintFunctions(final int height, int center) {
			if(feedbackPerson.hasFunctions() && showFunctions) {
        		// The badge font is a sixth of the tile height; for example, height 40 gives size
        		// 6.
        		Font font = new Font(e.display, "Arial", height/6, 0);
        		gcImage.setFont(font);
        		
        		int y;
        		int marginLeft = 10;
        		int marginTop = 2;
        		
    	        // Badges always start at the left text margin, even when the name is centered.
    	        int startXFunction = (int) (0 + 2*offset + startFont + 5);

        		for(String function : feedbackPerson.getFunctions()) {
            		Point p = gcImage.stringExtent(function);
            		// Excluded functions get the lighter blue fill; the rest get the stronger
            		// blue.
            		if(feedbackPerson.isFunctionExcluded(function)) gcImage.setBackground(lighterBlue);
                	else gcImage.setBackground(lightBlue);
            		// The same y is used for every badge, center/2 below the middle; for example,
            		// center 20 and font height 8 give 20-4+10 = 26.
            		y = (center - gcImage.getFontMetrics().getHeight()/2 + center/2);
            		
            		// Each badge pads its text by 10 px on each side and 2 px above and below.
            		gcImage.fillRoundRectangle(startXFunction, y - marginTop, p.x + 2*marginLeft , p.y + 2*marginTop, 1, 1);
            		gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
            		gcImage.drawString(function, startXFunction + marginLeft, y, true);
            		// The next badge starts after this one's padded width plus a 3 px gap.
            		startXFunction += 2*marginLeft + p.x + 3;
            	}
	        	if (font!=null) font.dispose();
        	}
		}

		private void paintPersonImage(int height) {
			
			if(FeedbackController.getInstance().isShowSymbols()) {
				
				// The symbol is centered horizontally on the middle of the strip left of the name
				// area.
				int tmp = 0 + offset + border + startFont/2;
	        	float scale = 1f;
	
	        	Image imgInput = null;
	        	// The person's own image is used when it is flagged and has a path; if the
	        	// controller returns null, the gendered default is used.
	        	if(feedbackPerson.isUseOwnImage() && feedbackPerson.getImagePath() != null) {
	        		imgInput = FeedbackController.getInstance().getImage(feedbackPerson.getImagePath());
	        	} 
	        	if(imgInput == null) {
	        		imgInput = getMaleOrFemaleImage();
	        	}
	        	
	        	ImageData data = imgInput.getImageData();
	        	// The scale only shrinks: first to fit startFont, then to fit the inner height.
	        	// For example, startFont 30, a 48 px image, height 40, border 2 and offset 3 give
	        	// 30/48 = 0.625 both ways.
	        	if(startFont < (data.width)) {
					scale = (float)startFont/data.width;
	        	}
	      		// scale down further if the image is higher than the available height
	        	if(height-(2*border + 2*offset) < data.height) {
	        		float tmpScale = (float)(height-(2*border + 2*offset))/data.height;
					scale = scale < tmpScale ? scale : tmpScale;
	        	}
	        	// startFont 0 gives scale 0, and then no symbol is drawn.
	        	if(scale > 0) {
					int newX = tmp - Math.round((float)data.width*scale)/2;
					int newY = height/2 - Math.round((float)data.height*scale)/2;
					int newH = Math.round((float)data.height*scale);
					int newW = Math.round((float)data.width*scale);
					gcImage.drawImage(imgInput, 0, 0, data.width, data.height, newX, newY, newW, newH);
	        	}
			}
		}

		private Image getMaleOrFemaleImage() {
			// Grey symbols mark NO, ABSENT, READ and NONE; every other feedback, RECEIVED
			// included, uses the colored symbol.
			switch (feedbackPerson.getFeedback()) {
			case NO:
			case ABSENT:
			case READ:
			case NONE:
				if(feedbackPerson.isMale()) return FeedbackController.getInstance().getImage("IMG_USER_MALE_GREY");
				return FeedbackController.getInstance().getImage("IMG_USER_FEMALE_GREY");
			default:
				if(feedbackPerson.isMale()) return FeedbackController.getInstance().getImage("IMG_USER_MALE");
				return FeedbackController.getInstance().getImage("IMG_USER_FEMALE");
			}
		}

		private void paintFeedbackStatus(final int width, final int height) {
			// A feedback not listed here leaves the frame color from paintBackground as the fill,
			// because this runs right after it.
			switch(feedbackPerson.getFeedback()) {
				case HERE:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BLUE_1"));				
					break;
				case YES:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1"));
					break;
				case NO:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_2"));
					break;
				case FREE:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1"));
					break;
				case TIME:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2"));
					break;
				case ABSENT:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1"));
					break;
				case READ:
				case RECEIVED:
					gcImage.setBackground(ResourceHelper.getInstance().getColor(new RGB(159, 180, 204)));
					break;
				case NONE:
					
					switch (theme) {
						case BRIGHT:
							gcImage.setBackground(ResourceHelper.getInstance().getColor(new RGB(203, 203, 203)));
							break;
						default:
							gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
							break;
					}
					
					break;
				default:
					break;
			}
	        // The body is inset by offset+border at the top and left and ends border pixels before
	        // the right and bottom edges.
	        gcImage.fillRoundRectangle(0+offset + border, 0 + offset + border, width - offset - 2* border, height - offset - 2*border, rectangleRound, rectangleRound);
		}

		private void paintBackground(int width, int height) {
	        // The whole image is first cleared to the composite's background, so the margin
	        // outside the frame matches the parent.
	        gcImage.setBackground(FeedbackPersonPainter.this.getBackground());
	        gcImage.fillRectangle(image.getBounds());
	        
	        switch (theme) {
				case DARK:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
					break;
				case GREY:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				case BRIGHT:
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
			}
	        
	        // The frame starts at offset and reaches the right and bottom edges of the image.
	        gcImage.fillRoundRectangle(0+offset, 0 + offset, width - offset, height - offset, rectangleRound, rectangleRound);
		}
		
	}
}
