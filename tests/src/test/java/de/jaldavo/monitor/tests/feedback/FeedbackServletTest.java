package de.jaldavo.monitor.tests.feedback;

import static de.jaldavo.monitor.tests.feedback.FeedbackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.UpdateAvailabilityJob;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

public class FeedbackServletTest {

	@Test
	public void statusPostSetsTheAnswerAndUnknownPersonsAreRefused() throws Exception {
		FeedbackPerson p = person("Bernd Status", "4712", "Zug 1");
		assertEquals("200 ", http("POST", API + "/feedback/status", "{\"id\":\"4712\",\"status\":\"NO\"}"));
		assertEquals(EFeedback.NO, p.getFeedback());
		assertTrue(http("POST", API + "/feedback/status", "{\"id\":\"keiner\",\"status\":\"YES\"}").startsWith("400"));
		assertEquals(401, UI.post("/feedback/status", "{\"id\":\"4712\",\"status\":\"YES\"}", "falsch"));
		assertNotEquals(EFeedback.YES, p.getFeedback());
	}

	@Test
	public void manualAnswerDuringAnAlarmIsPassedOnToThePortal() throws Exception {
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=portal-test",
				"[{\"name\":\"Gustav Portal\",\"id\":4242,\"sharedSecret\":\"s42\",\"state\":\"AVAILABLE\",\"functions\":\"MA\",\"groups\":\"Zug 7\",\"excludedFunctions\":[]}]");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("de.jaldavo.monitor.view.feedback.api", "portal-test");
		UpdateAvailabilityJob job = new UpdateAvailabilityJob();
		job.schedule();
		job.join();
		sendAlarm("{\"alarmType\":\"ALARM\",\"keyword\":\"THL 1\",\"message\":\"Portal\",\"dbId\":\"6001\"}");
		try {
			await("alarm not taken over", () -> FeedbackController.getInstance().getModel().getCurrentAlarm().equals("6001"));
			store.setValue("de.jaldavo.monitor.view.feedback.manual", true);
			assertEquals("200 ", http("POST", API + "/feedback/status", "{\"id\":\"4242\",\"status\":\"YES\"}"));
			await("answer not passed on to the portal", () -> {
				try {
					return http("GET", STUB + "/fe2/feedback?dbId=6001", null).contains("\"name\":\"Gustav Portal\",\"functions\":\"MA\",\"groups\":\"Zug 7\",\"state\":\"YES\"");
				} catch (Exception e) {
					return false;
				}
			});
		} finally {
			store.setValue("de.jaldavo.monitor.view.feedback.manual", false);
			while (!AlarmContributor.getAlarms().isEmpty())
				new ManualCancelThread().run();
		}
	}

	@Test
	public void feedbackGetListsThePersonsAndPostReplacesThem() throws Exception {
		person("Carla Liste", "4713", "Zug 2");
		String json = http("GET", API + "/feedback", null);
		assertTrue(json, json.startsWith("200 [") && json.contains("\"Carla Liste\""));

		String groups = json.substring(4).trim();
		groups = groups.substring(0, groups.length() - 1) + ",{\"name\":\"Neue Gruppe\",\"lstOfPersons\":[{\"name\":\"Dora Neu\",\"code\":\"4714\"}]}]";
		assertTrue(http("POST", API + "/feedback", groups).startsWith("200"));
		assertEquals("Dora Neu", FeedbackController.getInstance().getPerson("4714").getName());
		assertEquals("Carla Liste", FeedbackController.getInstance().getPerson("4713").getName());
		assertEquals(401, UI.post("/feedback", "[]", null));
		assertEquals("Carla Liste", FeedbackController.getInstance().getPerson("4713").getName());
	}
}
