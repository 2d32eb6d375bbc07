package de.jaldavo.monitor.tests.feedback;

import static de.jaldavo.monitor.tests.feedback.FeedbackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.tests.website.Views;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FunctionController;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

public class AvailabilityTest {

	@Test
	public void apiKeyFromThePersonsPageLoadsAvailabilityAndFunctionsFromTheService() throws Exception {
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=verf-test",
				"[{\"name\":\"Paul Bereit\",\"id\":777,\"sharedSecret\":\"x\",\"state\":\"AVAILABLE\",\"functions\":\"MA;GF\",\"groups\":\"Zug 4\",\"excludedFunctions\":[]},"
						+ "{\"name\":\"Olga Weg\",\"id\":778,\"sharedSecret\":\"y\",\"state\":\"NOT_AVAILABLE\",\"functions\":\"GF;AGT\",\"groups\":\"Zug 4\",\"excludedFunctions\":[]}]");
		IViewPart summary = showView("de.jaldavo.monitor.view.feedback.availability.summary");
		IViewPart web = showView("de.jaldavo.monitor.view.feedback.availability.web");
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", "verf-test");
		UI.okOnPage("de.jaldavo.monitor.view.feedback.pref.FeedbackPersonPreferencesPage", page -> { });

		FeedbackController c = FeedbackController.getInstance();
		await("availability not loaded", () -> c.getModel().getListOfAllPersons().stream()
				.anyMatch(p -> p.getName().equals("Paul Bereit") && p.getAvailability() == EAvailability.AVAILABLE));
		assertTrue(c.getModel().getListOfAllPersons().stream()
				.anyMatch(p -> p.getName().equals("Olga Weg") && p.getAvailability() == EAvailability.NOT_AVAILABLE));
		assertEquals(Arrays.asList("MA", "GF", "AGT"), FunctionController.getInstance().loadFunctions());
		Object painter = UI.ui(() -> UI.field(summary, "painter"));
		await("availability summary without the persons", () -> UI.ui(() -> (Integer) UI.field(painter, "green") >= 1 && (Integer) UI.field(painter, "red") >= 1));
		await("web view not updated", () -> UI.ui(() -> web.getTitle()).startsWith("Verfügbarkeit - "));
	}

	@Test
	public void webViewAsksForTheAvailabilityOfTheApiKey() throws Exception {
		String before = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api");
		try {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", "web-test");
			String secondary = "t" + System.nanoTime();
			Views.settings("de.jaldavo.monitor.view.feedback", "AvailabilityWebViewPart_" + secondary + ".xml", Map.of("mode", "TABLE"));
			ViewPart view = Views.show("de.jaldavo.monitor.view.feedback.availability.web", secondary);
			Browser browser = (Browser) UI.field(view, "browser");
			assertTrue(UI.sync(() -> browser.getUrl()).startsWith(STUB + "/#/table?osApiKey=web-test&theme="));
			UI.hideView(view);
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", before);
		}
	}
}
