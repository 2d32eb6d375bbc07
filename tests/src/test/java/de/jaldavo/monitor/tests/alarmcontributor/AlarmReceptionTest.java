package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;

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
}
