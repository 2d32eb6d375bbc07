package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.After;
import org.junit.Test;

public class AlarmReceptionTest {

	@After
	public void endAlarms() throws Exception {
		UI.endAlarms();
	}

	@Test
	public void garbageAndWrongPasswordAreDroppedAndTheNextAlarmArrives() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		TestReceiver.send("kein Alarm");
		TestReceiver.send(TestReceiver.envelope("falsch", TestReceiver.alarm("ALARM", "TCP-falsch")));
		TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "TCP-1")));
		AlarmData ad = TestReceiver.await(a -> a.getParameter("keyword").startsWith("TCP-"));
		assertNotNull("alarm over TCP not handed out", ad);
		assertEquals("TCP-1", ad.getParameter("keyword"));
		assertTrue(AlarmContributor.getAlarms().contains(ad));
	}

	@Test
	public void anAlarmIsGeocodedOnlyWithoutCoordinatesAndGetsTheRouteFromTheStation() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		IPreferenceStore maps = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps");
		maps.setValue("de.jaldavo.monitor.view.maps.static.api", "test-key");
		try {
			TestReceiver.send(TestReceiver.envelope("test", with(TestReceiver.alarm("ALARM", "Geo-1"), "location", "\"Marienplatz 1, München\"")));
			AlarmData ad = TestReceiver.await(a -> a.getParameter("keyword").equals("Geo-1"));
			assertEquals(48.14, ad.getCoordinates()[0], 0.02);
			assertEquals(11.58, ad.getCoordinates()[1], 0.02);
			assertTrue(ad.getParameter("distanceText").endsWith("km"));
			assertTrue(Integer.parseInt(ad.getParameter("durationValue")) > 3600);

			TestReceiver.send(TestReceiver.envelope("test",
					with(TestReceiver.alarm("ALARM", "Geo-2"), "location", "\"München\"", "lat", "\"48.3705\"", "lng", "\"10.8978\"")));
			ad = TestReceiver.await(a -> a.getParameter("keyword").equals("Geo-2"));
			assertEquals("48.3705", ad.getParameter("lat"));
			assertTrue(Integer.parseInt(ad.getParameter("durationValue")) < 200);
		} finally {
			maps.setToDefault("de.jaldavo.monitor.view.maps.static.api");
		}
	}

	/** The alarm's JSON with the given members (name, JSON value) added. */
	private static String with(String json, String... members) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		for (int i = 0; i < members.length; i += 2)
			o.add(members[i], JsonParser.parseString(members[i + 1]));
		return o.toString();
	}
}
