package de.jaldavo.monitor.tests.feedback;

import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.pref.MappingWizard;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

public class FeedbackPreferencesTest {

	@Test
	public void mappingFromTheWizardIsSavedByOkOnTheFeedbackPage() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.feedback.pref.hideHint", true);
		Display.getDefault().syncExec(() -> {
			MappingWizard wizard = new MappingWizard();
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Object page = wizard.getStartingPage();
			set(page, "textName", "Franz Zuordnung");
			set(page, "textGroup", "Zug 6");
			set(page, "textId", "RFID-4242");
			assertTrue(wizard.performFinish());
			dialog.close();
		});
		UI.okOnPage("de.jaldavo.monitor.view.feedback.pref.FeedbackPreferences", page -> { });
		String saved = Files.readString(Activator.getDefault().getStateLocation().append("feedbackMapping.txt").toFile().toPath(),
				Charset.forName("Cp1252"));
		assertTrue(saved, saved.contains("\"Franz Zuordnung\"") && saved.contains("\"RFID-4242\"") && saved.contains("\"Zug 6\""));
	}

	@Test
	public void functionsPageShowsItsToolbarAndTree() throws Exception {
		UI.okOnPage("de.jaldavo.monitor.view.feedback.pref.FunctionPreferencePage", page -> {
			assertTrue(UI.find(page.getControl(), ToolBar.class, t -> true).getSize().x > 0);
			assertTrue(UI.find(page.getControl(), Tree.class, t -> true).getSize().y > 0);
		});
	}

	private static void set(Object page, String field, String text) {
		try {
			Field f = page.getClass().getDeclaredField(field);
			f.setAccessible(true);
			((Text) f.get(page)).setText(text);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
