/*
 * Fetches iCalendar data over HTTP, turns its events into a start-sorted list of current and
 * upcoming CalendarEvent entries, and keeps registered views refreshed on an hourly timer. Views
 * call updateCalendar to get parsed calendars, then pass the result to
 * getAllFutureAndActiveEvents. The views list is shared with RefreshViewTimerTask, which reads it
 * through getViews from the timer thread. The timer runs only while at least one view is
 * registered: addView starts it and removeView cancels it.
 */
package de.jaldavo.monitor.view.calendar;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.chain.ChainingTextStringParser;
import biweekly.util.Frequency;
import biweekly.util.ICalDate;
import biweekly.util.Recurrence;
import biweekly.util.com.google.ical.compat.javautil.DateIterator;

import de.jaldavo.monitor.view.calendar.data.CalendarEvent;
import de.jaldavo.monitor.view.calendar.enums.EEntrySize;
import de.jaldavo.monitor.view.calendar.interfaces.IRefreshView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class CalendarController {

	private static CalendarController INSTANCE;
	/**
	 * Refresh period in milliseconds: 60 * 60 * 1000 = 3,600,000, which is one hour. It serves as
	 * both the initial delay and the repeat period.
	 */
	private static final int INTERVAL = 60 * 60 * 1000;

	private List<IRefreshView> views = new ArrayList<IRefreshView>();
	private Timer timer;

	/**
	 * Creates the shared instance on the first call; RefreshViewTimerTask reaches the registered
	 * views through it.
	 */
	public static CalendarController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CalendarController();
		}
		return INSTANCE;
	}

	/**
	 * A view that is already registered is ignored. Going from zero views to one creates a new
	 * Timer, whose first refresh comes one interval after registration rather than at once.
	 */
	public synchronized void addView(IRefreshView view) {
		if (!this.views.contains(view)) {
			this.views.add(view);
			if (this.views.size() == 1) {
				timer = new Timer();
				timer.schedule(new RefreshViewTimerTask(), INTERVAL, INTERVAL);
			}
		}
	}

	/**
	 * Once the last view is gone, the timer is cancelled and its queue purged, so a later addView
	 * starts a fresh Timer.
	 */
	public synchronized void removeView(IRefreshView view) {
		this.views.remove(view);
		if (this.views.isEmpty()) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Returns the live list, not a copy, and the timer task iterates it directly.
	 */
	public List<IRefreshView> getViews() {
		return views;
	}

	/**
	 * Downloads the URL with a GET, decodes it as UTF-8 and parses every calendar in it. When the
	 * content holds no calendar, or when any step throws, the method logs an error and returns an
	 * empty list instead of throwing.
	 */
	public List<ICalendar> updateCalendar(String url) {
		List<ICalendar> ical = new ArrayList<ICalendar>();

		try {
			Status status = new Status(IStatus.INFO, "de.jaldavo.monitor.view.calendar", NLS.bind(
					 Messages.CalendarController_Load, url));
			Activator.getDefault().getLog().log(status);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String s;
			StringBuffer buf = new StringBuffer();
			// readLine drops line terminators, so each line is rejoined with CRLF, the line ending
			// iCalendar text uses, before parsing.
			while ((s = rd.readLine()) != null) {
				buf.append(s);
				buf.append("\r\n");
			}
			rd.close();

			// Parses the string.
			ChainingTextStringParser parser = Biweekly.parse(buf.toString());
			if (parser.all().isEmpty()) {
				status = new Status(IStatus.ERROR, "de.jaldavo.monitor.view.calendar", Messages.CalendarController_CouldNotLoad);
				Activator.getDefault().getLog().log(status);
			} else {
				ical = parser.all();
				status = new Status(IStatus.INFO, "de.jaldavo.monitor.view.calendar", NLS.bind(Messages.CalendarController_Cnt, ical.size()));
				Activator.getDefault().getLog().log(status);
			}
		} catch (Exception e) {
			Status status = new Status(IStatus.ERROR, "de.jaldavo.monitor.view.calendar", Messages.CalendarController_CouldNotLoad,
					e);
			Activator.getDefault().getLog().log(status);
		}

		return ical;
	}

	/**
	 * Compares day-of-year and year in the default time zone. For example, 23:00 and 01:00 on
	 * consecutive days count as different days even though they are two hours apart.
	 */
	public boolean isSameDay(Date a, Date b) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(a);
		cal2.setTime(b);
		boolean sameDay = (cal1.get(Calendar.DAY_OF_YEAR) == cal2
				.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2
				.get(Calendar.YEAR));
		return sameDay;
	}

	/**
	 * Builds one entry for each event that is still running or starts later, plus expanded
	 * occurrences for non-yearly recurring events, sorted by start. A positive limit caps the
	 * entries not on today; zero or a negative value returns everything. Null or empty input gives
	 * an empty list.
	 */
	public List<CalendarEvent> getAllFutureAndActiveEvents(List<ICalendar> ical, int maxNumberOfFutureEvents) {
		if (ical == null || ical.isEmpty()) {
			return new ArrayList<CalendarEvent>();
		}
		Date now = new Date();
		List<CalendarEvent> events = new ArrayList<CalendarEvent>();

		for (ICalendar cal : ical) {
			for (VEvent event : cal.getEvents()) {
				try {
					if (event == null) {
						continue;
					}

					boolean added = false;

					// An event whose end lies after now is added as itself, and added records that
					// its first occurrence is already listed.
					if (event.getDateEnd() != null
							&& event.getDateEnd().getValue() != null
							&& ((ICalDate) event.getDateEnd().getValue())
									.after(now)) {
						// Added here if end date is in future
						events.add(CalendarEvent.from(event));
						added = true;
					}

					if (event.getRecurrenceRule() != null) {
						Frequency freq = null;
						if (event.getRecurrenceRule().getValue() != null && ((Recurrence) event.getRecurrenceRule().getValue())
								.getFrequency() != null) {
							freq = ((Recurrence) event.getRecurrenceRule()
									.getValue()).getFrequency();
						}

						// Occurrences are generated in the default time zone, the same zone
						// isSameDay uses.
						DateIterator it = event.getDateIterator(TimeZone
								.getDefault());
						int cnt = 0;
						if (freq == null || freq != Frequency.YEARLY) {
							while (it.hasNext()) {
								// Skips the iterator's first date when the event was already added
								// above, so the base occurrence is not listed twice.
								if (added) {
									added = false;
									it.next();
									continue;
								}

								Date start = it.next();
								boolean isSameDay = isSameDay(start, now);
								// Occurrences that started earlier today are kept too, so an 08:00
								// event still shows at 15:00. With a duration, an occurrence is
								// dropped only once start plus duration has passed.
								if (start.after(now) || isSameDay) {
									Date end = new Date(start.getTime());

									if (event.getDuration() != null) {
										end = event.getDuration().getValue().add(start);
										if (now.after(end)) {
											continue;
										}
									} else if (event.getDateEnd() != null
											&& event.getDateEnd().getValue() != null) {
										// Without a duration, each occurrence gets the base
										// event's length. For example, a 09:00–10:30 event ends 90
										// minutes after each occurrence's start. With neither a
										// duration nor an end, the end equals the start.
										long diff = event.getDateEnd().getValue().getTime()
												- event.getDateStart().getValue().getTime();
										end = new Date(start.getTime() + diff);
									}
									events.add(CalendarEvent.from(start, end, event));
									cnt++;
									// cnt is checked after it is incremented, so at most 11
									// occurrences are taken per recurring event.
									if (cnt > 10) {
										break;
									}
								}

							}
						} else {
							// yearly recurring events are skipped entirely
							continue;
						}
					}
					// Adds events with no end date that start in the future, since the first check
					// needs an end date. Yearly recurring events never reach this point.
					if (!added && (event.getDateEnd() == null && event.getDateStart().getValue().after(now))) {
						events.add(CalendarEvent.from(event));
						added = true;
					}

				} catch (Exception e) {
					// A failing event is logged, and the loop moves on to the remaining events.
					Status status = new Status(
							IStatus.ERROR,
							"de.jaldavo.monitor.view.calendar",
							Messages.CalendarController_CouldNotLoadEntry,
							e);
					Activator.getDefault().getLog().log(status);
				}
			}
		}

		Collections.sort(events, new Comparator<CalendarEvent>() {

			@Override
			public int compare(CalendarEvent e1, CalendarEvent e2) {
				return e1.getStart().compareTo(e2.getStart());
			}
		});

		// Walks the sorted list, keeping every entry that is on today and the first
		// maxNumberOfFutureEvents others, and stops at the first entry past the limit. For
		// example, with a limit of 2 and entries today, today, tomorrow, Friday, next week, the
		// first four are kept.
		if (maxNumberOfFutureEvents > 0) {
			List<CalendarEvent> filteredEvents = new ArrayList<CalendarEvent>();

			int nbrOfFutureEvents = 0;
			for (CalendarEvent event : events) {
				if (event.isToday()) {
					filteredEvents.add(event);
				} else {
					nbrOfFutureEvents++;
					if (nbrOfFutureEvents <= maxNumberOfFutureEvents) {
						filteredEvents.add(event);
					} else {
						break;
					}
				}
			}

			return filteredEvents;
		}

		return events;
	}

	/**
	 * SMALL scales to three quarters, but the division is done on integers first: size 10 gives 10
	 * / 4 = 2, then 2 * 3 = 6. MEDIUM and any other value return size unchanged.
	 */
	public static int GET_SIZE(EEntrySize entrySize, int size) {
		switch (entrySize) {
		case SMALL:
			return Math.round((size / 4) * 3);
		case MEDIUM:
			return size;
		default:
			return size;
		}
	}

}
