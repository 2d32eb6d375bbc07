package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.tests.UI;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class AlarmHandOutTest {

	@After
	public void endAlarms() throws Exception {
		UI.endAlarms();
	}

	@Test
	public void queuedAlarmsAreHandedOutInTurnAndConfigurationGoesToConfigurationChanged() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "Queue-A")));
		assertNotNull(TestReceiver.await(a -> a.getParameter("keyword").equals("Queue-A")));
		TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "Queue-B")));
		assertNotNull(TestReceiver.await(a -> a.getParameter("keyword").equals("Queue-B")));
		assertNotNull("queue not handed out in turn", TestReceiver.await(a -> a.getParameter("keyword").equals("Queue-A") && a.isRepeated()));

		TestReceiver.CONFIGS.clear();
		TestReceiver.send(TestReceiver.envelope("test",
				"{\"alarmType\":\"CONFIG\",\"configType\":\"MARKER_MESSAGE\",\"source\":\"FE2\",\"configData\":\"[]\"}"));
		ConfigurationChange c = TestReceiver.CONFIGS.poll(30, TimeUnit.SECONDS);
		assertNotNull("configuration change not handed out", c);
		assertEquals(EConfigMessageType.MARKER_MESSAGE, c.getConfigType());
		assertEquals("[]", c.getJsonData());
	}

	@Test
	public void thePerspectiveIsSwitchedFirstAndEachReceiverGetsCancelAndEndInTurnAlsoWithNothingShown() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "Reihenfolge")));
		assertNotNull(TestReceiver.await(a -> a.getParameter("keyword").equals("Reihenfolge")));
		assertTrue("alarm handed out before the perspective was switched", TestReceiver.alarmPerspectiveShown);

		TestReceiver.ALARMS.clear();
		new ManualCancelThread().run();
		assertTrue("cancel not handed out first", TestReceiver.ALARMS.poll(30, TimeUnit.SECONDS).get().isCancel());
		assertFalse("no alarm not handed out last", TestReceiver.ALARMS.poll(30, TimeUnit.SECONDS).isPresent());

		new ManualCancelThread().run(); // nothing shown: the receivers still get the null after the cancel
		assertTrue(TestReceiver.ALARMS.poll(30, TimeUnit.SECONDS).get().isCancel());
		assertEquals("no alarm not handed out after a cancel with nothing shown", Optional.empty(), TestReceiver.ALARMS.poll(30, TimeUnit.SECONDS));
	}
}
