/*
 * Turns event times into the strings shown in an entry: a localized month name from Messages, the
 * bare day of month, and a time range whose shape depends on the event's length. The patterns
 * carry no explicit locale, so day names follow the JVM default locale, while the literal 'Uhr'
 * suffix is fixed.
 */
package de.jaldavo.monitor.view.calendar.view;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.eclipse.osgi.util.NLS;

public class DateFormattingHelper {

	private static final DateTimeFormatter FORMATTER_TIME_WITH_DAY = DateTimeFormatter.ofPattern("E, HH:mm 'Uhr'"); //$NON-NLS-1$
	private static final DateTimeFormatter FORMATTER_TIME_WITHOUT_DAY = DateTimeFormatter.ofPattern("HH:mm 'Uhr'"); //$NON-NLS-1$
	private static final DateTimeFormatter FORMATTER_DATE = DateTimeFormatter.ofPattern("E, dd.MM HH:mm 'Uhr'"); //$NON-NLS-1$
	
	public String formatAsDate(ZonedDateTime date) {
		return date.format(FORMATTER_DATE);
	}

	/**
	 * Gives only hours and minutes, e.g. "14:30 Uhr".
	 */
	public String formatAsDateTime(ZonedDateTime date) {
		return date.format(FORMATTER_TIME_WITHOUT_DAY);
	}

	public String formatAsMonth(ZonedDateTime start) {
		switch (start.getMonth().getValue()) {
		case 1:
			return Messages.EventEntryComponent_Jan;
		case 2:
			return Messages.EventEntryComponent_Feb;
		case 3:
			return Messages.EventEntryComponent_March;
		case 4:
			return Messages.EventEntryComponent_April;
		case 5:
			return Messages.EventEntryComponent_May;
		case 6:
			return Messages.EventEntryComponent_June;
		case 7:
			return Messages.EventEntryComponent_July;
		case 8:
			return Messages.EventEntryComponent_August;
		case 9:
			return Messages.EventEntryComponent_Sep;
		case 10:
			return Messages.EventEntryComponent_October;
		case 11:
			return Messages.EventEntryComponent_Nov;
		case 12:
			return Messages.EventEntryComponent_Dec;

		// Month values run from 1 to 12, so this only returns the plain number as a fallback.
		default:
			return Integer.toString(start.getMonth().getValue());
		}
	}
	
	public String formatAsDayOfMonth(ZonedDateTime start) {
		return Integer.toString(start.getDayOfMonth());
	}
	
	
	/**
	 * HOURS.between truncates to whole hours, so exactly 24 hours gives the whole-day text, 25
	 * hours gives full dates on both sides, and 09:00 to 11:30 (2 hours) gives the start with
	 * weekday and time followed by "11:30 Uhr".
	 */
	public String formatStartAndEnd(ZonedDateTime start, ZonedDateTime end) {
		long durationInHours = ChronoUnit.HOURS.between(start, end);
		if (durationInHours == 24) {
			return Messages.EventEntryComponent_WholeDay;
		} else if (durationInHours > 24) {
			// Multi-day events show weekday, day, month and time on both ends.
			return NLS.bind("{0} - {1}", start.format(FORMATTER_DATE), end.format(FORMATTER_DATE)); //$NON-NLS-1$
		} else {
			return NLS.bind("{0} - {1}", start.format(FORMATTER_TIME_WITH_DAY), end.format(FORMATTER_TIME_WITHOUT_DAY)); //$NON-NLS-1$
		}
	}
}
