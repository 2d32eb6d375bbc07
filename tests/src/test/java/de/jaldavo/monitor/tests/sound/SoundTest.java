package de.jaldavo.monitor.tests.sound;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.post;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.Messages;
import de.jaldavo.monitor.sound.SoundController;
import de.jaldavo.monitor.sound.SoundImportWizard;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.SoundPlayer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sound and speech: the gong per keyword, status and update played through the sound device, the preference
 * pages, the CSV import, the alarm text handed to the speech engine, and the HTTP API that speaks the alarm.
 */
public class SoundTest {

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private final SoundController controller = SoundController.getInstance();
	private final List<String> log = new CopyOnWriteArrayList<>();
	private final ILogListener listener = (status, plugin) -> log.add(status.getMessage());

	@Before
	public void listen() throws Exception {
		Platform.addLogListener(listener);
	}

	@After
	public void reset() throws Exception {
		UI.receiver("de.jaldavo.monitor.sound").receiveAlarm(null);
		Platform.removeLogListener(listener);
		for (String key : new String[] { "de.jaldavo.monitor.sound.active", "de.jaldavo.monitor.sound.source",
				"de.jaldavo.monitor.sound.tts.active", "de.jaldavo.monitor.sound.tts.mode", "de.jaldavo.monitor.sound.tts.text",
				"de.jaldavo.monitor.sound.tts.optimize", "de.jaldavo.monitor.sound.status.3" })
			store.setToDefault(key);
		controller.setUseInternalTTSEngine(true);
	}

	@Test
	public void alarmPlaysTheSoundOfItsLongestKeywordOrTheDefaultOnTheSoundDevice() throws Exception {
		controller.clear();
		controller.addSound("Brand", "3_Tief");
		controller.addSound("Brand Keller", "Dreiklang");
		controller.addSound("Default", "4_Tief");
		controller.saveData();
		store.setValue("de.jaldavo.monitor.sound.active", true);
		store.setValue("de.jaldavo.monitor.sound.source", "keyword");
		send(alarm("keyword", "BRAND KELLER 2"));
		waitFor(() -> logged("gong/Dreiklang.wav"), 15);
		boolean[] ended = new boolean[1];
		SoundPlayer.getInstance().addNotifier(() -> ended[0] = true);
		waitFor(() -> ended[0], 15);
		assertFalse(logged("gong/3_Tief.wav"));

		send(alarm("keyword", "Ölspur"));
		waitFor(() -> logged("gong/4_Tief.wav"), 15);
	}

	@Test
	public void updateOfAnAlarmPlaysTheUpdateGong() throws Exception {
		AlarmData update = alarm("keyword", "Brand");
		update.setDataState(de.jaldavo.monitor.firemergency.EAlarmDataStatus.UPDATE);
		send(update);
		waitFor(() -> logged("gong/alert_update.wav"), 15);
	}

	@Test
	public void statusSoundOfThePageIsPlayedAtMostOnceInFiveSeconds() throws Exception {
		UI.sync(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.sound.preferences.status");
			Composite page = (Composite) ((PreferencePage) dlg.getSelectedPage()).getControl();
			Label label = find(page, Label.class, l -> l.getText().startsWith("3 - "));
			Control[] row = label.getParent().getChildren();
			for (int i = 0; i < row.length; i++)
				if (row[i] == label)
					((Text) row[i + 1]).setText("3_Hoch");
			assertTrue(((PreferencePage) dlg.getSelectedPage()).performOk());
			dlg.close();
			return null;
		});
		assertEquals("3_Hoch", store.getString("de.jaldavo.monitor.sound.status.3"));

		send(status("3"));
		waitFor(() -> logged("gong/3_Hoch.wav"), 15);
		send(status("3"));
		waitFor(() -> logged(Messages.SoundController_CancelSound), 15);
	}

	@Test
	public void preferencePageStoresTheGongChosenForTheSelectedKeyword() throws Exception {
		controller.clear();
		controller.addSound("Wasser", "3_Tief");
		UI.sync(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.sound.preferences");
			Composite page = (Composite) ((PreferencePage) dlg.getSelectedPage()).getControl();
			org.eclipse.swt.widgets.List list = find(page, org.eclipse.swt.widgets.List.class, l -> true);
			list.setSelection(list.indexOf("Wasser"));
			list.notifyListeners(SWT.Selection, null);
			Combo gongs = find(page, Combo.class, c -> c.indexOf("4_Tief") >= 0);
			assertEquals("3_Tief", gongs.getText());
			gongs.select(gongs.indexOf("4_Tief"));
			assertTrue(((PreferencePage) dlg.getSelectedPage()).performOk());
			dlg.close();
			return null;
		});
		assertEquals("4_Tief", controller.getSoundPath("Wasser"));
		assertTrue(settingsFile().contains("\"Wasser\":\"4_Tief\""));
	}

	@Test
	public void csvImportAddsOnlyTheKeywordsWithAWavFile() throws Exception {
		controller.clear();
		File csv = File.createTempFile("sounds", ".csv");
		Files.write(csv.toPath(), "Gefahrgut;/opt/töne/gefahr.wav\r\nÜbung;/opt/töne/übung.mp3\r\n".getBytes(Charset.forName("Cp1252")));
		UI.runWizard((SoundImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("de.jaldavo.monitor.sound.import").createWizard(), page -> UI.importFile(page, csv));
		assertEquals("/opt/töne/gefahr.wav", controller.getSoundPath("Gefahrgut"));
		assertFalse(controller.getKeywords().contains("Übung"));
		assertTrue(settingsFile().contains("gefahr.wav"));
	}

	@Test
	public void alarmTextOfThePageIsOptimizedAndHandedToTheChosenEngine() throws Exception {
		clipboard("-");
		UI.sync(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.sound.preferences.tts");
			Composite page = (Composite) ((PreferencePage) dlg.getSelectedPage()).getControl();
			find(page, Button.class, b -> Messages.TTSPreferencePage_Read.equals(b.getText())).setSelection(true);
			find(page, Button.class, b -> Messages.TTSPreferencePage_Otimize.equals(b.getText())).setSelection(true);
			Combo engine = find(page, Combo.class, c -> c.indexOf(Messages.TTSPreferencePage_Balabolkia) >= 0);
			engine.select(1);
			engine.notifyListeners(SWT.Selection, null);
			find(page, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).setText("Einsatz &keyword&: &address&");
			assertTrue(((PreferencePage) dlg.getSelectedPage()).performOk());
			dlg.close();
			return null;
		});
		assertEquals("BALABOLKA", store.getString("de.jaldavo.monitor.sound.tts.mode"));

		AlarmData ad = alarm("keyword", "THL-1");
		ad.getParameters().put("address", "86150 Augsburg");
		send(ad);
		waitFor(() -> "Einsatz THL Strich 1. 8 6 1 5 0 Augsburg".equals(clipboard()), 15);
	}

	@Test
	public void servletSpeaksTheCurrentAlarmButIntelligentlyNotTwiceAMinute() throws Exception {
		store.setValue("de.jaldavo.monitor.sound.tts.active", true);
		store.setValue("de.jaldavo.monitor.sound.tts.mode", "BALABOLKA");
		store.setValue("de.jaldavo.monitor.sound.tts.text", "Alarm &keyword&");
		controller.setUseInternalTTSEngine(false);
		send(alarm("keyword", "Brand"));
		waitFor(() -> "Alarm Brand".equals(clipboard()), 15);

		clipboard("-");
		assertEquals(200, post("/sound", "{\"action\":\"SPEAK\",\"mode\":\"INTELLIGENT\"}"));
		waitFor(() -> "Alarm Brand".equals(clipboard()), 15);
		clipboard("-");
		assertEquals(200, post("/sound", "{\"action\":\"SPEAK\",\"mode\":\"INTELLIGENT\"}"));
		waitFor(() -> logged(Messages.SoundController_TooOften), 15);
		assertEquals(200, post("/sound", "{\"action\":\"SPEAK\"}"));
		waitFor(() -> "Alarm Brand".equals(clipboard()), 15);
	}

	private boolean logged(String part) {
		return log.stream().anyMatch(m -> m.contains(part));
	}

	private static void clipboard(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	private static String clipboard() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}

	private static String settingsFile() throws Exception {
		File f = Activator.getDefault().getStateLocation().append("soundSettings.txt").toFile();
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("Cp1252"));
	}

	private static AlarmData status(String status) {
		AlarmData ad = alarm("status", status);
		ad.setAlarmType(EAlarmType.STATUS);
		return ad;
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.sound").receiveAlarm(ad);
	}
}
