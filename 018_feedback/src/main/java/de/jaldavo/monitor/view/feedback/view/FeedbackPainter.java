/*
 * Shows one feedback entry as a coloured bar on a canvas. The bar has a status-coloured
 * background, a darker stripe on the left, the name in bold and, for FREE and TIME, a
 * right-aligned note or minute count shortened with dots. The setters only store values and never
 * repaint, so a change appears at the canvas's next paint. Each paint draws into an offscreen
 * image sized to the canvas and then copies that image to the screen in one call. The stripe
 * width, the font size and the offsets all come from the pixel size in the feedback controller.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSource;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.SharedImages;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the display state for the paint listener, which reads these fields directly through
 * FeedbackPainter.this.
 */
public class FeedbackPainter extends Composite {
	
	private final Canvas canvas;
	
	//====Data for canvas
	private EFeedback status = EFeedback.NO;
	private String name = ""; //$NON-NLS-1$
	private String free = ""; //$NON-NLS-1$
	/**
	 * A value of -1 means no minute count is set, so the free text is shown as stored. Any other
	 * value replaces that text when the bar is painted.
	 */
	private int time = -1;
	private EFeedbackSource source = EFeedbackSource.URL;
	public static final int BORDER = 1;
	
	/**
	 * The composite and the canvas both copy the parent's background, so any area the bar does not
	 * cover blends with the parent.
	 */
	public FeedbackPainter(Composite parent, int style) {
		super(parent, style);

		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		
		// With NO_BACKGROUND, SWT does not clear the canvas before painting, so the listener must
		// cover the whole area itself, which it does by filling the image first. FillLayout
		// stretches this single canvas over the composite.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new FeedbackPainterListener());

	}
	
	/**
	 * Stores the value only and does not redraw.
	 */
	public void setStatus(EFeedback status) {
		this.status = status;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setFree(String free) {
		this.free = free;
	}
	
	public void setTime(int incomingMinutes) {
		this.time = incomingMinutes;
	}
	
	public void setSource(EFeedbackSource source) {
		this.source = source;
	}
	
	/**
	 * Gives the canvas's current width as set by the layout, not the width of the composite.
	 */
	public int getWidth() {
		return canvas.getBounds().width;
	}
	
	/**
	 * Repaints the whole bar from the current field values on every paint event of the canvas.
	 */
	private class FeedbackPainterListener implements PaintListener {

		@Override
		public void paintControl(final PaintEvent e) {
		    // Width and height come from the composite's bounds, while the image is sized from the
		    // canvas's bounds, and FillLayout keeps the two in step.
		    int width = FeedbackPainter.this.getBounds().width;
		    int height = FeedbackPainter.this.getBounds().height;
		    
		    // A new image and GC are made on each paint and disposed at the end, so no drawing
		    // state is kept between paints.
		    final Image image = new Image (Display.getCurrent(), FeedbackPainter.this.canvas.getBounds ());
		    GC gcImage = new GC (image);
		    // Clears the whole image to the composite background first. Later fills start at 1,1,
		    // so row 0 and column 0 keep this colour as a one-pixel edge.
		    gcImage.setBackground(FeedbackPainter.this.getBackground());
		    gcImage.fillRectangle(image.getBounds());      
		    gcImage.setBackground(FeedbackPainter.this.getForeground());

		    boolean old = false;
		    if(old) {
		    switch(FeedbackPainter.this.status) {
		    case YES:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;
		    case NO:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_2")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;
		    case FREE:
		    case RECEIVED:
		    case READ:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_2")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;
		    case TIME:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_GREEN_2")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;
		    case HERE:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BLUE_1")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_BLUE_2")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;
		    case ABSENT:
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_3")); //$NON-NLS-1$
		    	gcImage.setForeground(ResourceHelper.getInstance().getColor("COLOR_RED_4")); //$NON-NLS-1$
		    	gcImage.fillGradientRectangle(1, 1, width-2, height-2, true);
		    	break;		    	
		    }
		    
		    final int size = FeedbackController.getInstance().getFeedbackSize().getPixel();
			gcImage.setFont(ResourceHelper.getInstance().getFont(NLS.bind("FONT_{0}_BOLD", size)));
			
			Image sourceImage = SharedImages.getImage(FeedbackPainter.this.source.getID());
			int nameWidth = gcImage.stringExtent(FeedbackPainter.this.name).x + 2*sourceImage.getBounds().width;
			if(ThemeManager.THEME == ETheme.DARK) {
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); //nach dem "2" links den abstand schwaerzen
			    gcImage.fillRectangle(1, 1, nameWidth+1, height-2);
			}
			else {
				gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$
			    gcImage.fillRectangle(1, 1, nameWidth+1, height-2);
			}
			gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
		    gcImage.drawImage(sourceImage, 2, height/2-sourceImage.getBounds().height/2);

			if(ThemeManager.THEME == ETheme.DARK || ThemeManager.THEME == ETheme.GREY)
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
			else gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
			
		    gcImage.drawText(FeedbackPainter.this.name, 5+size, height/2 - gcImage.stringExtent(FeedbackPainter.this.name).y/2,true);
		    
		    String freeToPaint = ""; //$NON-NLS-1$
			if((FeedbackPainter.this.status == EFeedback.FREE || FeedbackPainter.this.status == EFeedback.TIME) && FeedbackPainter.this.free != null) {
		    		freeToPaint = FeedbackPainter.this.free == null ? "" : FeedbackPainter.this.free ; //$NON-NLS-1$
		    		if(FeedbackPainter.this.time != -1) {
		    			if(FeedbackPainter.this.time == 1)
		    				freeToPaint = NLS.bind(Messages.FeedbackPainterSmall_OneMinute,FeedbackPainter.this.time);
		    			else if(FeedbackPainter.this.time <= 0)
		    				freeToPaint = ""; //$NON-NLS-1$
		    			else
		    				freeToPaint = NLS.bind(Messages.FeedbackPainterSmall_MoreMinutes,FeedbackPainter.this.time);
		    		}
		    		int max = width-gcImage.stringExtent(FeedbackPainter.this.name).x-2-5-size;

		    		boolean isCutted = false;
	    			int dots = gcImage.stringExtent("...").x; //$NON-NLS-1$
					while(gcImage.stringExtent(freeToPaint).x+dots >= max) {
						if(freeToPaint.length() <= 2){
							freeToPaint = "..."; //$NON-NLS-1$
							break;
						}
						freeToPaint = freeToPaint.substring(0,freeToPaint.length()-2);
						isCutted = true;
					}
					if(isCutted)
						freeToPaint = freeToPaint+"..."; //$NON-NLS-1$
		    	}
			if(FeedbackPainter.this.status == EFeedback.FREE || FeedbackPainter.this.status == EFeedback.TIME && !freeToPaint.equals("")){ //$NON-NLS-1$
				if(ThemeManager.THEME == ETheme.DARK)  {
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					gcImage.fillRectangle(width-2-gcImage.stringExtent(freeToPaint).x-sourceImage.getBounds().width, 1, width, height-2);
				}
				else {
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$
					gcImage.fillRectangle(width-2-gcImage.stringExtent(freeToPaint).x-sourceImage.getBounds().width, 1, width, height-2);
				}
				gcImage.drawText(freeToPaint, width-2-gcImage.stringExtent(freeToPaint).x, height/2 - gcImage.stringExtent(freeToPaint).y/2,true);
			}
	    } else {
	    	// size is used three ways: as the stripe width, as the base of the name's x offset,
	    	// and in the font keys, so size 14 selects "FONT_14_BOLD".
	    	final int size = FeedbackController.getInstance().getFeedbackSize().getPixel();
		    // Each status first fills the whole bar with a light colour built from RGB values,
		    // then paints a stripe that is size pixels wide on the left in a resource colour. READ
		    // and RECEIVED share one branch.
		    switch(FeedbackPainter.this.status) {
		    case YES:
		    	// The Color is disposed right after the fill because an SWT Color holds a native
		    	// resource. The fill already used it, so disposing it here is fine.
		    	Color c = new Color(Display.getCurrent(), 223,240,216);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREEN_1")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case NO:
		    	c = new Color(Display.getCurrent(), 242, 222, 222);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_1")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case FREE:
		    	c = new Color(Display.getCurrent(), 252,248,227);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case TIME:
		    	c = new Color(Display.getCurrent(), 252,248,227);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_ORANGE_1")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case ABSENT:
		    	c = new Color(Display.getCurrent(), 242, 222, 222);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_RED_3")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case READ:
		    case RECEIVED:
		    	c = new Color(Display.getCurrent(), 252,248,227);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    case HERE:
		    	c = new Color(Display.getCurrent(), 217, 237, 247);
		    	gcImage.setBackground(c);
		    	gcImage.fillRectangle(1, 1, width, height);
		    	c.dispose();
		    	gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_BLUE_1")); //$NON-NLS-1$
		    	gcImage.fillRectangle(1, 1, size, height);
		    	break;
		    }

			gcImage.setFont(ResourceHelper.getInstance().getFont(NLS.bind("FONT_{0}_BOLD", size)));
			// The name is measured in the bold font set just above. This width later limits the
			// space left for the free text.
			int nameWidth = gcImage.stringExtent(FeedbackPainter.this.name).x;
			gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
		    // The name starts at x = 5 + size, which leaves a 4-pixel gap after the stripe that
		    // ends at size + 1. It is centred vertically by taking half its text height from the
		    // middle.
		    gcImage.drawText(FeedbackPainter.this.name, 5+size, height/2 - gcImage.stringExtent(FeedbackPainter.this.name).y/2,true);
		    
		    String freeToPaint = ""; //$NON-NLS-1$
			// Only FREE and TIME show a right-hand text, so for any other status freeToPaint stays
			// empty.
			if(FeedbackPainter.this.status == EFeedback.FREE || FeedbackPainter.this.status == EFeedback.TIME ) {
				// The right-hand text uses a regular font two thirds of the bar size, with integer
				// division. For example, size 18 gives 18 - 6 = 12, which selects "FONT_12_NONE".
				gcImage.setFont(ResourceHelper.getInstance().getFont(NLS.bind("FONT_{0}_NONE", size - ((size*1)/3))));
	    		freeToPaint = FeedbackPainter.this.free;
	    		if(freeToPaint == null) freeToPaint = ""; //$NON-NLS-1$
	    		// A time of 1 uses the singular message and a time above 1 uses the plural, so 5
	    		// is bound into MoreMinutes. Zero or a negative other than -1 clears the text, and
	    		// -1 keeps the free text.
	    		if(FeedbackPainter.this.time != -1) {
	    			if(FeedbackPainter.this.time == 1)
	    				freeToPaint = NLS.bind(Messages.FeedbackPainterSmall_OneMinute,FeedbackPainter.this.time);
	    			else if(FeedbackPainter.this.time <= 0)
	    				freeToPaint = ""; //$NON-NLS-1$
	    			else
	    				freeToPaint = NLS.bind(Messages.FeedbackPainterSmall_MoreMinutes,FeedbackPainter.this.time);
	    		}
	    		// Space left for the text: the width minus the name width, the 2-pixel right
	    		// margin, the 5-pixel offset and the stripe width. For example, 300 - 80 - 2 - 5 -
	    		// 16 gives 197.
	    		int max = width-nameWidth-2-5-size;

	    		boolean isCutted = false;
    			int dots = gcImage.stringExtent("...").x; //$NON-NLS-1$
				// Cuts two characters at a time while the text plus "..." would reach max. Text of
				// two characters or fewer that is still too wide becomes "...". The text is
				// measured in the smaller font, while max was computed from the bold name width.
				while(gcImage.stringExtent(freeToPaint).x+dots >= max) {
					if(freeToPaint.length() <= 2){
						freeToPaint = "..."; //$NON-NLS-1$
						break;
					}
					freeToPaint = freeToPaint.substring(0,freeToPaint.length()-2);
					isCutted = true;
				}
				// Dots are added only when characters were actually removed, so text that fits is
				// drawn unchanged.
				if(isCutted)
					freeToPaint = freeToPaint+"..."; //$NON-NLS-1$

				// Right-aligns the text with a 2-pixel margin from the right edge and centres it
				// vertically the same way as the name.
				gcImage.drawText(freeToPaint, width-2-gcImage.stringExtent(freeToPaint).x, height/2 - gcImage.stringExtent(freeToPaint).y/2,true);
		    	}
			
			// READ adds a small green dot centred on the stripe.
			if(FeedbackPainter.this.status == EFeedback.READ) {
				final int rad = size/2;
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GREEN));
				// For example, size 16 gives rad 8 and x = 17/2 - 4 = 4, which puts the dot's
				// centre near the stripe's middle at x 8.
				gcImage.fillOval(((1+size)/2)-rad/2, height/2-rad/2, rad, rad);
			}
	    }
	    // Copies the finished image in a single drawImage call, so the canvas never shows a
	    // half-drawn bar.
	    e.gc.drawImage(image, 0, 0);
	    image.dispose();
	    gcImage.dispose();
		}
		
	}

}
