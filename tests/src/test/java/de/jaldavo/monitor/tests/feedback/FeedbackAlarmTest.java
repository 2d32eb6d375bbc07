package de.jaldavo.monitor.tests.feedback;

import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.feedback.FeedbackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

public class FeedbackAlarmTest {

	@Test
	public void feedbackMessageOnTheAlarmPortSetsTheAnswerOfThePersonInTheViews() throws Exception {
		FeedbackPerson p = person("Anna Alarm", "4711", "Zug 1");
		IViewPart graphic = showView("de.jaldavo.monitor.view.feedback.view");
		IViewPart summary = showView("de.jaldavo.monitor.view.feedback.small");
		IViewPart functions = showView("de.jaldavo.monitor.view.feedback.views.FunctionView");

		sendAlarm("{\"alarmType\":\"ALARM\",\"keyword\":\"B2\",\"message\":\"Ansichten\",\"dbId\":\"5002\"}");
		try {
			await("no alarm", () -> !AlarmContributor.getAlarms().isEmpty());
			sendAlarm("{\"alarmType\":\"FEEDBACK\",\"address\":\"FEEDBACK\",\"source\":\"4711\",\"feedback\":\"YES\"}");
			await("feedback message did not reach the person", () -> p.getFeedback() == EFeedback.YES);
			assertTrue(FeedbackController.getInstance().getModel().getYes() >= 1);
			await("graphic view without the answer", () -> ui(() -> ((Map<?, ?>) field(graphic, "currentModel")).get("Anna Alarm")) == EFeedback.YES);
			await("summary without the yes", () -> ui(() -> (Integer) field(field(summary, "painter"), "green")) >= 1);
			await("function view not in feedback mode", () -> ui(() -> functions.getTitle()).startsWith("Rückmeldungen ("));
		} finally {
			UI.endAlarms();
		}
	}

	@Test
	public void alarmLoadsTheAnswersOfTheFeedbackServiceIntoTheOpenView() throws Exception {
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=alarm-test",
				"[{\"name\":\"Erika Dienst\",\"id\":90210,\"sharedSecret\":\"geheim\",\"state\":\"AVAILABLE\",\"functions\":\"AGT\",\"groups\":\"Zug 3\",\"excludedFunctions\":[]}]");
		assertEquals("200 {}", http("POST", STUB + "/fe2/feedback", "{\"id\":90210,\"sharedSecret\":\"geheim\",\"idFeedback\":5001,\"state\":\"YES\"}"));
		IViewPart view = showView("de.jaldavo.monitor.view.feedback.view.new");

		sendAlarm("{\"alarmType\":\"ALARM\",\"keyword\":\"B3\",\"message\":\"Rueckmeldung\",\"dbId\":\"5001\"}");
		try {
			FeedbackController c = FeedbackController.getInstance();
			await("answer of the feedback service not in the model", () -> c.getModel().getListOfAllPersons().stream()
					.anyMatch(p -> p.getName().equals("Erika Dienst") && p.getFeedback() == EFeedback.YES));
			String[] title = new String[1];
			await("view not updated", () -> {
				Display.getDefault().syncExec(() -> title[0] = view.getTitle());
				return title[0].startsWith("(FE2) - Rückmeldungen (");
			});
		} finally {
			UI.endAlarms();
		}
	}
}
