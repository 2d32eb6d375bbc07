/*
 * Draws one status tile for a vehicle or other unit in an SWT monitor view, showing its name,
 * status colour, optional vehicle picture, priority and status time. The setters store state in
 * fields and call canvas.redraw(); the inner StatusPaintListener reads all of that state, plus the
 * shared static display flags, the theme and the StatusController alignment and font settings, and
 * paints the whole tile into an off-screen image. A timer-like caller is expected to call blink
 * repeatedly, because each call flips the blink state once. A double click opens a
 * ChangeStatusDialog, and mouse movement refreshes the tooltip text.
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

/**
 * A composite whose FillLayout stretches its single canvas over the whole area, so the canvas
 * bounds and this composite's bounds are the same size the painter works with.
 */
public class StatusEntry extends Composite {

	private final Canvas canvas;

	/**
	 * Largest width and height a file-loaded image may have before isImageBoundsInLimit reports
	 * false, e.g. 1024x1024 passes and 1025x800 fails.
	 */
	public static final int MAX_WIDTH_AND_HEIGHT = 1024;

	/**
	 * Shared by all entries; renders the status change time as day.month.two-digit-year
	 * hours:minutes:seconds, stored in statusSetTimestamp by setStatus.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm:ss"); //$NON-NLS-1$

	public final static int offset = 5;

	/**
	 * With a corner radius of 0 every fillRoundRectangle call draws square corners, so the extra
	 * fillRectangle calls that cover the rounded side add nothing visible at this value.
	 */
	private static int rectangleRound = 0;
	/**
	 * Inset in pixels between the outer frame and the coloured inner area; border / 2 (1 px here)
	 * is also the width of the vertical separator lines.
	 */
	private static int border = 2;

	/**
	 * Display switches shared by every StatusEntry; they are read on each paint, so a change
	 * becomes visible only after each entry is redrawn.
	 */
	public static boolean SHOW_STATUS_STRING = false;
	public static boolean SHOW_PRIO = true;
	public static boolean FULL_STATUS_COLOR = true;
	public static boolean SHOW_STATUS_RIGHT = false;
	public static boolean SHOW_STATUS_TIME = false;

	/**
	 * Built lazily by getImages on first use and then reused for all entries.
	 */
	private static List<String> listOfVehicleImages = null;

	/**
	 * Toggled by blink; when set, the paint overrides the frame and status colours with red, or
	 * with the orange RGB when isBlinkingForStatus5 is also set.
	 */
	private boolean isBlinking = false;
	private boolean isBlinkingForStatus5 = false;

	private String name = "TSF 16/12"; //$NON-NLS-1$
	private String address = ""; //$NON-NLS-1$

	private EStatus status = EStatus.STATUS_2;

	public EStatus getStatus() {
		return status;
	}

	private EPriority priority = EPriority.NONE;
	/**
	 * imgDesc is what the painter draws; image is only set for pictures loaded from a file path
	 * and is owned by this entry, which disposes it on replacement, on clearing and in dispose.
	 */
	private ImageDescriptor imgDesc;
	private Image image;

	private boolean isVehicle = true;
	private boolean isExternal = false;
	private boolean isEinsatz = false;

	private final ETheme theme;

	/**
	 * Preformatted text of the last status change, drawn under the name when the status time is
	 * shown.
	 */
	private String statusSetTimestamp = ""; //$NON-NLS-1$

	private StatusColorHelper colorHelper = new StatusColorHelper();

	public StatusEntry(Composite parent, int height, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		// Because the canvas does not clear its own background, the paint listener must cover
		// every pixel; it does this by filling the whole buffer image first.
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
		// A double click opens the status change dialog only when an address has been set, since
		// the dialog is built from address and name.
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				if (!address.equals("")) { //$NON-NLS-1$
					ChangeStatusDialog dia = new ChangeStatusDialog(getShell(), address, name);
					dia.create();
					dia.open();
				}
			}
		});
		// Registered for SWT.MouseMove only, so the tooltip text is rebuilt from the current name,
		// address, status and priority each time the pointer moves over the tile; the format
		// picked depends on whether a priority is set and whether this is a vehicle.
		canvas.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseMove:
				case SWT.MouseEnter:
					if (priority == EPriority.NONE) {
						if (isVehicle) {
							String tmp = String.format(Messages.StatusEntry_TTNoPrioVehicle, name, address,
									status.toString(), name);
							canvas.setToolTipText(tmp);
						} else {
							String tmp = String.format(Messages.StatusEntry_TTNoPrioNoVehicle, name, address, name);
							canvas.setToolTipText(tmp);
						}
					} else {
						if (isVehicle) {
							String tmp = String.format(Messages.StatusEntry_TTPrioVehicle, name, address, priority.prio,
									status.toString(), name);
							canvas.setToolTipText(tmp);
						} else {
							String tmp = String
									.format(Messages.StatusEntry_TTPrioNoVehicle, name, address,
											(isEinsatz ? Messages.StatusEntry_ToolTipHasAlarm
													: Messages.StatusEntry_ToolTipHasNoAlarm), name);
							canvas.setToolTipText(tmp);
						}
					}
					break;
				}
			}
		});

		// The theme is read once here, so a later change of ThemeManager.THEME does not affect
		// tiles that already exist.
		theme = ThemeManager.THEME;
	}

	public void setName(String name) {
		this.name = name;
		canvas.redraw();
	}

	/**
	 * A file name found in the built-in list is loaded from the bundle's /images folder; any other
	 * name is treated as a file path and is loaded only if the file exists, otherwise the previous
	 * picture stays. Passing null disposes any file-loaded image and removes the picture.
	 */
	public void setImage(String fileName) {
		if (fileName != null) {
			if (getImages().contains(fileName)) {
				imgDesc = Activator.getImageDescriptor(NLS.bind("/images/{0}", fileName)); //$NON-NLS-1$
				canvas.redraw();
			} else {
				File f = new File(fileName);
				if (f.exists()) {
					// The old file-loaded image is disposed before loading the new one so that
					// repeated calls do not leak native image handles.
					if (image != null && !image.isDisposed()) {
						image.dispose();
					}
					image = new Image(Display.getDefault(), fileName);
					imgDesc = ImageDescriptor.createFromImage(image);
					canvas.redraw();
				}
			}
		} else {
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
			imgDesc = null;
			canvas.redraw();
		}
	}

	/**
	 * Only stores the address; no redraw is needed because the address is used by the tooltip and
	 * the double-click dialog, not by the painter.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setIsVehicle(boolean isVehicle) {
		this.isVehicle = isVehicle;
		canvas.redraw();
	}

	/**
	 * Records the new status, alarm flag and formatted change time, updates the priority unless it
	 * is IGNORE, logs the change to the plugin log and repaints if the widget still exists.
	 */
	public void setStatus(EStatus status, EPriority priority, boolean isEinsatz, Date statusChangedTime) {
		statusSetTimestamp = formatter.format(statusChangedTime);
		this.status = status;
		this.isEinsatz = isEinsatz;

		// IGNORE means "keep the current priority", e.g. a status-only update after priority 3
		// leaves 3 in place.
		if (priority != EPriority.IGNORE) {
			this.priority = priority;
		}

		// The log message includes the priority only when a real priority (neither IGNORE nor
		// NONE) came with this call.
		if (priority != EPriority.IGNORE && priority != EPriority.NONE) {
			Activator.getDefault().getLog()
					.log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
							String.format(Messages.StatusEntry_StatusChange, name, address, status.getStatus(),
									priority.prio)));
		} else {
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
					String.format(Messages.StatusEntry_2, name, address, status.getStatus())));
		}

		// A status can arrive after the tile was disposed; redrawing is skipped then.
		if (!isDisposed()) {
			canvas.redraw();
		}
	}

	private class StatusPaintListener implements PaintListener {

		/**
		 * Paints in layers onto a buffer image: frame, status colour, status string or picture in
		 * the left zone, neutral panel, name, timestamp, priority zone and optional right-hand
		 * status string, then copies the buffer to the screen in one step.
		 */
		public void paintControl(PaintEvent e) {
			int width = getBounds().width;
			int height = getBounds().height;
			// Base for the vertical layout with the status time shown: this height is split into
			// sixths, four for the name and the rest for the timestamp.
			int heigthWidthOffset = height - 10;

			int startFont, endFont;
			int abstand = 0;

			// startFont is the width of the left zone and endFont the x where the right priority
			// zone starts. Without a picture and width 200: startFont = round(30) + 2 = 32,
			// endFont = 200 - 32 = 168, abstand = 32 / 5 = 6.
			if (imgDesc == null) {
				startFont = Math.round(width * 0.15f) + border;
				if (SHOW_PRIO) {
					endFont = width - startFont;
				} else {
					endFont = width - border;
				}
				abstand = startFont / 5;
			} else {
				// With a picture the left zone doubles: width 200 gives end = 30, startFont = 60 +
				// 2 = 62, and endFont = 170 when a right zone is needed, else 198.
				int end = Math.round(width * 0.15f);
				startFont = Math.round(width * 0.3f) + border;
				if (SHOW_PRIO || (SHOW_STATUS_STRING && SHOW_STATUS_RIGHT)) {
					endFont = width - end;
				} else {
					endFont = width - border;
				}
				abstand = end / 5;
			}

			// The status time is shown only for vehicles, even when SHOW_STATUS_TIME is on.
			final boolean showStatusTime = SHOW_STATUS_TIME && isVehicle;

			final EStatusAlignment alignment = StatusController.getInstance().getAlignment();

			// Drawing into an image first and copying it at the end lets the canvas show only the
			// finished frame; both the image and its GC are disposed after the copy.
			final Image image = new Image(Display.getCurrent(), canvas.getBounds());
			final GC gcImage = new GC(image);

			final int center = (int) Math.round(height * 0.5);

			gcImage.setAntialias(SWT.ON);
			gcImage.setAdvanced(true);
			gcImage.setTextAntialias(SWT.ON);
			e.gc.setAntialias(SWT.ON);
			e.gc.setTextAntialias(SWT.ON);

			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());

			// Holds a Color created for the GREY theme; each block that creates it disposes it and
			// sets it back to null, so later blocks can test it again.
			Color t = null;
			// Frame colour: blinking wins over the theme, with the orange variant for the status 5
			// blink.
			if (isBlinking) {
				if (isBlinkingForStatus5) {
					gcImage.setBackground(ResourceHelper.getInstance().getColor(new RGB(255, 113, 49)));
				} else {
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
				}
			} else {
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
			}
			gcImage.fillRoundRectangle(0, 0, width, height, rectangleRound, rectangleRound);

			// Status colour precedence for vehicles: the status colour, replaced by orange for the
			// status 5 blink, then by the alarm colour when isEinsatz, then by red for the normal
			// blink.
			RGB statusColor = colorHelper.getColorForStatus(status);
			if (isBlinking && isBlinkingForStatus5) {
				statusColor = new RGB(255, 113, 49);
			}

			if (isVehicle) {
				if (isEinsatz)
					statusColor = colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);

				if (isBlinking && !isBlinkingForStatus5) {
					statusColor = new RGB(255, 0, 0);
				}

				// Fills the area inside the frame, leaving a border-wide frame strip visible on
				// all sides.
				gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));
				gcImage.fillRoundRectangle(0 + border, 0 + border, width - 2 * border, height - 2 * border,
						rectangleRound, rectangleRound);

				// The status text is drawn in the left zone only for vehicles without an alarm and
				// without a picture.
				if (!isEinsatz && SHOW_STATUS_STRING && imgDesc == null) {
					gcImage.setForeground(colorHelper.getFontColorForStatus(status));

					Font font = null;
					// Grows the font one point at a time until the text reaches the left zone
					// width or the height minus 10, then uses one point less, e.g. if size 25 is
					// first too large, size 24 is used.
					for (int i = 1; i < 200; i++) {
						font = new Font(e.display, "Arial Black", i, SWT.BOLD); //$NON-NLS-1$
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(status.getStatus());
						if (p.x >= startFont || p.y >= height - 10) {
							font.dispose();
							font = new Font(e.display, "Arial Black", i - 1, SWT.BOLD); //$NON-NLS-1$
							break;
						} else
							font.dispose();
					}
					// If no size up to 199 hit the limit, the last font was disposed in the loop
					// and size 200 is used instead.
					if (font == null || font.isDisposed()) {
						font = new Font(e.display, "Arial Black", 200, SWT.BOLD); //$NON-NLS-1$
					}
					gcImage.setFont(font);
					Point p = gcImage.stringExtent(status.getStatus());
					// Centres the text inside the left zone horizontally and inside the framed
					// area vertically.
					int x = border + startFont / 2 - p.x / 2;
					int y = 0 + border + (height - 2 * border) / 2 - p.y / 2;
					gcImage.drawString(status.getStatus(), x, y);
					font.dispose();
				}
			}

			// Scales the picture down, never up, so it fits the left zone width and the inner
			// height, keeping its aspect ratio. Example: startFont 62, picture 124x40, height 50:
			// width scale 0.5, height 46/40 is larger, so 0.5 is kept and the picture is drawn
			// 62x20, centred on the left zone.
			if (imgDesc != null) {
				float scale = 1;
				int tmp = 0 + border + startFont / 2;
				ImageData data = imgDesc.getImageData(100);

				if (startFont < imgDesc.getImageData(100).width) {
					scale = (float) startFont / data.width;
				}

				if (height - 2 * border < data.height) {
					float tmpScale = (float) (height - 2 * border) / data.height;
					scale = scale < tmpScale ? scale : tmpScale;
				}

				// The scaled copy is created from the descriptor for this paint only and is
				// disposed right after drawing.
				if (scale > 0) {
					Image imgInput = imgDesc.createImage();
					int newX = tmp - Math.round(data.width * scale) / 2;
					int newY = height / 2 - Math.round(data.height * scale) / 2;
					int newH = Math.round(data.height * scale);
					int newW = Math.round(data.width * scale);

					gcImage.drawImage(imgInput, 0, 0, data.width, data.height, newX, newY, newW, newH);
					imgInput.dispose();
				}
			}

			// Without full status colour, the area right of the left zone is repainted in the
			// theme's neutral colour so the status colour shows only as the left block.
			if (isVehicle) {
				if (!FULL_STATUS_COLOR) {
					switch (theme) {
					case DARK:
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
						break;
					case GREY:
						t = new Color(getDisplay(), new RGB(102, 106, 115));
						gcImage.setBackground(t);
						break;
					case BRIGHT:
					default:
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					}
					// The second fill squares off the left edge of the panel, where it meets the
					// status block.
					gcImage.fillRoundRectangle(0 + border + startFont, 0 + border, width - 2 * border - startFont,
							height - 2 * border, rectangleRound, rectangleRound);

					gcImage.fillRectangle(0 + border + startFont, 0 + border,
							width - 2 * border - startFont - rectangleRound, height - 2 * border);

					if (t != null) {
						t.dispose();
						t = null;
					}
				}
			} else {
				// Non-vehicle tiles have no status colour block: they are filled with the alarm
				// colour (red while blinking) when isEinsatz, otherwise with the theme's neutral
				// colour.
				if (isEinsatz) {
					statusColor = colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);

					gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));

					if (isBlinking && !isBlinkingForStatus5) {
						// statusColor is updated too, because the text colour choice later tests
						// its brightness.
						statusColor = e.display.getSystemColor(SWT.COLOR_RED).getRGB();
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_RED));
					}
				} else {
					switch (theme) {
					case DARK:
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
						break;
					case GREY:
						t = new Color(getDisplay(), new RGB(102, 106, 115));
						gcImage.setBackground(t);
						break;
					case BRIGHT:
					default:
						gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					}
				}

				gcImage.fillRoundRectangle(0 + border, 0 + border, width - 2 * border, height - 2 * border,
						rectangleRound, rectangleRound);

				if (t != null) {
					t.dispose();
					t = null;
				}
			}

			// A 1 px separator line at the left edge of the neutral panel, drawn only when the
			// panel is shown.
			if (isVehicle && !FULL_STATUS_COLOR) {
				switch (theme) {
				case DARK:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
					break;
				case GREY:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				case BRIGHT:
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				}
				gcImage.fillRectangle(0 + border + startFont, 0 + border, border / 2, height - 2 * border);
			}

			// Default text colours for the theme; the blocks below override the foreground
			// depending on full status colour, tile kind and alarm state.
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
			case BRIGHT:
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			}

			if (t != null) {
				t.dispose();
				t = null;
			}

			// Decides whether the timestamp later uses black (bright background) or gray text.
			boolean needDarkForeground = false;
			if (FULL_STATUS_COLOR) {
				if (isVehicle) {
					gcImage.setForeground(colorHelper.getFontColorForStatus(status));

					if (!colorHelper.isColorBright(statusColor)) {
						needDarkForeground = false;
					} else {
						needDarkForeground = true;
					}
				} else {
					switch (theme) {
					case DARK:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					case GREY:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					case BRIGHT:
					default:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						break;
					}
				}
			}

			if (!isVehicle) {
				if (isEinsatz) {
					if (!colorHelper.isColorBright(statusColor)) {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						needDarkForeground = false;
					} else {
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						needDarkForeground = true;
					}
				} else {
					switch (theme) {
					case DARK:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					case GREY:
						gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
						break;
					case BRIGHT:
					default:
						break;
					}
				}
			}

			Font font = null;

			StatusController con = StatusController.getInstance();

			// With the status time shown, the name may use four sixths of the adjusted height,
			// e.g. height 70 gives (60 / 6) * 4 = 40.
			int maxHeight = height - 10;
			if (showStatusTime) {
				maxHeight = (heigthWidthOffset / 6) * 4;
			}

			// Fits the name into the space between the two zones and maxHeight using the same
			// grow-then-step-back loop; bold is used for alarms and when the time is shown.
			if (!con.isUseFixedFontSize()) {
				int style = (isEinsatz || showStatusTime) ? SWT.BOLD : SWT.NORMAL;

				for (int i = 1; i < 220; i++) {
					font = new Font(e.display, "Arial", i, style); //$NON-NLS-1$
					gcImage.setFont(font);
					Point p = gcImage.stringExtent(name);
					if (p.x >= endFont - startFont || p.y >= maxHeight) {
						font.dispose();
						font = new Font(e.display, "Arial", i - 1, style); //$NON-NLS-1$
						break;
					} else
						font.dispose();
				}
				// If the name never reached the limit, the configured fixed size is used instead.
				if (font == null || font.isDisposed()) {
					font = new Font(e.display, "Arial", con.getFixedFontSize(), (isEinsatz ? SWT.BOLD : SWT.NORMAL)); //$NON-NLS-1$
				}
			} else {
				font = new Font(e.display, "Arial", con.getFixedFontSize(), (isEinsatz ? SWT.BOLD : SWT.NORMAL)); //$NON-NLS-1$
			}

			IPreferenceStore store = Activator.getDefault().getPreferenceStore();

			gcImage.setFont(font);
			final int halfOfFontHeight = (gcImage.getFontMetrics().getHeight()) / 2;

			int x = 0;
			// Vertically centres the name line; with the status time shown it is centred at two
			// sixths instead, e.g. height 70 gives 20 + 5 minus half the font height.
			int y = center - halfOfFontHeight;

			if (showStatusTime) {
				y = heigthWidthOffset / 6 * 2 - halfOfFontHeight + 5;
			}

			// For LEFT alignment the name starts after the left zone, except when the left zone is
			// empty (full colour, no status string, no picture) or for non-vehicles, where it
			// starts at twice the border.
			if (isVehicle) {
				if (SHOW_PRIO) {
					if (store.getString("de.jaldavo.monitor.view.status.prio.design").endsWith("cipher")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (priority == EPriority.IGNORE || priority == EPriority.NONE) {
							if (FULL_STATUS_COLOR && !SHOW_STATUS_STRING && imgDesc == null) {
								switch (alignment) {
								case CENTER:
									break;
								case LEFT:
									x = border * 2;
									break;
								}
							} else {
								switch (alignment) {
								case CENTER:
									break;
								case LEFT:
									x = startFont + border * 2;
									break;
								}
							}
						} else {
							switch (alignment) {
							case CENTER:
								break;
							case LEFT:
								x = startFont + border * 2;
								break;
							}
						}
					} else {
						switch (alignment) {
						case CENTER:
							break;
						case LEFT:
							x = startFont + border * 2;
							break;
						}
					}
				} else {
					if (FULL_STATUS_COLOR) {
						switch (alignment) {
						case CENTER:
							break;
						case LEFT:
							if (!SHOW_STATUS_STRING && imgDesc == null) {
								x = border * 2;
							} else {
								x = startFont + border * 2;
							}
							break;
						}
					} else {
						switch (alignment) {
						case CENTER:
							break;
						case LEFT:
							x = startFont + border * 2;
							break;
						}
					}
				}
			} else {
				switch (alignment) {
				case CENTER:
					break;
				case LEFT:
					x = border * 2;
					break;
				}
			}

			// CENTER ignores the x chosen above and centres the name on the whole tile width.
			switch (alignment) {
			case CENTER:
				x = width / 2 - gcImage.stringExtent(name).x / 2;
				break;
			case LEFT:
				break;
			}

			gcImage.drawText(name, x, y, true);

			// The name font size is kept so the timestamp can use half of it.
			int fontSize = font.getFontData()[0].getHeight();

			if (font != null) {
				font.dispose();
			}

			if (showStatusTime) {
				font = new Font(e.display, "Arial", fontSize / 2, SWT.NORMAL); //$NON-NLS-1$

				if (needDarkForeground) {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				} else {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
				}

				gcImage.setFont(font);

				int onePart = heigthWidthOffset / 6;
				// Places the timestamp centre at five sixths plus 5, e.g. height 70: 10 * 4 + 10 +
				// 5 = 55 minus half the font height.
				y = (onePart * 4) + onePart + 5 - gcImage.getFontMetrics().getHeight() / 2;

				// With LEFT alignment the timestamp reuses the x of the name, so both lines start
				// at the same position.
				switch (alignment) {
				case CENTER:
					x = width / 2 - gcImage.stringExtent(statusSetTimestamp).x / 2;
					break;
				case LEFT:
					break;
				}

				gcImage.drawText(statusSetTimestamp, x, y, true);

				font.dispose();
			}

			// Set when the right zone is used for the priority, which keeps the right-hand status
			// string from drawing over it.
			boolean paintingPrio = false;
			if (isVehicle) {
				if (SHOW_PRIO) {
					// In the cipher design the priority is shown as the number 6 - prio with a
					// background colour from the preferences, e.g. prio 1 shows "5" and uses the
					// key ending in ".5".
					if (store.getString("de.jaldavo.monitor.view.status.prio.design").endsWith("cipher")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (priority == EPriority.NONE || priority == EPriority.IGNORE) {
							// Nothing to do
						} else {
							paintingPrio = true;

							switch (theme) {
							case DARK:
								gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
								break;
							case GREY:
								t = new Color(getDisplay(), new RGB(102, 106, 115));
								gcImage.setBackground(t);
								break;
							case BRIGHT:
							default:
								gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
							}

							RGB back = PreferenceConverter.getColor(store,
									"de.jaldavo.monitor.view.status.prio.design.cipher." //$NON-NLS-1$
											+ (6 - priority.prio));
							gcImage.setBackground(ResourceHelper.getInstance().getColor(back));
							gcImage.fillRoundRectangle(endFont, 0 + border, getBounds().width - endFont - border,
									height - 2 * border, rectangleRound, rectangleRound);

							gcImage.fillRectangle(endFont, 0 + border, rectangleRound, height - 2 * border);

							if (t != null) {
								t.dispose();
								t = null;
							}

							switch (theme) {
							case DARK:
								gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
								break;
							case GREY:
								gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
							case BRIGHT:
							default:
								gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
								break;
							}
							gcImage.fillRectangle(endFont, 0 + border, border / 2, height - 2 * border);

							// White text when the channel sum is below 383, else black, e.g.
							// RGB(200, 100, 50) sums to 350 and gets white.
							if (back.blue + back.green + back.red < 255 + 128) {
								gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
							} else {
								gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
							}

							String prio = NLS.bind("{0}", (6 - priority.prio)); //$NON-NLS-1$

							if (font != null && !font.isDisposed()) {
								font.dispose();
							}
							font = null;

							int end = Math.round(width * 0.15f);

							// At size 199 the font is not disposed, so it stays usable if the
							// digit never reached the limit.
							for (int i = 1; i < 200; i++) {
								font = new Font(e.display, "Arial Black", i, SWT.NORMAL); //$NON-NLS-1$
								gcImage.setFont(font);
								Point p = gcImage.stringExtent(prio);
								if (p.x >= end || p.y >= height - 10) {
									font.dispose();
									font = new Font(e.display, "Arial Black", i - 1, SWT.NORMAL); //$NON-NLS-1$
									break;
								} else if (i < 199)
									font.dispose();
							}

							gcImage.setFont(font);
							Point p = gcImage.stringExtent(prio);
							// Centres the digit in the right zone between endFont and the tile
							// width.
							gcImage.drawText(prio, endFont + (getBounds().width - endFont) / 2 - p.x / 2,
									center - p.y / 2, true);

							if (font != null && !font.isDisposed()) {
								font.dispose();
							}
						}
					} else {
						// The bar design draws five bars of rising height; a bar is filled dark or
						// white by theme when priority.prio is greater than its index, otherwise
						// gray.
						paintingPrio = true;
						int jj = 0;
						// Bar width comes from the earlier zone spacing minus 2, and the gap
						// between bars is then set to 1 px; jj always equals current, so bar x =
						// endFont + current * (1 + w).
						int w = abstand - 2;
						abstand = 1;
						int h = height - 4 * border;
						for (int current = 0; current < 5; current++, jj++) {
							if (priority.prio > current) {
								switch (theme) {
								case DARK:
									gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
									break;
								case GREY:
									gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
									break;
								case BRIGHT:
								default:
									gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
									break;
								}
							} else {
								switch (theme) {
								case DARK:
									gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
									break;
								case GREY:
									t = new Color(getDisplay(), new RGB(26, 30, 36));
									gcImage.setBackground(t);
									break;
								case BRIGHT:
								default:
									gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
									break;
								}
							}
							// Bar heights step by h / 5 and all bars end 2 * border above the
							// bottom. Example height 50: h = 42, step 8, bar 0 is 10 px high at y
							// 36 and bar 4 is 42 px high at y 4.
							gcImage.fillRectangle(endFont + current * abstand + jj * w,
									height - (h - (4 - current) * (h / 5)) - 2 * border, w,
									h - (4 - current) * (h / 5));

							if (t != null) {
								t.dispose();
								t = null;
							}
						}
					}
				}
			}

			// Shows the status text in the right zone only for vehicles with a picture, status
			// string on, right placement on and no priority drawn there.
			if (isVehicle && SHOW_STATUS_STRING && imgDesc != null && SHOW_STATUS_RIGHT && !paintingPrio) {
				if (isEinsatz) {
					statusColor = colorHelper.getColorForStatus(EStatus.STATUS_EINSATZ);
				}

				// Both blink states override the alarm colour here.
				if (isBlinking) {
					if (isBlinkingForStatus5) {
						statusColor = new RGB(255, 113, 49);
					} else {
						statusColor = new RGB(255, 0, 0);
					}
				}

				gcImage.setBackground(ResourceHelper.getInstance().getColor(statusColor));
				int ww = getBounds().width - endFont - border;
				gcImage.fillRoundRectangle(endFont, 0 + border, ww, height - 2 * border, rectangleRound, rectangleRound);

				if (statusColor.blue + statusColor.green + statusColor.red < 255 + 128) {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				} else {
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
				}

				switch (theme) {
				case DARK:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
					break;
				case GREY:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				case BRIGHT:
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				}
				if (!FULL_STATUS_COLOR) {
					gcImage.fillRectangle(endFont, 0 + border, border / 2, height - 2 * border);
				}

				if (font != null && !font.isDisposed()) {
					font.dispose();
				}

				// During an alarm only the coloured right zone is drawn, without status text.
				if (!isEinsatz) {
					font = null;

					int end = Math.round(width * 0.15f);

					for (int i = 1; i < 200; i++) {
						font = new Font(e.display, "Arial Black", i, SWT.NORMAL); //$NON-NLS-1$
						gcImage.setFont(font);
						Point p = gcImage.stringExtent(status.getStatus());
						if (p.x >= end || p.y >= height - 10) {
							font.dispose();
							font = new Font(e.display, "Arial Black", i - 1, SWT.NORMAL); //$NON-NLS-1$
							break;
						} else if (i < 199)
							font.dispose();
					}

					gcImage.setFont(font);
					Point p = gcImage.stringExtent(status.getStatus());
					gcImage.drawText(status.getStatus(),
							endFont + (getBounds().width - endFont) / 2 - p.x / 2, center - p.y / 2, true);

					if (font != null && !font.isDisposed()) {
						font.dispose();
					}
				}
			}

			// Copies the finished buffer to the canvas in one draw.
			e.gc.drawImage(image, 0, 0);

			image.dispose();
			gcImage.dispose();
		}
	}

	/**
	 * Names of the pictures that setImage loads from the bundle rather than from the file system;
	 * the list is created once and shared.
	 */
	public static List<String> getImages() {
		if (listOfVehicleImages == null) {
			String[] arr = new String[] { "Boot.png", "Dekon-P.png", "DLAK.png", "DLK-1.png", "ELF-K-1.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"ELW-1.png", "ELW-2.png", "GWA-1.png", "GWL-1.png", "HLF-1.png", "HLF-2.png", "KLAF.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"LF 16-12.png", "MZF-1.png", "RW2.png", "TLF-1.png", "TLF-2.png", "VSA.png", "WLF-AB-Atem.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					"WLF-AB-Schlauch.png" }; //$NON-NLS-1$
			listOfVehicleImages = new ArrayList<>();
			for (String s : arr) {
				listOfVehicleImages.add(s);
			}
		}
		return listOfVehicleImages;
	}

	/**
	 * Each call flips the blink state, so a caller must keep calling it to produce the on/off
	 * effect; the status 5 variant flag is replaced every time.
	 */
	public void blink(boolean blinkStatus5) {
		isBlinking = !isBlinking;
		isBlinkingForStatus5 = blinkStatus5;
		if (canvas.isDisposed())
			return;
		canvas.redraw();
	}
	
	/**
	 * Forces the tile out of the blinking state regardless of how many blink calls came before.
	 */
	public void disableBlinking() {
		isBlinking = false;
		canvas.redraw();
	}

	public void setIsExternal(boolean isExternal) {
		this.isExternal = isExternal;
		canvas.redraw();
	}

	/**
	 * Also frees the file-loaded picture, which this entry owns; bundle pictures have no such
	 * image.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	/**
	 * True when there is no file-loaded picture or its size is within MAX_WIDTH_AND_HEIGHT on both
	 * sides.
	 */
	public boolean isImageBoundsInLimit() {
		if (image != null && !image.isDisposed()) {
			Rectangle rec = image.getBounds();
			if (rec == null) {
				return true;
			} else if (rec.width <= MAX_WIDTH_AND_HEIGHT && rec.height <= MAX_WIDTH_AND_HEIGHT) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
