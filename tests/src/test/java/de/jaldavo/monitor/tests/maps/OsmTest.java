package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.maps.MapsSupport.*;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

/**
 * The OpenStreetMap view: the alarm receiver hands alarms with coordinates to the OSMController, which shows
 * them on the map page; alarms without coordinates leave the map as it is.
 */
public class OsmTest {

	@Test
	public void osmMapShowsAlarmsWithCoordinatesOnly() throws Exception {
		IViewPart view = ui(() -> page().showView("de.jaldavo.monitor.view.osm2.OSMMap"));
		send(OSM_RECEIVER, alarm("keyword", "B1", "lat", "48.3004", "lng", "10.9004"));
		waitFor(() -> url(view).contains("lat=48.3004"));

		send(OSM_RECEIVER, alarm("keyword", "B1", "location", "Hauptstraße 3"));
		Thread.sleep(2000);
		assertTrue(url(view).contains("lat=48.3004"));
		send(OSM_RECEIVER, alarm("keyword", "B2", "lat", "48.3006", "lng", "10.9006"));
		waitFor(() -> url(view).contains("lat=48.3006") && url(view).contains("layer=OSM"));
	}

	private static String url(IViewPart view) {
		return ui(() -> {
			Browser b = (Browser) field(view, "browser");
			return b == null || b.isDisposed() ? "" : b.getUrl();
		});
	}
}
