package de.jaldavo.monitor.tests.feedback;

import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.feedback.FeedbackSupport.*;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import java.util.Map;

import org.eclipse.ui.IViewPart;
import org.junit.Test;

/** The feedback and availability views: what they show once an answer or the availability comes in. */
public class FeedbackViewsTest {

	@Test
	public void viewsShowTheAnswerOfAPersonDuringAnAlarm() throws Exception {
		person("Bernd Antwort", "4790", "Zug 2");
		IViewPart graphic = showView("de.jaldavo.monitor.view.feedback.view");
		IViewPart summary = showView("de.jaldavo.monitor.view.feedback.small");
		IViewPart functions = showView("de.jaldavo.monitor.view.feedback.views.FunctionView");

		sendAlarm("{\"alarmType\":\"ALARM\",\"keyword\":\"B2\",\"message\":\"Ansichten\",\"dbId\":\"5002\"}");
		try {
			await("no alarm", () -> !AlarmContributor.getAlarms().isEmpty());
			sendAlarm("{\"alarmType\":\"FEEDBACK\",\"address\":\"FEEDBACK\",\"source\":\"4790\",\"feedback\":\"YES\"}");
			await("graphic view without the answer", () -> ui(() -> ((Map<?, ?>) field(graphic, "currentModel")).get("Bernd Antwort")) == EFeedback.YES);
			await("summary without the yes", () -> ui(() -> (Integer) field(field(summary, "painter"), "green")) >= 1);
			await("function view not in feedback mode", () -> ui(() -> functions.getTitle()).startsWith("Rückmeldungen ("));
		} finally {
			while (!AlarmContributor.getAlarms().isEmpty())
				new ManualCancelThread().run();
		}
	}

	@Test
	public void availabilityViewsShowTheAvailabilityFromTheService() throws Exception {
		IViewPart summary = showView("de.jaldavo.monitor.view.feedback.availability.summary");
		IViewPart web = showView("de.jaldavo.monitor.view.feedback.availability.web");
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=views-test",
				"[{\"name\":\"Vera Da\",\"id\":881,\"sharedSecret\":\"x\",\"state\":\"AVAILABLE\",\"functions\":\"MA\",\"groups\":\"Zug 5\",\"excludedFunctions\":[]},"
						+ "{\"name\":\"Nils Fort\",\"id\":882,\"sharedSecret\":\"y\",\"state\":\"NOT_AVAILABLE\",\"functions\":\"MA\",\"groups\":\"Zug 5\",\"excludedFunctions\":[]}]");
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", "views-test");
		AvailabilityTest.okOnPreferencePage("de.jaldavo.monitor.view.feedback.pref.FeedbackPersonPreferencesPage");

		Object painter = ui(() -> field(summary, "painter"));
		await("availability summary without the persons", () -> ui(() -> (Integer) field(painter, "green") >= 1 && (Integer) field(painter, "red") >= 1));
		await("web view not updated", () -> ui(() -> web.getTitle()).startsWith("Verfügbarkeit - "));
	}
}
