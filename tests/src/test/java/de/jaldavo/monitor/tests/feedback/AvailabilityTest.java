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

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

public class AvailabilityTest {

	@Test
	public void apiKeyFromThePersonsPageLoadsAvailabilityAndFunctionsFromTheService() throws Exception {
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=verf-test",
				"[{\"name\":\"Paul Bereit\",\"id\":777,\"sharedSecret\":\"x\",\"state\":\"AVAILABLE\",\"functions\":\"MA;GF\",\"groups\":\"Zug 4\",\"excludedFunctions\":[]},"
						+ "{\"name\":\"Olga Weg\",\"id\":778,\"sharedSecret\":\"y\",\"state\":\"NOT_AVAILABLE\",\"functions\":\"GF;AGT\",\"groups\":\"Zug 4\",\"excludedFunctions\":[]}]");
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", "verf-test");
		okOnPreferencePage("de.jaldavo.monitor.view.feedback.pref.FeedbackPersonPreferencesPage");

		FeedbackController c = FeedbackController.getInstance();
		await("availability not loaded", () -> c.getModel().getListOfAllPersons().stream()
				.anyMatch(p -> p.getName().equals("Paul Bereit") && p.getAvailability() == EAvailability.AVAILABLE));
		assertTrue(c.getModel().getListOfAllPersons().stream()
				.anyMatch(p -> p.getName().equals("Olga Weg") && p.getAvailability() == EAvailability.NOT_AVAILABLE));
		assertEquals(Arrays.asList("MA", "GF", "AGT"), FunctionController.getInstance().loadFunctions());
	}

	@Test
	public void webViewShowsTheAvailabilityOfTheApiKey() throws Exception {
		http("POST", STUB + "/fe2/availability?apiKeyReadOnly=web-test",
				"[{\"name\":\"Rita Web\",\"id\":779,\"sharedSecret\":\"z\",\"state\":\"AVAILABLE\",\"functions\":\"MA\",\"groups\":\"Zug 5\",\"excludedFunctions\":[]}]");
		String before = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api");
		try {
			for (String key : new String[] { "web-test", "falsch" }) {
				Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", key);
				String secondary = "t" + System.nanoTime();
				Views.settings("de.jaldavo.monitor.view.feedback", "AvailabilityWebViewPart_" + secondary + ".xml", Map.of("mode", "TABLE"));
				ViewPart view = Views.show("de.jaldavo.monitor.view.feedback.availability.web", secondary);
				Browser browser = (Browser) UI.field(view, "browser");
				assertTrue(UI.sync(() -> browser.getUrl()).startsWith(STUB + "/#/table?osApiKey=" + key + "&theme="));
				assertTrue(key, UI.waitUntil(() -> Views.text(browser).contains(key.equals("falsch") ? "API-Schl\u00fcssel unbekannt"
						: "Rita Web\tAVAILABLE\tMA\tZug 5"), 10000));
				UI.hideView(view);
			}
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.api", before);
		}
	}

	/** Opens Preferences on the page and presses OK, as a user does. */
	static void okOnPreferencePage(String id) {
		Display.getDefault().syncExec(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				Method ok = PreferenceDialog.class.getDeclaredMethod("okPressed");
				ok.setAccessible(true);
				ok.invoke(dialog);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
