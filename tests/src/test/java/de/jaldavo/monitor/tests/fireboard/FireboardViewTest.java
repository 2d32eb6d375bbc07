package de.jaldavo.monitor.tests.fireboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.fireboard.Activator;

/** The fireboard view follows the alarms it gets through the core's alarm receivers. */
public class FireboardViewTest {

	private static final String VIEW = "de.jaldavo.monitor.view.fireboard.views.FireboardView";
	private static final String SECONDARY = "test" + System.currentTimeMillis();
	private static IViewPart view;

	@BeforeClass
	public static void openView() throws Exception {
		// the settings the view's menu saves for this instance: a shared board (here a local page), zoom and map type
		File board = File.createTempFile("fireboard", ".html");
		Files.writeString(board.toPath(), "<html><body>Fireboard</body></html>");
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.fireboard");
		settings.put("zoomLevel", 12);
		settings.put("sharedFolder", board.toURI().toString());
		settings.put("mapType", "OSM_SW");
		settings.put("cookies", true);
		settings.save(Activator.getDefault().getStateLocation().append("settings_" + SECONDARY + ".xml").toOSString());
		view = UI.sync(() -> UI.window().getActivePage().showView(VIEW, SECONDARY, IWorkbenchPage.VIEW_ACTIVATE));
	}

	@AfterClass
	public static void closeView() {
		Display.getDefault().syncExec(() -> view.getSite().getPage().hideView(view));
	}

	static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.fireboard").receiveAlarm(ad);
	}

	static AlarmData alarm(String lat, String lng, boolean silent) {
		Hashtable<String, String> p = new Hashtable<>();
		p.put("alarmType", "ALARM");
		p.put("keyword", "B3");
		p.put("location", "Hauptstra\u00dfe " + lat);
		if (lat != null) {
			p.put("lat", lat);
			p.put("lng", lng);
		}
		AlarmData ad = new AlarmData(p, new Date());
		ad.setSilent(silent);
		return ad;
	}

	/** The board's address once it fits (or after 10 s). */
	static String url(Predicate<String> fits) throws Exception {
		Field f = view.getClass().getDeclaredField("browser");
		f.setAccessible(true);
		String url;
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(200);
			url = UI.sync(() -> ((Browser) f.get(view)).getUrl());
		} while ((url == null || !fits.test(url)) && System.currentTimeMillis() < end);
		return url;
	}

	@Test
	public void alarmCentersTheBoardOnItsCoordinates() throws Exception {
		send(alarm("48.137154", "11.576124", false));
		String url = url(u -> u.contains("center=48.137154"));
		assertTrue(url, url.endsWith("?fullscreen=1&zoom=12&style=osm-sw&cookies_auto_accept&center=48.137154,11.576124"));
	}

	@Test
	public void followUpsWithoutCoordinatesOrSilentStayAndTheEndShowsTheHome() throws Exception {
		send(alarm("49.452030", "11.076750", false));
		String shown = url(u -> u.contains("center=49.452030,11.076750"));
		assertTrue(shown, shown.endsWith("&center=49.452030,11.076750"));
		send(alarm(null, null, false));
		send(alarm("50.000000", "10.000000", true));
		assertEquals(shown, url(u -> u.contains("center=50.000000")));
		send(null);
		assertFalse(url(u -> !u.contains("center=")).contains("center="));
	}
}
