package de.jaldavo.monitor.tests.ticker;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.api;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.importFile;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.post;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static de.jaldavo.monitor.tests.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.ticker.Activator;
import de.jaldavo.monitor.view.ticker.TickerIDs;
import de.jaldavo.monitor.view.ticker.controller.ETickerOrientation;
import de.jaldavo.monitor.view.ticker.controller.TickerController;
import de.jaldavo.monitor.view.ticker.views.ChangeTickerTextDialog;
import de.jaldavo.monitor.view.ticker.views.ImportWizard;
import de.jaldavo.monitor.view.ticker.views.TickerView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ticker: its view fed by the alarm receiver, its preference pages, the CSV import, the command that
 * changes the text and the HTTP API.
 */
public class TickerTest {

	private TickerView view;
	private final TickerController controller = TickerController.getInstance();

	@Before
	public void openView() throws Exception {
		view = ui(() -> (TickerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(TickerView.ID));
		send(null);
	}

	@After
	public void cancel() throws Exception {
		send(null);
	}

	@Test
	public void alarmShowsTheHintOfItsKeywordAndTheEndShowsTheStandardText() throws Exception {
		controller.setInformation("Brand", "Atemschutz\nmitnehmen");
		controller.setAdditional("keyword");
		controller.setShowKey(true);
		controller.setOrientation(ETickerOrientation.HORIZONTAL);
		Activator.getDefault().getPreferenceStore().setValue(TickerIDs.SOURCE, TickerIDs.SOURCE_FIELD);
		controller.loadSource();
		controller.setStandardText("Keine Einsätze", true);

		send(alarm("keyword", "BRAND 3 Keller"));
		waitFor(() -> "Brand: Atemschutz mitnehmen".equals(shownText()));

		send(null);
		waitFor(() -> "Keine Einsätze".equals(shownText()));
	}

	@Test
	public void alarmWithoutMatchingKeywordFallsBackToTheStandardHint() throws Exception {
		controller.setInformation("Standard", "Bitte Funk mithören");
		controller.setAdditional("keyword");
		controller.setShowKey(false);
		Activator.getDefault().getPreferenceStore().setValue(TickerIDs.SOURCE, TickerIDs.SOURCE_FIELD);
		controller.loadSource();

		send(alarm("keyword", "Ölspur"));
		waitFor(() -> "Bitte Funk mithören".equals(shownText()));
		controller.removeInformation("Standard");
	}

	@Test
	public void infoAlarmBecomesTheSavedStandardText() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue(TickerIDs.SAVE_INFO, true);
		AlarmData info = alarm("message", "Übung fällt aus");
		info.setAlarmType(de.jaldavo.monitor.view.utils.EAlarmType.INFO);

		send(info);
		waitFor(() -> "Übung fällt aus".equals(shownText()));
		assertEquals("Übung fällt aus", controller.getStandardText());
		assertTrue(settingsFile().contains("Übung fällt aus"));
	}

	@Test
	public void informationPageSetsStandardTextAndOrientation() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(TickerIDs.ORIENTATION, TickerIDs.ORIENTATION_VER);
		try {
			ui(() -> {
				PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.ticker.preferences");
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				find(page.getControl(), Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).setText("Dienstabend 19 Uhr");
				assertTrue(page.performOk());
				dlg.close();
				return null;
			});
			assertEquals(ETickerOrientation.VERTICAL, controller.getOrientation());
			assertEquals("Dienstabend 19 Uhr", controller.getStandardText());
			assertTrue(settingsFile().contains("Dienstabend 19 Uhr"));
			waitFor(() -> shownText().startsWith("Dienstabend 19 Uhr"));
		} finally {
			store.setValue(TickerIDs.ORIENTATION, TickerIDs.ORIENTATION_HOR);
			controller.setOrientation(ETickerOrientation.HORIZONTAL);
		}
	}

	@Test
	public void hintsPageEditsTheTextOfTheSelectedKeyword() throws Exception {
		controller.setInformation("Unwetter", "Sandsäcke");
		ui(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.ticker.preferences.information");
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			List list = find(page.getControl(), List.class, l -> true);
			list.setSelection(list.indexOf("Unwetter"));
			list.notifyListeners(SWT.Selection, null);
			Text text = find(page.getControl(), Text.class, t -> "Sandsäcke".equals(t.getText()));
			text.setText("Sandsäcke laden");
			assertTrue(page.performOk());
			dlg.close();
			return null;
		});
		assertEquals("Sandsäcke laden", controller.getInformation("Unwetter"));
		assertTrue(settingsFile().contains("Sandsäcke laden"));
	}

	@Test
	public void renamingAHintToAnExistingKeywordKeepsBothHints() throws Exception {
		controller.setInformation("Unwetter", "Sandsäcke");
		controller.setInformation("Sturm", "Kettensäge");
		PreferenceDialog dlg = ui(() -> openPreferences("de.jaldavo.monitor.view.ticker.preferences.information"));
		try {
			ui(() -> {
				List list = find(((PreferencePage) dlg.getSelectedPage()).getControl(), List.class, l -> true);
				list.setSelection(list.indexOf("Unwetter"));
				list.notifyListeners(SWT.Selection, null);
				Display.getDefault().asyncExec(() -> list.notifyListeners(SWT.MouseDoubleClick, new Event()));
				return null;
			});
			Shell input = waitForShell(InputDialog.class);
			ui(() -> {
				find(input, Text.class, t -> true).setText("Sturm");
				find(input, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
						.notifyListeners(SWT.Selection, null);
				return null;
			});
			ui(() -> null); // the page has handled the new name
			assertEquals("Sandsäcke", controller.getInformation("Unwetter"));
			assertEquals("Kettensäge", controller.getInformation("Sturm"));
		} finally {
			ui(() -> {
				for (Shell shell : Display.getDefault().getShells())
					if (shell != dlg.getShell() && shell != UI.window().getShell())
						shell.close(); // the message that the keyword exists
				return null;
			});
			ui(() -> dlg.close());
		}
	}

	@Test
	public void csvImportAddsMultilineHintsAndSavesThem() throws Exception {
		File csv = File.createTempFile("ticker", ".csv");
		Files.write(csv.toPath(), "Gas;Gaswarngerät mitnehmen\r\nWasser;\"Pumpe\r\nSchläuche\"\r\n".getBytes(Charset.forName("Cp1252")));
		runWizard((ImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.ticker.import").createWizard(), page -> importFile(page, csv));
		assertEquals("Gaswarngerät mitnehmen", controller.getInformation("Gas"));
		assertEquals("Pumpe\nSchläuche", controller.getInformation("Wasser"));
		assertTrue(settingsFile().contains("Gaswarngerät mitnehmen"));
	}

	@Test
	public void changeTextCommandSetsAndShowsTheStandardText() throws Exception {
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("de.jaldavo.monitor.view.ticker.changeText", null);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		});
		Shell[] shell = new Shell[1];
		waitFor(() -> ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.getData() instanceof ChangeTickerTextDialog && s.isVisible())
					shell[0] = s;
			return shell[0] != null;
		}));
		ui(() -> {
			find(shell[0], Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText("Fahrzeughalle gesperrt");
			find(shell[0], Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
					.notifyListeners(SWT.Selection, null);
			return null;
		});
		assertEquals("Fahrzeughalle gesperrt", controller.getStandardText());
		waitFor(() -> "Fahrzeughalle gesperrt".equals(shownText()));
		assertTrue(settingsFile().contains("Fahrzeughalle gesperrt"));
	}

	@Test
	public void servletReturnsAndSetsTheStandardText() throws Exception {
		assertEquals(200, post("/ticker", "{\"default\":\"Probealarm Samstag\"}"));
		waitFor(() -> "Probealarm Samstag".equals(shownText()));
		assertTrue(settingsFile().contains("Probealarm Samstag"));
		assertEquals(401, post("/ticker", "{\"default\":\"Fremder Text\"}", "falsch"));
		assertEquals(401, post("/ticker", "{\"default\":\"Fremder Text\"}", null));

		HttpURLConnection con = (HttpURLConnection) api("/ticker").openConnection();
		try (InputStream in = con.getInputStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("\"default\":\"Probealarm Samstag\""));
		}
	}

	@Test
	public void servletPostWithoutPublishLeavesTheViewAlone() throws Exception {
		controller.setStandardText("Alter Text", true);
		waitFor(() -> "Alter Text".equals(shownText()));

		assertEquals(200, post("/ticker", "{\"default\":\"Neuer Text\",\"publish\":false}"));
		assertEquals("Neuer Text", controller.getStandardText());
		ui(() -> null);
		assertEquals("Alter Text", shownText());
	}

	private static String settingsFile() throws Exception {
		File f = Activator.getDefault().getStateLocation().append("informationSettings.txt").toFile();
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("Cp1252"));
	}

	private String shownText() {
		try {
			Field f = TickerView.class.getDeclaredField("currentText");
			f.setAccessible(true);
			return ui(() -> (String) f.get(view));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.ticker").receiveAlarm(ad);
	}
}
