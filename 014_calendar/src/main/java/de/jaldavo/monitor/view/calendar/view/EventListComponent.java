/*
 * Vertical single-column list that builds one EventEntryComponent per event, giving each the entry
 * size and the two colours stored here. The setters only affect entries created by later setEvents
 * calls, so they must run first. setEvents adds entries below any existing children rather than
 * replacing them.
 */
package de.jaldavo.monitor.view.calendar.view;

import de.jaldavo.monitor.view.calendar.CalendarController;
import de.jaldavo.monitor.view.calendar.data.CalendarEvent;
import de.jaldavo.monitor.view.calendar.enums.EEntrySize;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class EventListComponent extends Composite {
	
	/**
	 * Base row height, scaled by GET_SIZE for both the height hint and the minimum height of each
	 * entry.
	 */
	private static final int HEIGHT = 80;
	private RGB defaultBackground = new RGB(0xFF, 0x00, 0x00);;
	private RGB currentBackground = new RGB(0x79, 0x92, 0x35);

	private EEntrySize entrySize = EEntrySize.MEDIUM;

	public EventListComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
	}
	

	@Override
	protected void checkSubclass() {
		
	}


	public void setEvents(List<CalendarEvent> events) {
		for (CalendarEvent event : events) {
			EventEntryComponent entry = new EventEntryComponent(this, SWT.None, entrySize);
			entry.setEvent(event);
			// Colours are set after setEvent so the entry already knows whether it is today and
			// applies the matching one.
			entry.setDefaultBackground(defaultBackground);
			entry.setCurrentBackground(currentBackground);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd.heightHint = CalendarController.GET_SIZE(entrySize, HEIGHT);
			gd.minimumHeight = CalendarController.GET_SIZE(entrySize, HEIGHT);
			entry.setLayoutData(gd);
		}
	}


	/**
	 * Unlike setCurrentBackground, null is stored and passed on, and each new entry applies its
	 * own fallback.
	 */
	public void setDefaultBackground(RGB defaultBackground) {
		this.defaultBackground = defaultBackground;
	}


	public void setCurrentBackground(RGB currentBackground) {
		if (currentBackground != null)
			this.currentBackground = currentBackground;
	}


	/**
	 * Only entries created by later setEvents calls use the new size.
	 */
	public void setEntrySize(EEntrySize entrySize) {
		this.entrySize = entrySize;
	}
	
}
