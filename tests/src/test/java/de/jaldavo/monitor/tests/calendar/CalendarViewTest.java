package de.jaldavo.monitor.tests.calendar;

import static de.jaldavo.monitor.tests.UI.findAll;
import static de.jaldavo.monitor.tests.UI.waitUntil;
import static de.jaldavo.monitor.tests.website.Views.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import de.jaldavo.monitor.tests.UI;
import org.junit.After;
import org.junit.Test;

import de.jaldavo.monitor.view.calendar.view.EventEntryComponent;

/** The calendar view loads the user's iCalendar (served by the stand-in) and lists the coming events. */
public class CalendarViewTest {

	private static final String BUNDLE = "de.jaldavo.monitor.view.calendar";
	private static final DateTimeFormatter ICS = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
	private ViewPart view;

	private static String event(String title, ZonedDateTime start, String rule) {
		return "BEGIN:VEVENT\r\nUID:" + title.hashCode() + "@test\r\nDTSTAMP:" + start.format(ICS) + "\r\nDTSTART:"
				+ start.format(ICS) + "\r\nDTEND:" + start.plusHours(2).format(ICS) + "\r\n" + rule + "SUMMARY:" + title
				+ "\r\nLOCATION:Ger\u00e4tehaus\r\nEND:VEVENT\r\n";
	}

	private String publishCalendar(String name) throws Exception {
		// 19:00 local time; the weekly drill started six days ago, so none of the events is today
		ZonedDateTime evening = ZonedDateTime.now().withHour(19).withMinute(0).withSecond(0).withNano(0)
				.withZoneSameInstant(ZoneOffset.UTC);
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Test//DE\r\nX-WR-CALNAME:" + name + "\r\n"
				+ event("\u00dcbungsabend", evening.minusDays(6), "RRULE:FREQ=WEEKLY\r\n")
				+ event("Jahreshauptversammlung", evening.plusDays(3), "")
				+ event("Vergangene Sitzung", evening.minusDays(10), "") + "END:VCALENDAR\r\n";
		String url = STUB + "/files/" + name + ".ics";
		put(url, ics.getBytes(StandardCharsets.UTF_8));
		return url;
	}

	private ViewPart open(Map<String, Object> settings) throws Exception {
		String secondary = "t" + System.nanoTime();
		settings(BUNDLE, "CalendarView_" + secondary + ".xml", settings);
		return view = show("de.jaldavo.monitor.view.calendar.view", secondary);
	}

	/** The titles of the listed events (UI thread). */
	private List<String> titles() {
		return findAll(view.getSite().getShell(), EventEntryComponent.class).stream()
				.flatMap(e -> findAll(e, Label.class).stream().limit(1)).map(Label::getText).collect(Collectors.toList());
	}

	@After
	public void close() throws Exception {
		UI.hideView(view);
	}

	@Test
	public void listsComingAndRecurringEvents() throws Exception {
		String url = publishCalendar("Feuerwehrkalender");
		open(Map.of("url", url));
		assertTrue("calendar name", waitUntil(() -> "Feuerwehrkalender".equals(view.getPartName()), 20000));
		assertTrue(waitUntil(() -> !titles().isEmpty(), 10000));
		List<String> titles = UI.sync(this::titles);
		assertEquals("weekly event expanded", 11, titles.stream().filter("\u00dcbungsabend"::equals).count());
		assertTrue(titles.contains("Jahreshauptversammlung"));
		assertFalse("past event", titles.contains("Vergangene Sitzung"));
		assertEquals("sorted by start", "\u00dcbungsabend", titles.get(0));
	}

	@Test
	public void limitsTheNumberOfFutureEvents() throws Exception {
		String url = publishCalendar("Begrenzt");
		open(Map.of("url", url, "futureEvents", 2));
		assertTrue(waitUntil(() -> "Begrenzt".equals(view.getPartName()) && !titles().isEmpty(), 20000));
		assertEquals(List.of("\u00dcbungsabend", "Jahreshauptversammlung"), UI.sync(this::titles));
	}
}
