/*
 * Builds one SWT row widget for a single road block: a type icon on the left spanning two rows,
 * the name and start or remaining-time text on the first row, and the street, city and optional
 * note with the end date on the second. The constructor does all the work, so the entry does not
 * change once built. It creates the children in grid order and then fills them from the road
 * block. The active flag changes three things: the from label shows a remaining-days message in
 * bold, and the icon is colored rather than gray. The fonts created here are released in dispose,
 * together with the icon component.
 */
package de.jaldavo.monitor.view.googlemaps.views;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RoadBlockEntryComponent extends Composite {

	/**
	 * Shared by every instance and used for both start and end dates, in the JVM default time zone
	 * set in the static block below.
	 */
	private static final SimpleDateFormat FORMATTER_DATE = new SimpleDateFormat("E, dd.MM HH:mm 'Uhr'"); //$NON-NLS-1$
	static {
		FORMATTER_DATE.setTimeZone(TimeZone.getDefault());
	}

	private Label lblTitle;
	private Label lblStreet;
	private Label lblFrom;
	private Label lblTo;
	private TypeComponent typeComponent;

	private boolean showNote = false;
	private Font titleFont;
	private Font timeFont;
	private Font groupFont;
	private Font fromFont;
	private Font toFont;

	public RoadBlockEntryComponent(Composite parent, int style, ERoadBlockEntrySize entrySize, RoadBlock roadblock, boolean showNote, boolean isActive) {
		super(parent, SWT.NONE);

		// Three columns with the icon in column one over two rows, so the next four labels fill
		// cells in creation order: title and from on row one, street and to on row two. Reordering
		// these constructor steps would move them.
		GridLayout layout = new GridLayout(3, false);
		setLayout(layout);

		typeComponent = new TypeComponent(this, SWT.NONE);
		GridData gd_lblDate = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		gd_lblDate.widthHint = RoadBlockController.GET_SIZE(entrySize, 80);
		typeComponent.setLayoutData(gd_lblDate);

		lblTitle = new Label(this, SWT.NONE);
		titleFont = new Font(Display.getDefault(), "Segoe UI", RoadBlockController.GET_SIZE(entrySize, 20), SWT.NONE);
		lblTitle.setFont(titleFont);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel.horizontalIndent = 10;
		lblTitle.setLayoutData(gd_lblNewLabel);
		// Placeholder only; it is replaced below once the road block data is read.
		lblTitle.setText("---");

		lblFrom = new Label(this, SWT.NONE);
		// Bold only for active entries, where this label shows the remaining days instead of the
		// start date.
		fromFont = new Font(Display.getDefault(), "Segoe UI", RoadBlockController.GET_SIZE(entrySize, 16), isActive ? SWT.BOLD : SWT.NONE);
		lblFrom.setFont(fromFont);
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		lblFrom.setLayoutData(gd);

		lblStreet = new Label(this, SWT.NONE);
		timeFont = new Font(Display.getDefault(), "Segoe UI", RoadBlockController.GET_SIZE(entrySize, 12), SWT.NONE);
		lblStreet.setFont(timeFont);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel_1.horizontalIndent = 10;
		lblStreet.setLayoutData(gd_lblNewLabel_1);
		lblStreet.setText("---");

		lblTo = new Label(this, SWT.NONE);
		toFont = new Font(Display.getDefault(), "Segoe UI", RoadBlockController.GET_SIZE(entrySize, 12), SWT.NONE);
		lblTo.setFont(toFont);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		lblTo.setLayoutData(gd);

		// Both dates are formatted unconditionally, so from and to must be non-null even though
		// the start string is shown only for inactive entries.
		Date start = roadblock.getFrom();
		Date end = roadblock.getTo();

		String startAsString = FORMATTER_DATE.format(start);
		String endAsString = FORMATTER_DATE.format(end);

		lblTitle.setText(roadblock.getName());

		String city = ""; //$NON-NLS-1$
		if (roadblock.getCity() != null)
			city = roadblock.getCity();

		String street = ""; //$NON-NLS-1$
		if (roadblock.getStreet() != null)
			street = roadblock.getStreet();

		// Trim removes the separator when one part is missing, e.g. street "Main St" with no city
		// gives "Main St"; with both missing the label is empty.
		String lblStreetText = String.format("%s %s", street, city).trim(); //$NON-NLS-1$

		// The note is added in parentheses only when notes are enabled and the note is non-empty,
		// e.g. "Main St Town (lane 2)".
		if (showNote && roadblock.getNote() != null && !roadblock.getNote().isEmpty())
			lblStreetText = String.format("%s (%s)", lblStreetText, roadblock.getNote()); //$NON-NLS-1$

		lblStreet.setText(lblStreetText);

		if (isActive) {
			long now = System.currentTimeMillis();
			long diff = end.getTime() - now;
			// The conversion truncates toward zero: 47 hours left gives 1, which shows the one-day
			// text, and 49 hours gives 2. A block that has already ended gives 0 or less and also
			// shows the one-day text.
			long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			if (days <= 1)
				lblFrom.setText(Messages.RoadBlockEntryComponent_OneDay);
			else
				lblFrom.setText(NLS.bind(Messages.RoadBlockEntryComponent_MultipleDays, days));
		} else {
			lblFrom.setText(startAsString);
		}

		lblTo.setText(endAsString);

		// Runs after the labels are filled and selects the colored or gray icon through the active
		// flag.
		typeComponent.setTypeAndSize(roadblock.getType(), entrySize, isActive);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Releases the fonts and the icon component before the widget itself.
	 */
	@Override
	public void dispose() {
		Activator.DISPOSE(timeFont);
		Activator.DISPOSE(groupFont);
		Activator.DISPOSE(titleFont);
		Activator.DISPOSE(fromFont);
		Activator.DISPOSE(toFont);
		Activator.DISPOSE(typeComponent);
		super.dispose();
	}

}
