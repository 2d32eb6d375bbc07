/*
 * Holds one calendar event's title, location, start and end, with both times converted into the
 * system default time zone. Events come from a biweekly VEvent, either using its own DTSTART/DTEND
 * or using dates supplied by the caller with only the text taken from the VEvent. Title and
 * location stay empty strings when the VEvent has no summary or location. isToday lets the view
 * highlight events that are running now or start on today's date.
 */
package de.jaldavo.monitor.view.calendar.data;

import biweekly.component.VEvent;
import biweekly.property.DateEnd;
import biweekly.property.DateStart;
import biweekly.property.Location;
import biweekly.property.Summary;
import biweekly.util.ICalDate;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Data class for a single calendar event with title, location, start and end
 *
 */
public class CalendarEvent {
	
	/**
	 * Read once when the class loads, so a later change of the JVM default zone does not affect
	 * conversions.
	 */
	private static final ZoneId ZONE_ID = ZoneId.systemDefault();

	private String title = "";
	private String location = "";
	private ZonedDateTime start;
	private ZonedDateTime end;
	
	/**
	 * start and end must be non-null because toInstant is called on both; a null Summary or
	 * Location leaves the empty-string default.
	 */
	public CalendarEvent(ICalDate start, ICalDate end, Summary title, Location location) {
		this.start = ZonedDateTime.ofInstant(start.toInstant(), ZONE_ID);
		this.end = ZonedDateTime.ofInstant(end.toInstant(), ZONE_ID);
		if (location != null) this.location = location.getValue();
		if (title != null) this.title = title.getValue();
	}
	
	public CalendarEvent(ZonedDateTime start, ZonedDateTime end) {
		this.start = start;
		this.end = end;
	}

	public ZonedDateTime getStart() {
		return start;
	}

	public ZonedDateTime getEnd() {
		return end;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}
	public void setTitle(Summary title) {
		if (title != null) this.title = title.getValue();
	}
	

	public void setLocation(Location location) {
		if (location != null) this.location = location.getValue();
	}

	@Override
	public String toString() {
		return "CalendarEvent [title=" + title + ", location=" + location + ", date=" + start + "]";
	}

	/**
	 * True when now lies strictly between start and end, or when now has the same year, month and
	 * day as start; e.g. an event from 09:00 to 10:00 today still counts at 23:00.
	 */
	public boolean isToday() {
		ZonedDateTime now  = ZonedDateTime.now();
		if (now.isAfter(start) && now.isBefore(end))
			return true;
		
		if (
				now.getYear() == start.getYear() && 
				now.getMonth() == start.getMonth() && 
				now.getDayOfMonth() == start.getDayOfMonth())
			return true;

		return false;
	}
	/**
	 * Without DTEND the end is set to the start, giving a zero-length event; DTSTART must be
	 * present.
	 */
	public static CalendarEvent from(VEvent vEvent) {
		Location location = vEvent.getLocation();
		DateStart dateStart = vEvent.getDateStart();
		DateEnd dateEnd = vEvent.getDateEnd();
		Summary summary = vEvent.getSummary();
		CalendarEvent event = new CalendarEvent(dateStart.getValue(), dateEnd != null ? dateEnd.getValue() : dateStart.getValue(), summary, location);
		return event;
	}
	
	/**
	 * Start and end come from the caller, so the VEvent's own dates are ignored and only its
	 * summary and location are copied.
	 */
	public static CalendarEvent from(Date start, Date end, VEvent vEvent) {
		Location location = vEvent.getLocation();
		Summary summary = vEvent.getSummary();
		CalendarEvent event = new CalendarEvent(ZonedDateTime.ofInstant(start.toInstant(), ZONE_ID), ZonedDateTime.ofInstant(end.toInstant(), ZONE_ID));
		event.setLocation(location);
		event.setTitle(summary);
		return event;
	}
}
