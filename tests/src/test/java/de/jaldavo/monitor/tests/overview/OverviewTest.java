package de.jaldavo.monitor.tests.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmDataSimple;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.overview.AlarmOverviewController;
import de.jaldavo.monitor.view.overview.helper.PersistanceHelper;

public class OverviewTest {

	private static AlarmData alarm(String type, String key, String value) {
		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("alarmType", type);
		parameters.put(key, value);
		return new AlarmData(parameters, new Date());
	}

	@Test
	public void listsAlarmsKeepsThemAndServesThemOverHttp() throws Exception {
		UI.sync(() -> UI.window().getActivePage().showView("de.jaldavo.monitor.view.overview.AlarmOverview"));
		int before = AlarmOverviewController.getInstance().getData().size();
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("ALARM", "message", "B3 Wohnungsbrand Testweg 1"));
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("WEATHER", "district", "Landkreis Test"));
		assertEquals(before + 2, AlarmOverviewController.getInstance().getData().size());
		boolean found = false;
		for (int i = 0; i < 50 && !found; i++) {
			Thread.sleep(100);
			for (AlarmDataSimple simple : new PersistanceHelper().load())
				found |= String.valueOf(simple.getText()).contains("Landkreis Test");
		}
		assertTrue("kept in alarms.json", found);

		try (InputStream in = new URL("http://127.0.0.1:18080/overview").openStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("B3 Wohnungsbrand Testweg 1"));
			assertTrue(json, json.contains("Wetterwarnung f\u00fcr Landkreis Test"));
		}
	}

	@Test
	public void exportWritesOnlyTheChosenKinds() throws Exception {
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("PREALARM", "message", "Voralarm Exportweg"));
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("FEEDBACK", "message", "Zusage"));
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("STATUS", "address", "40-1"));
		File folder = Files.createTempDirectory("export").toFile();
		UI.runWizard(PlatformUI.getWorkbench().getExportWizardRegistry().findWizard("de.jaldavo.monitor.view.overview.export")
				.createWizard(), page -> {
					UI.set(page, "folder", folder.getAbsolutePath());
					((Button) UI.field(page, "isFMS")).setSelection(true);
				});
		String written = new String(Files.readAllBytes(new File(folder, "alarms_export.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.startsWith("STATUS;") && !written.contains("PREALARM;") && !written.contains("FEEDBACK;"));
	}

	@Test
	public void alarmWithoutTextIsListedByItsShortDescription() throws Exception {
		UI.receiver("de.jaldavo.monitor.view.overview").receiveAlarm(alarm("ALARM", "description", "Brand Scheune"));
		boolean listed = false;
		for (AlarmDataSimple simple : AlarmOverviewController.getInstance().getData())
			listed |= "Alarm f\u00fcr Brand Scheune".equals(simple.getText());
		assertTrue(listed);
	}
}
