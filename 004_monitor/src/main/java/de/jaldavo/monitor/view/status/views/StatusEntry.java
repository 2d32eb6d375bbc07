/*
 * Draws one status tile on an SWT canvas, showing a name, an optional vehicle image, a status
 * colour, an optional status string, a priority indicator and an optional timestamp. The setters
 * store state and request a redraw, and StatusPaintListener then reads that state when it paints.
 * It also reads the static display flags shared by every entry, the alignment from
 * StatusController and the priority design from the preference store. Everything is painted into
 * an offscreen image that is copied to the widget in one call. A double-click opens
 * ChangeStatusDialog, mouse movement refreshes the tooltip, and repeated calls to blink make the
 * tile flash.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EStatusAlignment;
import de.jaldavo.monitor.view.status.helper.StatusColorHelper;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class StatusEntry extends Composite {

	/**
	 * Created with SWT.NO_BACKGROUND, so the paint listener must cover the whole area itself; it
	 * does so by filling the offscreen image with the background before drawing anything else.
	 */
	private final Canvas canvas;

	/**
	 * Defines the maximum width and height of an image
	 */
	public static final int MAX_WIDTH_AND_HEIGHT = 1024;

	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm:ss"); //$NON-NLS-1$

	/**
	 * Multiplied by border to give a 16-pixel inset when alignment is LEFT; the same amount is
	 * taken off endFont on the right.
	 */
	private static final int PADDING_LEFT_ALIGNMENT = 8;

	public static final int offset = 5;
	/**
	 * A value of 0 makes every fillRoundRectangle call draw square corners.
	 */
	private static int rectangleRound = 0;
	/**
	 * Width in pixels of the outer frame; border / 2 gives the 1-pixel separator lines drawn
	 * between columns.
	 */
	private static int border = 2;
	/**
	 * These public static switches are shared by all entries and read on every paint, so a change
	 * shows on each entry's next redraw.
	 */
	public static boolean SHOW_STATUS_STRING = false;
	public static boolean SHOW_PRIO = true;
	public static boolean FULL_STATUS_COLOR = true;
	public static boolean SHOW_STATUS_RIGHT = false;
	public static boolean SHOW_STATUS_TIME = false;
	/**
	 * Built lazily by getImages and then reused for every later call.
	 */
	private static List<String> listOfVehicleImages;
	// this is a flag if this entry is currently blinking
	private boolean isBlinking = false;
	/**
	 * When true, a blinking tile uses orange (0xFF7131) instead of red.
	 */
	private boolean isBlinkingForStatus5 = false;
	private String name = "TSF 16/12"; //$NON-NLS-1$
	/**
	 * An empty address disables the double-click dialog.
	 */
	private String address = ""; //$NON-NLS-1$
	private EStatus status = EStatus.STATUS_2;
	public EStatus getStatus() {
		return this.status;
	}

	/**
	 * Only setStatus changes this; passing EPriority.IGNORE there leaves the previous value in
	 * place.
	 */
	private EPriority priority = EPriority.NONE;
	/**
	 * The paint code draws whatever this descriptor holds, whether it came from a bundled image or
	 * from a file.
	 */
	private ImageDescriptor imgDesc;
	/**
	 * Only set for images loaded from a file path; this entry owns that image and disposes it on
	 * replacement, clearing or dispose.
	 */
	private Image image;
	private boolean isVehicle = true;
	private boolean isEinsatz = false;
	/**
	 * Read once in the constructor, so a later change to ThemeManager.THEME does not affect an
	 * existing entry.
	 */
	private final ETheme theme;

	private String statusSetTimestamp = ""; //$NON-NLS-1$

	/** color helper */
	private StatusColorHelper colorHelper = new StatusColorHelper();

	/**
	 * The composite fills itself with the canvas, and all interaction and painting are attached to
	 * that canvas.
	 */
	public StatusEntry(final Composite parent, final int height, final int style) {
		super(parent, style);
		this.setBackground(parent.getBackground());
		this.setLayout(new FillLayout());

		this.canvas = new Canvas(this, SWT.NO_BACKGROUND);
		this.canvas.setBackground(parent.getBackground());
		this.canvas.addPaintListener(new StatusPaintListener());

		this.canvas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				super.mouseDoubleClick(e);
				// The dialog needs an address to act on, so an entry whose address is still empty
				// ignores double-clicks.
				if (!StatusEntry.this.address.equals(""))  { //$NON-NLS-1$
					ChangeStatusDialog dia = new ChangeStatusDialog(StatusEntry.this.getShell(), StatusEntry.this.address, StatusEntry.this.name);
					dia.create();
					dia.open();
				}
			}
		});
		// Only SWT.MouseMove is registered; the empty MouseMove case has no break, so it falls
		// through into the MouseEnter branch that builds the tooltip.
		this.canvas.addListener(SWT.MouseMove, new Listener() {

			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
					case SWT.MouseMove : { }
					case SWT.MouseEnter : {
						if (StatusEntry.this.priority == EPriority.NONE) {
							if (StatusEntry.this.isVehicle) {
								// The name is passed twice; the message pattern decides which
								// arguments actually appear.
								String tmp = String.format(Messages.StatusEntry_TTNoPrioVehicle, StatusEntry.this.name, StatusEntry.this.address, StatusEntry.this.status.toString(), StatusEntry.this.name);
								StatusEntry.this.canvas.setToolTipText(tmp);
							} else {
								String tmp = String.format(Messages.StatusEntry_TTNoPrioNoVehicle, StatusEntry.this.name, StatusEntry.this.address, StatusEntry.this.name);
								StatusEntry.this.canvas.setToolTipText(tmp);
							}
						} else {
							if (StatusEntry.this.isVehicle) {
								String tmp = String.format(Messages.StatusEntry_TTPrioVehicle, StatusEntry.this.name, StatusEntry.this.address, StatusEntry.this.priority.prio, StatusEntry.this.status.toString(), StatusEntry.this.name);
								StatusEntry.this.canvas.setToolTipText(tmp);
							} else {
								// For a non-vehicle with a priority, the tooltip reports whether
								// an alarm is active instead of giving a status.
								String tmp = String.format(Messages.StatusEntry_TTPrioNoVehicle, StatusEntry.this.name, StatusEntry.this.address,
										(StatusEntry.this.isEinsatz ? Messages.StatusEntry_ToolTipHasAlarm :  Messages.StatusEntry_ToolTipHasNoAlarm), StatusEntry.this.name);
								StatusEntry.this.canvas.setToolTipText(tmp);
							}
						} break;
					}
				}
			}
		});

		this.theme = ThemeManager.THEME;
	}

	/**
	 * Sets the name of this StatusEntry
	 *
	 * @param name The name of this StatusEntry
	 */
	public void setName(final String name) {
		this.name = name;
		// Redraw is needed because the name is painted as text inside the tile.
		this.canvas.redraw();
	}

	/**
	 * Set the image of this entry
	 * @param fileName The path to the image or just the filename of the image, if in /images
	 */
	public void setImage(String fileName)  {

		if (fileName != null) {

			// Names from getImages are resolved against /images in the plugin; no file is opened
			// and the image field is left unchanged.
			if (getImages().contains(fileName)) {
				this.imgDesc = Activator.getImageDescriptor(NLS.bind("/images/{0}", fileName)); //$NON-NLS-1$
				this.canvas.redraw();
			} else {
				// Any other name is treated as a file path; if it does not exist, nothing changes
				// and no redraw happens.
				File f = new File(fileName);
				if (f.exists())  {
					// The earlier file image is owned by this entry, so it is disposed before
					// being replaced.
					if (this.image != null && !this.image.isDisposed()) {
						this.image.dispose();
					}
					this.image = new Image(Display.getDefault(), fileName);
					this.imgDesc = ImageDescriptor.createFromImage(this.image);
					this.canvas.redraw();
				}
			}
		} else {
			// Passing null clears the picture and frees any file-loaded image.
			if (this.image != null && !this.image.isDisposed()) {
				this.image.dispose();
			}
			this.imgDesc = null;
			this.canvas.redraw();
		}
	}

	/**
	 * Sets the address
	 *
	 * @param address The address
	 */
	public void setAddress(final String address) {
		// No redraw is needed because the address appears only in the tooltip and the dialog.
		this.address = address;
	}

	/**
	 * Is this StatusEntry a vehicle?
	 *
	 * @param isVehicle {@code true} if this StatusEntry is a vehicle
	 */
	public void setIsVehicle(final boolean isVehicle) {
		this.isVehicle = isVehicle;
		this.canvas.redraw();
	}

	/**
	 * Sets the status of this StatusEntry
	 *
	 * @param status The status
	 * @param priority The priority of the current status
	 * @param isEinsatz {@code true} if there is an alarm
	 * @param statusChangedTime The time the status was changed
	 */
	public void setStatus(final EStatus status, final EPriority priority, boolean isEinsatz, final Date statusChangedTime) {
		// The timestamp is formatted first, as two-digit day, month and year followed by 24-hour
		// time, and is shown only when SHOW_STATUS_TIME is set for vehicles.
		this.statusSetTimestamp = formatter.format(statusChangedTime);
		this.status = status;
		this.isEinsatz = isEinsatz;
		// IGNORE updates status and alarm but keeps the old priority.
		if (priority != EPriority.IGNORE) {
			this.priority = priority;
		}
		// IGNORE and NONE are logged without a priority number; every other priority adds
		// priority.prio to the log entry.
		if (priority == EPriority.IGNORE || priority == EPriority.NONE) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", String.format(Messages.StatusEntry_2, this.name, this.address, status.getStatus()))); //$NON-NLS-1$
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", String.format(Messages.StatusEntry_StatusChange, this.name, this.address, status.getStatus(), priority.prio))); //$NON-NLS-1$
		}

		// The check lets this method be called after the widget has been disposed; the fields are
		// still updated, but no redraw is attempted.
		if (!this.isDisposed()) {
			this.canvas.redraw();
		}
	}

	/**
	 * Paints in layers onto one offscreen image: frame, status fill, image, partial-colour
	 * overlay, name, timestamp, priority and right-side status. Later layers overwrite earlier
	 * ones, so their order matters.
	 */
	private class StatusPaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			// Column layout, for example width 200 with no image: startFont = round(30)+2 = 32,
			// endFont = 200-32 = 168 with SHOW_PRIO (otherwise 198), abstand = 6. With an image:
			// end = 30, startFont = 62, endFont = 170 or 198.
			int width = StatusEntry.this.getBounds().width;
			int height = StatusEntry.this.getBounds().height;
			// Used to split the height into sixths when the timestamp is shown.
			int heigthWidthOffset = height - 10;
			int startFont = 0;
			int endFont = 0;
			int abstand = 0;
			if (StatusEntry.this.imgDesc == null) {
				startFont = Math.round(width * 0.15f) + border;

				if (SHOW_PRIO) {
					endFont = width - startFont;
				} else {
					endFont = width - border;
				}
				abstand = startFont / 5;

			} else {
				int end = Math.round(width * 0.15f);

				startFont = Math.round(width * 0.3f) + border;

				if (SHOW_PRIO || (SHOW_STATUS_STRING && SHOW_STATUS_RIGHT)) {
					endFont = width - end ;
				} else {
					endFont = width - border ;
				}
				abstand = end / 5;
			}
			// Only vehicles show the status time.
			final boolean showStatusTime = SHOW_STATUS_TIME && StatusEntry.this.isVehicle;

			EStatusAlignment alignment = StatusController.getInstance().getAlignment();

			switch (alignment) {
				case LEFT:
					// LEFT alignment moves the right text limit in by 16 pixels to match the left
					// inset.
					endFont = endFont - border * PADDING_LEFT_ALIGNMENT;
					break;
				default:
					break;
			}

			// All drawing targets this image; it is copied to the widget at the end, and then both
			// the image and its GC are disposed.
			final Image image = new Image(Display.getCurrent(), StatusEntry.this.canvas.getBounds());
			final GC gcImage = new GC(image);
			int center = (int) Math.round(height * 0.5);
			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			gcImage.setTextAntialias(SWT.ON);
			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);

			// Get the background
			gcImage.setBackground(StatusEntry.this.getBackground());

			// fill the rectangle (left + top + width + height)
			gcImage.fillRectangle(image.getBounds());
			// Holds a temporary colour for the GREY theme; each use disposes it right after the
			// fill that needs it.
			Color t = null;
			// If status entry flashes, set the color
			if (StatusEntry.this.isBlinking) {
				if (StatusEntry.this.isBlinkingForStatus5) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor(new RGB(0xFF, 0x71, 0x31)));
				} else {
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
				}
			} else {
				switch (StatusEntry.this.theme) {
					case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY)); break;
					case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
					default:
					case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
				}
			}
			// Fills the whole tile; the inner fills below are inset by border, so this colour
			// remains visible as the frame.
			gcImage.fillRoundRectangle(0, 0, width, height, rectangleRound, rectangleRound);



			RGB statusColor = null;

			// Precedence for the status colour: base status colour, then orange blink; for
			// vehicles the alarm colour overrides both, and a red blink overrides the alarm
			// colour.
			statusColor = StatusEntry.this.colorHelper.getColorForStatus(StatusEntry.this.status);

			if (StatusEntry.this.isBlinking && StatusEntry.this.isBlinkingForStatus5) {
				statusColor = new RGB(0xFF, 0x71, 0x31);
			}

			if (StatusEntry.this.isVehicle) {

				if (StatusEntry.this.isEinsatz) {
					statusColor = StatusEntry.this.colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);
				}
				if (StatusEntry.this.isBlinking && !StatusEntry.this.isBlinkingForStatus5) {
					statusColor = new RGB(255, 0, 0);
				}
				gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));
				// Inner area, inset by border on every side.
				gcImage.fillRoundRectangle(0 + border, 0 + border, width - 2 * border, height - 2 * border,
						rectangleRound, rectangleRound);

				// The status string goes in the left column only when there is no alarm,
				// SHOW_STATUS_STRING is set and there is no image.
				if (!StatusEntry.this.isEinsatz && (SHOW_STATUS_STRING && StatusEntry.this.imgDesc == null)) {
					if (StatusEntry.this.isEinsatz) {
						gcImage.setForeground(StatusEntry.this.colorHelper.getFontColorForStatus(EStatus.STATUS_EINSATZ));
					} else {
						gcImage.setForeground(StatusEntry.this.colorHelper.getFontColorForStatus(StatusEntry.this.status));
					}
					Font font = null;
					// Grows the font from size 1 until the text reaches startFont wide or
					// height-10 tall, then keeps one size smaller. If size 199 still fits, the
					// font is already disposed, so the check below falls back to size 200.
					for (int i = 1; i < 200; i++) {
						font = new Font(e.display, "Arial Black", i, SWT.BOLD); //$NON-NLS-1$
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(StatusEntry.this.status.getStatus());
						if (p.x >= startFont || p.y >= height - 10) {
							font.dispose();
							font = new Font(e.display, "Arial Black", i - 1, SWT.BOLD); //$NON-NLS-1$
							break;
						}
						font.dispose();
					}
					if (font == null || font.isDisposed()) {
						font = new Font(e.display, "Arial Black", 200, SWT.BOLD); //$NON-NLS-1$
					}

					gcImage.setFont(font);
					Point p = gcImage.stringExtent(StatusEntry.this.status.getStatus());
					// Centres the text in the left column, for example startFont 32 and text 20
					// wide give x = 2+16-10 = 8.
					int x = 0 + border + startFont / 2 - p.x / 2;
					int y = 0 + border + (height - 2 * border) / 2 - p.y / 2;

					gcImage.drawString(StatusEntry.this.status.getStatus(), x, y);

					font.dispose();

				}
			}

			// Scaling
			if (StatusEntry.this.imgDesc != null) {
				// Fits the image into the left column and the inner height without enlarging it.
				// Example: 128x64 image, startFont 62, height 60 gives width scale 62/128 = 0.484
				// and height scale 56/64 = 0.875; the smaller is used, so the image is drawn 62x31
				// at (2, 15).
				float scale = 1.0f;

				int tmp = 0 + border + startFont / 2;

				ImageData data = StatusEntry.this.imgDesc.getImageData(100);

				if (startFont < StatusEntry.this.imgDesc.getImageData(100).width) {
					scale = ((float) startFont / (float) data.width);
				}

				if (height - 2 * border < data.height) {
					float tmpScale = ((float) (height - 2 * border) / (float) data.height);
					scale = scale < tmpScale ? scale : tmpScale;
				}

				int newX = 0;
				int newY = 0;

				int newH = 0;
				int newW = 0;
				if (scale > 0.0) {
					// A fresh image is created from the descriptor for each paint and disposed
					// right after drawing.
					Image imgInput = StatusEntry.this.imgDesc.createImage();

					newX = tmp - Math.round(data.width * scale) / 2;
					newY = (height / 2) - Math.round(data.height * scale) / 2;

					newH = Math.round(data.height * scale);
					newW = Math.round(data.width * scale);

					gcImage.drawImage(imgInput, 0, 0, data.width, data.height, newX, newY, newW, newH);
					imgInput.dispose();
					imgInput = null;
				}
			}


			// If the full status color is disabled and the EntryStatus is a vehicle
			if (StatusEntry.this.isVehicle) {
				// In partial-colour mode, everything right of the left column is repainted in the
				// theme colour, so the status colour stays only in the left column.
				if (!FULL_STATUS_COLOR) {
					switch (StatusEntry.this.theme) {
						case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
						case GREY: t = new Color(getDisplay(), new RGB(0x66, 0x6a, 0x73)); gcImage.setBackground(t); break;
						default:
						case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
					}

					gcImage.fillRoundRectangle(0 + border + startFont, 0 + border, width - 2 * border - startFont, height - 2
							* border, rectangleRound, rectangleRound);
					gcImage.fillRectangle(0 + border + startFont, 0 + border, width - 2 * border - startFont
							- rectangleRound, height - 2 * border);
					if (t != null) {
						t.dispose();
						t = null;
					}

				}


			} else {
				// Non-vehicles get no status fill: they show the alarm colour (red while
				// red-blinking) when an alarm is active, and the theme colour otherwise.
				if (StatusEntry.this.isEinsatz) {
					statusColor = StatusEntry.this.colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);
					gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));
					if (StatusEntry.this.isBlinking && !StatusEntry.this.isBlinkingForStatus5) {
						// statusColor is updated as well, so the brightness test for the text sees
						// red.
						statusColor = e.display.getSystemColor(SWT.COLOR_RED).getRGB();
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
					}
					gcImage.fillRoundRectangle(0 + border, 0 + border, width - 2 * border, height - 2 * border,
							rectangleRound, rectangleRound);
				} else {
					switch (StatusEntry.this.theme) {
						case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
						case GREY: t = new Color(getDisplay(), new RGB(0x66, 0x6a, 0x73)); gcImage.setBackground(t); break;
						default:
						case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
					}
					gcImage.fillRoundRectangle(0 + border, 0 + border, width - 2 * border, height - 2 * border,
							rectangleRound, rectangleRound);
					if (t != null) {
						t.dispose();
						t = null;
					}
				}

			}

			// draw border from image
			if (StatusEntry.this.isVehicle) {
				if (!FULL_STATUS_COLOR) {
					switch (StatusEntry.this.theme) {
						case DARK: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); break;
						case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
						default:
						case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
					}
					// A 1-pixel separator at the left column edge, drawn only in partial-colour
					// mode.
					gcImage.fillRectangle(0 + border + startFont, 0 + border, border / 2, height - 2 * border);
				}

			}
			// draw the text
			switch (StatusEntry.this.theme) {
				case DARK: 
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); 
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); 
					break;
				case GREY: 
					t = new Color(getDisplay(), new RGB(0x66, 0x6a, 0x73)); 
					gcImage.setBackground(t); 
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); 
					break;
				default:
				case BRIGHT: 
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); 
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK)); 
					break;
			}
			if (t != null) {
				t.dispose();
				t = null;
			}

			// Decides the timestamp colour later: black when true, gray otherwise.
			boolean needDarkForeground = false;
			if (FULL_STATUS_COLOR) {
				if (StatusEntry.this.isVehicle) {
					if (StatusEntry.this.isEinsatz) {
						gcImage.setForeground(StatusEntry.this.colorHelper.getFontColorForStatus(EStatus.STATUS_EINSATZ));
					} else {
						gcImage.setForeground(StatusEntry.this.colorHelper.getFontColorForStatus(StatusEntry.this.status));
					}

					// A bright status colour needs dark secondary text.
					if (StatusEntry.this.colorHelper.isColorBright(statusColor)) {
						needDarkForeground = true;
					} else {
						needDarkForeground = false;
					}
				} else {
					switch (StatusEntry.this.theme) {
						case DARK: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
						case GREY: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
						default:
						case BRIGHT: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
					}
				}
			}

			if (!StatusEntry.this.isVehicle) {

				if (StatusEntry.this.isEinsatz) {
					// For an active alarm, white text goes on a dark alarm colour and black on a
					// bright one.
					if (!StatusEntry.this.colorHelper.isColorBright(statusColor)) {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						needDarkForeground = false;
					} else {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						needDarkForeground = true;
					}

				} else {
					switch (StatusEntry.this.theme) {
						case DARK: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
						case GREY: gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
						default:
						// BRIGHT keeps the black foreground set above.
						case BRIGHT: break;
					}
				}

			}


			Font font = null;

			final StatusController con = StatusController.getInstance();

			int maxHeight = height - 10;
			if (showStatusTime) {
				// With the timestamp shown, the name may use only 4/6 of height-10; for example
				// height 70 gives 60/6*4 = 40.
				maxHeight = heigthWidthOffset / 6 * 4;
			}

			// Auto sizing works like the status-string loop: it stops when the width reaches
			// endFont-startFont or the height reaches maxHeight. If no size overflows, it falls
			// back to the fixed size from StatusController.
			if (!con.isUseFixedFontSize()) {

				int style = SWT.NONE;
				if (StatusEntry.this.isEinsatz || showStatusTime) {
					// Bold for an active alarm or when the timestamp is shown.
					style = SWT.BOLD;
				}

				for (int i = 1; i < 220; i++) {
					font = new Font(e.display, "Arial", i, style);
					gcImage.setFont(font);
					Point p = gcImage.stringExtent(StatusEntry.this.name); // $NON-NLS-1$
					if (p.x >= endFont - startFont || p.y >= maxHeight) {
						font.dispose();
						font = new Font(e.display, "Arial", i - 1, style); // $NON-NLS-1$
						break;
					}
					font.dispose();
				}
				if ((font == null || font.isDisposed())) {
					font = new Font(e.display, "Arial", con.getFixedFontSize(),
							(StatusEntry.this.isEinsatz) ? SWT.BOLD : SWT.NORMAL); // $NON-NLS-1$
				}

			} else {
				font = new Font(e.display, "Arial", con.getFixedFontSize(),
						(StatusEntry.this.isEinsatz) ? SWT.BOLD : SWT.NORMAL); // $NON-NLS-1$
			}

			IPreferenceStore store = Activator.getDefault().getPreferenceStore();

			gcImage.setFont(font);
			int halfOfFontHeight = gcImage.getFontMetrics().getHeight() / 2;

			int x = 0;
			// Centres the name vertically around half the tile height.
			int y = center - halfOfFontHeight;

			if (showStatusTime) {
				// With the timestamp shown, the name is centred at 2/6 of height-10 plus 5; for
				// example height 70 gives 20+5 minus half the font height.
				y = heigthWidthOffset /6 * 2 - halfOfFontHeight + 5;
			}
			// Sets x only for LEFT alignment: startFont+16 when the left column holds an image,
			// status string, priority cipher or partial colour, and 16 otherwise. Other alignments
			// leave x at 0 until the CENTER case below.
			if (StatusEntry.this.isVehicle) {
				if (SHOW_PRIO) {

					// A design preference ending in "cipher" selects the numbered box; any other
					// value selects the bar symbol.
					if (store.getString("de.jaldavo.monitor.view.status.prio.design").endsWith("cipher")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (StatusEntry.this.priority != EPriority.IGNORE && StatusEntry.this.priority != EPriority.NONE) {
							switch (alignment) {
								case LEFT:
									x = startFont + border * PADDING_LEFT_ALIGNMENT;
									break;
								default:
									break;
							}
						} else {
							if (FULL_STATUS_COLOR && !SHOW_STATUS_STRING && StatusEntry.this.imgDesc == null) {
								switch (alignment) {
									case LEFT:
										x = border * PADDING_LEFT_ALIGNMENT;
										break;
									default:
										break;
								}
							} else {
								switch (alignment) {
									case LEFT:
										x = startFont + border * PADDING_LEFT_ALIGNMENT;
										break;
									default:
										break;
								}

							}
						}
					} else {

						switch (alignment) {
							case LEFT:
								x = startFont + border * PADDING_LEFT_ALIGNMENT;
								break;
							default:
								break;
						}
					}
				} else {


					if (FULL_STATUS_COLOR) {
						switch (alignment) {
							case LEFT:
								if (!SHOW_STATUS_STRING && StatusEntry.this.imgDesc == null) {
									x = border * PADDING_LEFT_ALIGNMENT;
								} else {
									x = startFont + border * PADDING_LEFT_ALIGNMENT;
								}

								break;
							default:
								break;
						}
					} else {
						switch (alignment) {
							case LEFT:
								x = startFont + border * PADDING_LEFT_ALIGNMENT;
								break;
							default:
								break;
						}
					}
				}
			} else {
				switch (alignment) {
					case LEFT:
						x = border * PADDING_LEFT_ALIGNMENT;
						break;
					default:
						break;
				}
			}


			switch (alignment) {
				case CENTER:
					if (!SHOW_PRIO && StatusEntry.this.isVehicle) {
						// Without a priority column, a vehicle's name is centred in the area right
						// of the left column. For example width 200, startFont 32 and text 60 wide
						// give 84+32-30 = 86.
						x = (width - startFont) / 2 + startFont - gcImage.stringExtent(StatusEntry.this.name).x / 2;
					} else {
						x = width / 2 - gcImage.stringExtent(StatusEntry.this.name).x / 2;
					}
					break;
				default:
					break;
			}

			gcImage.drawText(StatusEntry.this.name, x, y, true);

			// The size is read before disposal so the timestamp can use half of it.
			int fontSize = font.getFontData()[0].getHeight();
			// Clean the old font
			if (font != null) {
				font.dispose();
				font = null;
			}

			if (showStatusTime) {
				// The timestamp is placed around 5/6 of height-10 plus 5; for example 60 gives
				// onePart 10 and y = 55 minus half the font height. Outside CENTER it reuses the
				// name's x.
				font = new Font(e.display, "Arial", fontSize / 2, SWT.NONE); // NON-NLS-1$

				if (needDarkForeground) {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				} else {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
				}
				gcImage.setFont(font);
				int onePart = heigthWidthOffset /6;
				y = (onePart * 4) + onePart + 5 - (gcImage.getFontMetrics().getHeight() / 2);

				switch (alignment) {
					case CENTER:
						x = width / 2 - gcImage.stringExtent(StatusEntry.this.statusSetTimestamp).x / 2;
						break;
					default:
						break;

				}
				gcImage.drawText(StatusEntry.this.statusSetTimestamp, x , y, true);
				font.dispose();
			}

			// Set whenever a priority indicator occupies the right column, which stops the
			// right-side status string from being drawn over it.
			boolean paintingPrio = false;

			// If the Prioritydisplay is enabled show it
			if (StatusEntry.this.isVehicle && SHOW_PRIO) {

				if (store.getString("de.jaldavo.monitor.view.status.prio.design").endsWith("cipher")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (StatusEntry.this.priority != EPriority.NONE && StatusEntry.this.priority != EPriority.IGNORE) {
						paintingPrio = true;

						switch (StatusEntry.this.theme) {
							case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
							case GREY: t = new Color(getDisplay(), new RGB(0x66, 0x6a, 0x73)); gcImage.setBackground(t); break;
							default:
							case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
						}
						// The shown number and the colour key are both 6 - prio; for example prio
						// 2 reads colour key ...cipher.4 and shows "4".
						RGB back = PreferenceConverter.getColor(store, "de.jaldavo.monitor.view.status.prio.design.cipher." //$NON-NLS-1$
								+ (6 - StatusEntry.this.priority.prio));
						gcImage.setBackground(ResourceHelper.getInstance().getColor(back));
						gcImage.fillRoundRectangle(endFont, 0 + border, StatusEntry.this.getBounds().width - endFont - border, height
								- 2 * border, rectangleRound, rectangleRound);
						// Squares off the left edge of the rounded box so it meets the separator
						// flush.
						gcImage.fillRectangle(endFont, 0 + border, rectangleRound, height - 2 * border);
						if (t != null) {
							t.dispose();
							t = null;
						}


						switch (StatusEntry.this.theme) {
							case DARK: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); break;
							case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
							default:
							case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
						}
						gcImage.fillRectangle(endFont, 0 + border, border / 2, height - 2 * border);

						// Channel sums below 383 (just over half of 765) count as dark and get
						// white text; for example (200,100,50) sums to 350, giving white.
						if ((back.blue + back.green + back.red) < 383) {
							gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						} else {
							gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						}

						String prio = NLS.bind("{0}", 6 - StatusEntry.this.priority.prio); //$NON-NLS-1$

						if (font != null && !font.isDisposed()) {
							font.dispose();
						}
						font = null;

						int end = Math.round(width * 0.15f);



						// Same fitting rule as before, but limited to the priority column width
						// round(width*0.15).
						for (int i = 1; i < 200; i++) {
							font = new Font(e.display, "Arial Black", i, SWT.NONE); //$NON-NLS-1$
							gcImage.setFont(font);
							Point p = gcImage.stringExtent(prio);
							if (p.x >= end || p.y >= height - 10) {
								font.dispose();
								font = new Font(e.display, "Arial Black", i - 1, SWT.NONE); //$NON-NLS-1$
								break;
							}
							font.dispose();
						}
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(prio);

						gcImage.drawText(prio, endFont + (StatusEntry.this.getBounds().width - endFont) / 2 - p.x / 2, center - p.y /2 , true);
						if (font != null && !font.isDisposed()) {
							font.dispose();
						}

					}

				} else { // fill rectangle if symbol
					// The bar symbol draws five bars of rising height and fills those below the
					// priority; it is drawn even for NONE, with all bars unfilled.
					paintingPrio = true;
					// Bar width is abstand-2 with a 1-pixel gap; for example abstand 6 gives bars
					// 4 wide spaced 5 apart starting at endFont.
					int w = abstand - 2;
					abstand = 1;
					// For height 60, h = 52 and h/5 = 10, giving bar heights 12, 22, 32, 42 and
					// 52, all with bottoms at height-4.
					int h = height - 4 * (border);

					for (int current = 0; current < 5; current++) {
						// For example prio 3 fills bars 0, 1 and 2 and leaves bars 3 and 4 in the
						// unfilled colour.
						if (StatusEntry.this.priority.prio > current) {
							switch (StatusEntry.this.theme) {
								case DARK: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
								case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE)); break;
								default:
								case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
							}

						} else {
							switch (StatusEntry.this.theme) {
								case DARK: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); break;
								case GREY: t = new Color(getDisplay(), new RGB(0x1a, 0x1e, 0x24)); gcImage.setBackground(t); break;
								default:
								case BRIGHT: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); break;
							}
						}
						gcImage.fillRectangle(endFont + current * abstand + current * w, height -
								(h - (4 - current) * (h / 5)) - (2 * border), w, (h - (4 - current) * (h / 5)));
						if (t != null) {
							t.dispose();
							t = null;
						}
					}
				}
			}

			// If status right is enabled and a pic is defined
			if (StatusEntry.this.isVehicle && SHOW_STATUS_STRING && StatusEntry.this.imgDesc != null && SHOW_STATUS_RIGHT && !paintingPrio) {
				if (StatusEntry.this.isEinsatz) {
					statusColor = StatusEntry.this.colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);
				}
				if (StatusEntry.this.isBlinking) {
					if (StatusEntry.this.isBlinkingForStatus5) {
						statusColor = new RGB(0xFF, 0x71, 0x31);
					} else {
						statusColor = new RGB(255, 0, 0);
					}
				}
				gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));
				int ww = StatusEntry.this.getBounds().width - endFont - border;
				gcImage.fillRoundRectangle(endFont, 0 + border, ww, height - 2 * border,
						rectangleRound, rectangleRound);

				// Same brightness threshold as the priority box.
				if ((statusColor.blue + statusColor.green + statusColor.red) < 383) {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				} else {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				}

				switch (StatusEntry.this.theme) {
					case DARK: gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); break;
					case GREY: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
					default:
					case BRIGHT: gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK)); break;
				}
				if (!FULL_STATUS_COLOR) {
					gcImage.fillRectangle(endFont, 0 + border, border / 2, height - 2 * border);
				}

				if (font != null && !font.isDisposed()) {
					font.dispose();
					font = null;
				}

				// No status text is drawn during an alarm; the box shows only the alarm colour.
				if (!StatusEntry.this.isEinsatz) {

					int end = Math.round(width * 0.15f);

					for (int i = 1; i < 200; i++) {
						font = new Font(e.display, "Arial Black", i, SWT.NONE); //$NON-NLS-1$
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(StatusEntry.this.status.getStatus());
						if (p.x >= end || p.y >= height - 10) {
							font.dispose();
							font = new Font(e.display, "Arial Black", i - 1, SWT.NONE); //$NON-NLS-1$
							break;
						}
						font.dispose();
					}
					gcImage.setFont(font);
					Point p = gcImage.stringExtent(StatusEntry.this.status.getStatus());
					gcImage.drawText(StatusEntry.this.status.getStatus(), endFont + (StatusEntry.this.getBounds().width - endFont) / 2 - p.x / 2, center - p.y /2 , true);

					if (font != null && !font.isDisposed()) {
						font.dispose();
					}
				}
			}

			// The GC is disposed after the copy; the image is disposed first, but neither is used
			// again.
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();

		}

	}

	/**
	 * Returns the same cached list to every caller; setImage uses it to tell bundled image names
	 * from file paths.
	 */
	public static List<String> getImages() {
		if (listOfVehicleImages == null) {
			String[] arr = new String[]{"Boot.png", "Dekon-P.png", "DLAK.png", "DLK-1.png", "ELF-K-1.png", "ELW-1.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"ELW-2.png", "GWA-1.png", "GWL-1.png", "HLF-1.png", "HLF-2.png", "KLAF.png", "LF 16-12.png", "MZF-1.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					"RW2.png", "TLF-1.png", "TLF-2.png", "VSA.png", "WLF-AB-Atem.png", "WLF-AB-Schlauch.png"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			listOfVehicleImages = new ArrayList<>();
			for (String s : arr) {
				listOfVehicleImages.add(s);
			}
		}
		return listOfVehicleImages;
	}

	/**
	 * Each call flips the blink state, so a caller invoking it repeatedly makes the tile alternate
	 * between blink colour and normal.
	 */
	public void blink(boolean blinkStatus5) {
		this.isBlinking = !this.isBlinking;
		this.isBlinkingForStatus5 = blinkStatus5;
		// Skips the redraw when a blink call arrives after the widget has been disposed.
		if (this.canvas.isDisposed()) {
			return;
		}
		this.canvas.redraw();
	}

	/**
	 * Used to disable blinking
	 */
	public void disableBlinking() {
		// Unlike blink, this does not check whether the canvas is disposed before redrawing.
		this.isBlinking = false;
		this.canvas.redraw();
	}

	@Override
	public void dispose() {
		// Only a file-loaded image is owned here; bundled descriptors are never disposed by this
		// class.
		super.dispose();
		if (this.image != null && !this.image.isDisposed()) {
			this.image.dispose();
		}
	}

	/**
	 * This method checks if the Bounds of the Image are within the given
	 * Limits
	 */
	public boolean isImageBoundsInLimit() {
		// Returns true when no file image is held; otherwise both sides must be at most 1024, so
		// 1024x800 passes and 1025x10 fails.
		boolean temp = true;
		if (this.image != null && !this.image.isDisposed()) {
			Rectangle rec = this.image.getBounds();
			if (rec == null) {
				return true;
			}
			temp = rec.width <= MAX_WIDTH_AND_HEIGHT && rec.height <= MAX_WIDTH_AND_HEIGHT;
		}
		return temp;
	}
}
