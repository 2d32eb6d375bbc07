/*
 * One calendar row laid out in a three-column grid: the first row holds the day number and the
 * title spanning two columns, the second holds the coloured month box, the time range and the
 * location. setEvent fills every part through DateFormattingHelper and colours the month box by
 * whether the event is today. Fonts, widths and heights are scaled through
 * CalendarController.GET_SIZE with the entry size, and the dark theme switches the text labels to
 * white.
 */
package de.jaldavo.monitor.view.calendar.view;

import de.jaldavo.monitor.view.calendar.CalendarController;
import de.jaldavo.monitor.view.calendar.data.CalendarEvent;
import de.jaldavo.monitor.view.calendar.enums.EEntrySize;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class EventEntryComponent extends Composite {
	
	private Label lblTitle;
	private Label lblTime;
	private Label lblGroup;
	private DateMonthComponent monthComponent;
	private DateMonthComponent dateComponent;
	
	/**
	 * Kept from the last setEvent so the background setters know which of the two colours is
	 * currently shown.
	 */
	private boolean isToday = false;
	
	private RGB defaultBackground = new RGB(0xFF, 0x00, 0x00);;
	private RGB todayBackground = new RGB(0x79, 0x92, 0x35);
	
	private DateFormattingHelper helper = new DateFormattingHelper();



	public EventEntryComponent(Composite parent, int style, EEntrySize entrySize) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(3, false));
		
		dateComponent = new DateMonthComponent(this, SWT.None);
		// Day number base size is 24 for SMALL and 26 for MEDIUM before scaling.
		switch (entrySize) {
		case SMALL:
			dateComponent.setFontSize(CalendarController.GET_SIZE(entrySize, 24));
			break;
		case MEDIUM:
			dateComponent.setFontSize(CalendarController.GET_SIZE(entrySize, 26));
			break;
		}
		dateComponent.setBold(true);
		RGB white = new RGB(0xFF,0xFF,0xFF);
		dateComponent.setBackgroundRGB(white);
		dateComponent.setForegroundRGB(new RGB(0,0,0));
		GridData gd_lblDate = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_lblDate.widthHint = CalendarController.GET_SIZE(entrySize, 80);
		dateComponent.setLayoutData(gd_lblDate);

		
		ETheme theme = ThemeManager.THEME;
		
		lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", CalendarController.GET_SIZE(entrySize, 20), SWT.NORMAL));
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_lblNewLabel.horizontalIndent = 10;
		lblTitle.setLayoutData(gd_lblNewLabel);
		// Placeholder text until setEvent fills the labels.
		lblTitle.setText("---");
		
		
		monthComponent = new DateMonthComponent(this, SWT.None);
		switch (entrySize) {
		case SMALL:
			// Month box font sizes are fixed and not scaled by GET_SIZE.
			monthComponent.setFontSize(10);
			break;
		case MEDIUM:
			monthComponent.setFontSize(12);
			break;
		}
		monthComponent.setBackgroundRGB(defaultBackground);
		monthComponent.setForegroundRGB(white);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_composite.heightHint = CalendarController.GET_SIZE(entrySize, 20);
		gd_composite.minimumHeight = CalendarController.GET_SIZE(entrySize, 10);
		
		
		monthComponent.setLayoutData(gd_composite);
		
		lblTime = new Label(this, SWT.None);
		lblTime.setFont(SWTResourceManager.getFont("Segoe UI", CalendarController.GET_SIZE(entrySize, 12), SWT.NORMAL));
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel_1.horizontalIndent = 10;
		lblTime.setLayoutData(gd_lblNewLabel_1);
		lblTime.setText("---");
		
		lblGroup = new Label(this, SWT.None);
		lblGroup.setAlignment(SWT.RIGHT);
		lblGroup.setFont(SWTResourceManager.getFont("Segoe UI Light", CalendarController.GET_SIZE(entrySize, 12), SWT.NONE));
		lblGroup.setText("---");
		
		// Only DARK changes label colours; other themes keep the platform default.
		switch (theme) {
		case DARK:
			lblTitle.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			lblTime.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			lblGroup.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			break;
		}
	}
	

	
	@Override
	protected void checkSubclass() {
		
	}
	
	/**
	 * isToday is set first so the month box gets the matching colour before the texts are
	 * replaced.
	 */
	public void setEvent(CalendarEvent event) {
		isToday = event.isToday();
		if (isToday) {
			monthComponent.setBackgroundRGB(todayBackground);
		} else
			monthComponent.setBackgroundRGB(defaultBackground);

		monthComponent.setText(helper.formatAsMonth(event.getStart()));
		dateComponent.setText(helper.formatAsDayOfMonth(event.getStart()));
		lblTime.setText(helper.formatStartAndEnd(event.getStart(), event.getEnd()));
		lblTitle.setText(event.getTitle());
		// Location is flattened to one line to fit the single label.
		lblGroup.setText(removeNewLines(event.getLocation()));
	}

	/**
	 * Each CR or LF becomes a space, then runs of spaces shrink to one; "Room 1\r\nHall" becomes
	 * "Room 1  Hall" and then "Room 1 Hall", and null becomes "".
	 */
	private String removeNewLines(String string) {
		if (string == null) return ""; //$NON-NLS-1$
		return string.replaceAll("\\r|\\n", " ").replaceAll("( )+", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}



	/**
	 * A null colour falls back to pure red for painting; the month box is only repainted when the
	 * entry isn't today, since today's entries show the other colour.
	 */
	public void setDefaultBackground(RGB defaultBackground) {
		if (defaultBackground == null) 
			defaultBackground = new RGB(0xFF, 0x00, 0x00);
		else
			this.defaultBackground = defaultBackground;
		if (!isToday)
			monthComponent.setBackgroundRGB(defaultBackground);
	}

	/**
	 * Mirror of setDefaultBackground: a null colour falls back to the green default for painting,
	 * and the box changes only while the entry is today.
	 */
	public void setCurrentBackground(RGB currentEventBackground) {
		if (currentEventBackground == null) 
			currentEventBackground = new RGB(0x79, 0x92, 0x35);
		else
			this.todayBackground = currentEventBackground;

		if (isToday)
			monthComponent.setBackgroundRGB(currentEventBackground);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
