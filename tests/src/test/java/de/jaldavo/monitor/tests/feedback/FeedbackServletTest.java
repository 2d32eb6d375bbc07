package de.jaldavo.monitor.tests.feedback;

import static de.jaldavo.monitor.tests.feedback.FeedbackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import org.junit.Test;

public class FeedbackServletTest {

	@Test
	public void statusPostSetsTheAnswerAndUnknownPersonsAreRefused() throws Exception {
		FeedbackPerson p = person("Bernd Status", "4712", "Zug 1");
		assertEquals("200 ", http("POST", API + "/feedback/status", "{\"id\":\"4712\",\"status\":\"NO\"}"));
		assertEquals(EFeedback.NO, p.getFeedback());
		assertTrue(http("POST", API + "/feedback/status", "{\"id\":\"keiner\",\"status\":\"YES\"}").startsWith("400"));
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
	}
}
