/*
 * Draws one status tile as an SWT composite whose only child is a canvas, and the canvas is
 * painted entirely by a paint listener. Setters store a name, a status, a priority and flags, and
 * most of them ask the canvas to redraw. On each paint the whole tile is rendered into an
 * off-screen image from those fields, the theme and the StatusController settings, and the image
 * is then copied to the canvas. Mouse moves rebuild the tooltip from the same fields, and a double
 * click opens a ChangeStatusDialog once an address is set.
 */
package de.jaldavo.monitor.view.status.views.alarm;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.helper.StatusColorHelper;
import de.jaldavo.monitor.view.status.views.ChangeStatusDialog;
import de.jaldavo.monitor.view.status.views.Messages;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class StatusAlarmEntry extends Composite {

	/**
	 * This formatter is shared by all instances and gives a 24-hour hour:minute text, e.g. a date
	 * at 14:05 becomes "14:05".
	 */
	private final static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	private final Canvas canvas;
	public static final int offset = 5;
	/**
	 * With a radius of 0, every fillRoundRectangle below draws a plain square-cornered rectangle.
	 */
	private static int rectangleRound = 0;
	/**
	 * Frame thickness in pixels: coloured areas are inset by this on each side, so a 100x40 tile
	 * gets a 96x36 inner area.
	 */
	private static int border = 2;
	private String name = "TSF 16/12"; //$NON-NLS-1$
	
	/**
	 * While the address stays empty, double clicks do nothing; setAddress does not redraw because
	 * the address is only used in tooltips and the dialog.
	 */
	private String address = ""; //$NON-NLS-1$
	public EStatus getStatus() {
		return status;
	}

	private EStatus status = EStatus.STATUS_2;
	
	/**
	 * Side text drawn at the right edge; null values are painted as empty strings.
	 */
	private String field;
	private String date;
	
	/**
	 * NONE selects the tooltip templates without a priority; setStatus never stores IGNORE here.
	 */
	private EPriority priority = EPriority.NONE;
	private boolean isVehicle = true;
	/**
	 * When true, the name is drawn bold and the status colour is replaced by the STATUS_EINSATZ
	 * colour.
	 */
	private boolean isEinsatz = false;

	private boolean isExternal = false;

	/**
	 * The theme is read once in the constructor, so later theme changes do not reach an existing
	 * entry.
	 */
	private final ETheme theme;
	
	private StatusColorHelper colorHelper = new StatusColorHelper();
	
	public StatusAlarmEntry(Composite parent, int height, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		
		// the paint listener fills the whole area itself
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		
			
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// Only an entry with a non-empty address opens the dialog, and the dialog receives
				// the address together with the current name.
				if (!address.equals("")) {
					ChangeStatusDialog dia = new ChangeStatusDialog(getShell(),
							address, name);
					dia.create();
					dia.open();
				}
			}
		});
		// The tooltip is rebuilt on every mouse move, so it always shows the values from the
		// latest setStatus or setName. Which of the four templates is used depends on whether a
		// priority is set and whether the entry is a vehicle.
		canvas.addListener(SWT.MouseMove, new Listener() {

			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
					case SWT.MouseMove:
					case SWT.MouseEnter: {
								if (priority == EPriority.NONE) {
									if (isVehicle) {
										String tmp = String.format(
												Messages.StatusEntry_TTNoPrioVehicle,
												name, address, status.toString(), name);
										canvas.setToolTipText(tmp);
									} else {
										String tmp = String.format(Messages.StatusEntry_TTNoPrioNoVehicle,
												name, address, name);
										canvas.setToolTipText(tmp);
									}
								} else {
									if (isVehicle) {
										String tmp = String.format(Messages.StatusEntry_TTPrioVehicle,
												name, address, priority.prio, status.toString(), name);
										canvas.setToolTipText(tmp);
									} else {
										// A non-vehicle entry with a priority shows whether it has
										// an alarm instead of a status.
										String tmp = String.format(Messages.StatusEntry_TTPrioNoVehicle,
												name, address, (isEinsatz) ? Messages.StatusEntry_ToolTipHasAlarm : Messages.StatusEntry_ToolTipHasNoAlarm, name);
										canvas.setToolTipText(tmp);
									}

								}
					}
					default:
						break;
					}
			}
		}

		);
		theme = ThemeManager.THEME;
	}

	public void setName(String name) {
		this.name = name;
		canvas.redraw();
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsVehicle(boolean isVehicle) {
		this.isVehicle = isVehicle;
		canvas.redraw();
	}

	public void setIsExternal(boolean isExternal) {
		this.isExternal = isExternal;
		canvas.redraw();
	}

	/**
	 * STATUS_C forces isEinsatz to true whatever is passed in, and IGNORE keeps the previous
	 * priority. For example, setStatus(STATUS_C, IGNORE, false) leaves isEinsatz true and the
	 * priority unchanged, and it logs the short message without a priority.
	 */
	public void setStatus(EStatus status, EPriority priority, boolean isEinsatz) {
		this.status = status;
				
		this.isEinsatz = isEinsatz;

		if (status == EStatus.STATUS_C)
			this.isEinsatz = true;
		
		if (priority != EPriority.IGNORE) {
			this.priority = priority;
		}

		if (priority != EPriority.IGNORE && priority != EPriority.NONE)			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", 
					String.format(Messages.StatusEntry_StatusChange, name, address, status.getStatus(), priority.prio)));
		else
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", 
					String.format(Messages.StatusAlarmEntry_StatusChange, name, address, status.getStatus())));
		canvas.redraw();
	}
	
	/**
	 * This does not redraw, so the text appears at the next paint; d must not be null because
	 * SimpleDateFormat.format throws on null.
	 */
	public void setAd(String field, Date d) {
		this.field = field;
		date = formatter.format(d);
	}
	
	public void clearAd() {
		field = null;
		date = null;
	}
	
	private class StatusPaintListener implements PaintListener {

		@Override
		public void paintControl(PaintEvent e) {
		
			// A vehicle tile is filled with its status colour over the whole width only when
			// FULL_STATUS_COLOR is set. Otherwise the colour stays as a strip startFont pixels
			// wide on the left. Non-vehicle tiles always use the full-width text rules.
			boolean useFullWidthColor = (StatusEntry.FULL_STATUS_COLOR  || !isVehicle);  
	 
			int width = getBounds().width;
			int height = getBounds().height;
			// For a 100 px wide tile, the strip is 4 px and endFont is 98, so an auto-sized name
			// must stay narrower than 94 px.
			int startFont = border * 2;
			int endFont = width - border;

			
			// Painting into an image and copying it once means the canvas, created with
			// NO_BACKGROUND, has every pixel overwritten in a single draw.
			Image image = new Image(Display.getCurrent(),
					canvas.getBounds());
			GC gcImage = new GC(image);
			// This is the vertical middle used to place the text, e.g. a height of 41 gives
			// round(20.5) = 21.
			int center = (int) Math.round((double) height * 0.5);
			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			gcImage.setTextAntialias(SWT.ON);
			
			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);

			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());
		
			// Theme 
			Color t = null;
			switch(theme) {
			case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY)); break;
			case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
			default: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
			}
			// The theme colour fills the whole tile first and remains visible as the frame around
			// the inner area.
			gcImage.fillRoundRectangle(0, 0, width, height, rectangleRound,
					rectangleRound);
			
			// The status colour, which isEinsatz overrides for vehicles.
			RGB back = colorHelper.getColorForStatus(status);
			
			if (isVehicle) {
				if(isEinsatz) {
					back = colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);
				}
				gcImage.setBackground(ResourceHelper.getInstance().getColor(back));
			
				gcImage.fillRoundRectangle(0 + border, 0 + border,
						width - 2 * border, height - 2 * border, rectangleRound,
						rectangleRound);
			}
			
			if (isVehicle) {
				if (!useFullWidthColor)
				{
					// The theme's neutral colour covers everything to the right of the strip. The
					// extra fillRectangle squares the left corners so they meet the strip. For a
					// width of 100, the strip spans x 2 to 6 and the panel starts at x 6 with a
					// width of 92.
					switch(theme) {
					case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
					// This Color is created for each paint and disposed right after the fill that
					// uses it.
					case GREY: t = new Color(getDisplay(), new RGB(102,106,115));
								gcImage.setBackground(t); break;
					default: gcImage.setBackground(e.display.getSystemColor(
							SWT.COLOR_WHITE)); break;
					}
					gcImage.fillRoundRectangle(0 + border + startFont, 0 + border,
							width - 2 * border - startFont, height - 2 * border, rectangleRound,
							rectangleRound);
					gcImage.fillRectangle(0 + border + startFont, 0 + border,
							width - 2 * border - startFont - rectangleRound, height - 2 * border);
					if (t != null)
					{
						t.dispose();
						t = null;
					}
				}
			} else if(isEinsatz) {
				// A non-vehicle entry with an alarm is filled completely with the STATUS_EINSATZ
				// colour, and its status colour is ignored.
				gcImage.setBackground(ResourceHelper.getInstance().getColor(colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ)));
				gcImage.fillRoundRectangle(0 + border, 0 + border,
						width - 2 * border, height - 2 * border, rectangleRound,
						rectangleRound);
			} else {
				switch(theme) {
				case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
				case GREY: t = new Color(getDisplay(), new RGB(102,106,115));
							gcImage.setBackground(t); break;
				default: gcImage.setBackground(e.display.getSystemColor(
						SWT.COLOR_WHITE)); break;
				}
				gcImage.fillRoundRectangle(0 + border, 0 + border,
						width - 2 * border, height - 2 * border, rectangleRound,
						rectangleRound);
				if (t != null)
				{
					t.dispose();
					t = null;
				}
			}
			// Theme
			if (isVehicle) {	
				// Draws a divider border/2 = 1 px wide at the right edge of the status strip.
				if (!useFullWidthColor)
				{
					switch(theme) {
					case DARK: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY"));
								break;
					case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
					default: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
					}
					gcImage.fillRectangle(0 + border + startFont, 0 + border,
							border / 2, height - 2 * border);
				}
			}

			// Captures the last fill colour for the contrast check. It is read only for full-width
			// vehicles, where it holds the status colour, and for non-vehicle alarms, where it
			// holds the STATUS_EINSATZ colour.
			back = gcImage.getBackground().getRGB();
			// Theme
			switch(theme) {
			case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
			gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
			case GREY: t = new Color(getDisplay(), new RGB(102,106,115));
			gcImage.setBackground(t);
			gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
			default: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
			gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
			}
			
			if (t != null)
			{
				t.dispose();
				t = null;
			}
			
			if (useFullWidthColor)
			{
				if (isVehicle) {
					// Text turns white when the channel sum is below 382.5: RGB(200,0,0) sums to
					// 200 and gives white text, while RGB(255,255,0) sums to 510 and gives black
					// text.
					if (back.blue + back.green + back.red < 255 * 1.5) {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					} else {
						gcImage.setForeground(e.display.getSystemColor(
								SWT.COLOR_BLACK));
					}
				} else {
					switch(theme) {
					case DARK: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
							break;
					case GREY: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
							break;
					default: gcImage.setForeground(e.display.getSystemColor(
								SWT.COLOR_BLACK)); 
							 break;
					}
				}
			}
			
			
			if (!isVehicle) {
				if(isEinsatz) {
					if (back.blue + back.green + back.red < 255 * 1.5) {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					} else {
						gcImage.setForeground(e.display.getSystemColor(
								SWT.COLOR_BLACK));
					}
				} else {
					// The default theme keeps the black foreground set above.
					switch(theme) {
					case DARK: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					break;
					case GREY: gcImage.setForeground(e.display

							.getSystemColor(SWT.COLOR_WHITE));
					break;
					default: break;
					}
				}
			}

			Font font = null;
			StatusController con = StatusController.getInstance();
			// Sizes are tried from 1 upward until the name reaches the available width or the
			// height minus 10; the size before that is used. If the name fits at 17 but not at 18,
			// size 17 is used. If no size up to 219 overflows, the size-219 font is kept
			// undisposed and used.
			if(!con.isUseFixedFontSize()) {
				// grow the font until the name no longer fits, then step back one size
				for (int i = 1; i < 220; i++) {
					font = new Font(e.display, "Arial", i, isEinsatz ? SWT.BOLD : SWT.NORMAL); //$NON-NLS-1$
					gcImage.setFont(font);
					Point p = gcImage.stringExtent(name);
	
					if (p.x >= endFont - startFont || p.y >= (height - 10)) {
						font.dispose();
						font = new Font(e.display, "Arial", (i - 1), isEinsatz ? SWT.BOLD : SWT.NORMAL);
						break;
					}
					if (i < 219) font.dispose();
				}
			} else {
				font = new Font(e.display, "Arial", con.getFixedFontSize(), isEinsatz ? SWT.BOLD : SWT.NORMAL);
			}
			gcImage.setFont(font);
			// Subtracting half the font height from center centres the text vertically.
			int halfOfFontHeight = gcImage.getFontMetrics().getHeight() / 2;
			
			if (isVehicle) {
				if (useFullWidthColor) {
					switch (StatusController.getInstance().getAlignment()) {

					case LEFT:
						gcImage.drawText(name, border * 2, center - halfOfFontHeight, true);
						break;
					case CENTER:
						gcImage.drawText(name, width/2 - gcImage.stringExtent(name).x/2, center - halfOfFontHeight, true);
					default:
						break;
					}
				} else{
					switch (StatusController.getInstance().getAlignment()) {

					case LEFT:
						gcImage.drawText(name, startFont + border * 2, center - halfOfFontHeight, true);
						break;
					case CENTER:
						// Centres the name in the area to the right of the strip instead of across
						// the whole tile.
						gcImage.drawText(name, (width-startFont + border)/2 + startFont - gcImage.stringExtent(name).x/2, center - halfOfFontHeight, true);
					default:
						break;
					}
				}
			} else {
				switch (StatusController.getInstance().getAlignment()) {
				case LEFT:
					gcImage.drawText(name, border * 2, center - halfOfFontHeight, true);
					break;
				case CENTER:
					gcImage.drawText(name, width/2 - gcImage.stringExtent(name).x/2, center - halfOfFontHeight, true);
				default:
					break;
				}
			}
			if(font != null) 
				font.dispose();
			
			
			
			// Side text size is height/2 - 16, or height/2 - 8 when the height preference ends
			// with "small". For a height of 60, that is 14 or 22.
			String heightLevel = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.status.height");
			int fontHeight = Math.round(height/2 - 8*border);
			if(heightLevel.endsWith("small")) 
				fontHeight= Math.round(height/2 - 4*border);

			
			String keyword = (field != null) ? (field) : (""); //$NON-NLS-1$
			String time = (date != null) ? (date) : (""); //$NON-NLS-1$
			switch (StatusController.getInstance().getAlignment()) {

			// LEFT alignment right-aligns the bold keyword around a quarter of the height and the
			// time around three quarters.
			case LEFT:
				font = new Font(e.display, "Arial", fontHeight, SWT.BOLD); //$NON-NLS-1$

				gcImage.setFont(font);
				Point p = gcImage.stringExtent(keyword);
				gcImage.drawText(keyword, width-2*border - p.x, center / 2 - p.y / 2, true);
				font.dispose();
	
				font = new Font(e.display, "Arial", fontHeight, SWT.NORMAL); //$NON-NLS-1$
	
				gcImage.setFont(font);
				p = gcImage.stringExtent(time);
				gcImage.drawText(time, width - 2 * border - p.x, center + center / 2 - p.y / 2, true);
				font.dispose();
				break;
			// CENTER alignment puts the keyword just right of the strip and the time at the right
			// edge, both on the middle line.
			case CENTER:
	
				font = new Font(e.display, "Arial", fontHeight, SWT.BOLD); //$NON-NLS-1$
				gcImage.setFont(font);
				p = gcImage.stringExtent(keyword);
				gcImage.drawText(keyword, 2*border+startFont, center - p.y / 2, true);
				font.dispose();
	
				font = new Font(e.display, "Arial", fontHeight, SWT.NORMAL); //$NON-NLS-1$
	
				gcImage.setFont(font);
				p = gcImage.stringExtent(time);
				gcImage.drawText(time, width - 2 * border - p.x, center - p.y / 2, true);
				font.dispose();
				break;
			default:
				break;
			
			}
			
			// The image and its GC are created anew on every paint and disposed once they have
			// been copied.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
			
		}
	}

}
