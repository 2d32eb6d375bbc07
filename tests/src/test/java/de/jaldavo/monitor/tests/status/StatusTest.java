package de.jaldavo.monitor.tests.status;

import static de.jaldavo.monitor.tests.UI.api;
import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.okOnPage;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.post;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static de.jaldavo.monitor.tests.UI.set;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static de.jaldavo.monitor.tests.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.controller.StatusResetController;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.AllStatusDialog;
import de.jaldavo.monitor.view.status.views.ChangeStatusDialog;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.status.views.StatusView;
import de.jaldavo.monitor.view.status.views.alarm.StatusAlarmView;
import de.jaldavo.monitor.view.status.views.c.StatusCView;
import de.jaldavo.monitor.view.utils.EStatus;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The vehicle status: status messages from alarms, the status views, changing the status by hand, the vehicle
 * list with its wizards, the preference pages and the HTTP API.
 */
public class StatusTest {

	private static final String GROUP = "Testwache";
	private final StatusController controller = StatusController.getInstance();
	private StatusUnit hlf;
	private StatusUnit tlf;

	@Before
	public void addUnits() throws Exception {
		hlf = controller.addUnit("40-1", "HLF 20", GROUP, true);
		tlf = controller.addUnit("23-1", "TLF 3000", GROUP, true);
	}

	@After
	public void removeUnits() throws Exception {
		ui(() -> null); // the views' pending updates first
		ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.getData() instanceof AllStatusDialog || s.getData() instanceof ChangeStatusDialog)
					s.close();
			return null;
		});
		for (StatusGroup g : controller.getListOfStatusGroups().toArray(new StatusGroup[0]))
			controller.removeGroup(g);
		controller.setHideStatusF(false);
	}

	@Test
	public void statusMessageSetsTheStatusOfTheUnitAndTheViewShowsIt() throws Exception {
		StatusView view = ui(() -> (StatusView) page().showView(StatusView.ID));
		long before = System.currentTimeMillis();

		send(status("40-1", "3"));
		assertEquals(EStatus.STATUS_3, controller.getStatusFromUnit("40-1"));
		Field changed = StatusUnit.class.getDeclaredField("statusChanged");
		changed.setAccessible(true);
		assertTrue(changed.getLong(hlf) >= before);
		waitFor(() -> ui(() -> view.getStatusEntry(hlf) != null && view.getStatusEntry(hlf).getStatus() == EStatus.STATUS_3));

		// FMS sends some status as decimal numbers: 12 is C, which gives the unit priority 1
		send(status("40-1", "12"));
		assertEquals(EStatus.STATUS_C, controller.getStatusFromUnit("40-1"));
		assertEquals(EPriority.PRIORITY_1, hlf.getPriority());
	}

	@Test
	public void status5BlinksAsChosenOnTheKfzToLstPageAndIsResetToThePreviousStatus() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("de.jaldavo.monitor.view.status.5.reset", true);
		try {
			okOnPage("de.jaldavo.monitor.view.status.preferences.StatusPreferencePageKFZToLst", page -> find(page.getControl(), Button.class,
					b -> de.jaldavo.monitor.view.status.Messages.StatusPreferencePageKFZToLst_Blink.equals(b.getText())).setSelection(true));
			StatusResetController.getInstance().loadData();
			StatusView view = ui(() -> (StatusView) page().showView(StatusView.ID));
			send(status("40-1", "3"));
			send(status("40-1", "5"));
			waitFor(() -> ui(() -> view.getStatusEntry(hlf) != null && (Boolean) field(view.getStatusEntry(hlf), "isBlinkingForStatus5")));
			// the reset comes after 30 seconds
			for (int i = 0; i < 40 && hlf.getStatus() == EStatus.STATUS_5; i++)
				Thread.sleep(1000);
			assertEquals(EStatus.STATUS_3, hlf.getStatus());
		} finally {
			store.setValue("de.jaldavo.monitor.view.status.5.blink", false);
			store.setValue("de.jaldavo.monitor.view.status.5.reset", false);
			controller.initHelper();
			StatusResetController.getInstance().loadData();
		}
	}

	@Test
	public void statusMessageWithoutStatusPutsTheUnitIntoEinsatz() throws Exception {
		send(status("23-1", null));
		assertTrue(tlf.isEinsatz());
		assertEquals(EStatus.STATUS_2, tlf.getStatus());
	}

	@Test
	public void unitWithSeveralCodesAnswersToEachAndUnknownCodesAreRejected() throws Exception {
		StatusUnit rw = controller.addUnit("55-1;RW1", "RW", GROUP, true);
		send(status("RW1", "4"));
		assertEquals(EStatus.STATUS_4, rw.getStatus());
		try {
			controller.setStatus("99-9", EStatus.STATUS_3, null);
			fail("unknown unit accepted");
		} catch (StatusException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("99-9"));
		}
	}

	@Test
	public void alarmEndsByItselfWhenEveryVehicleIsBackInStatus2() throws Exception {
		IPreferenceStore contributor = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.alarmcontributor");
		contributor.setValue("de.jaldavo.monitor.contributor.newPrefs", true);
		contributor.setValue("de.jaldavo.monitor.contributor.status2", true);
		contributor.setValue("de.jaldavo.monitor.contributor.automatic.stat2", true);
		List<?> outside = (List<?>) field(controller, "codesOfVehiclesNotInStatus2");
		outside.clear();
		List<?> alarms = (List<?>) field(controller, "concurrentAlarmData");
		try {
			Hashtable<String, String> p = new Hashtable<>();
			p.put("keyword", "B2 Brand");
			// the alarm comes in as every alarm does: through the alarm contributor, which hands it to the receivers
			AlarmContributor.addAlarm(new AlarmData(p, new Date()));
			waitFor(() -> alarms.size() == 1);
			send(status("40-1", "3"));
			send(status("23-1", "4"));
			send(status("40-1", "2"));
			Thread.sleep(500);
			assertEquals("one vehicle is still out", 1, alarms.size());
			send(status("23-1", "2"));
			waitFor(() -> alarms.isEmpty());
		} finally {
			contributor.setValue("de.jaldavo.monitor.contributor.status2", false);
		}
	}

	@Test
	public void statusCViewAndAlarmViewOpenWithTheUnitsInStatusC() throws Exception {
		send(status("40-1", "C"));
		StatusCView c = ui(() -> (StatusCView) page().showView(StatusCView.ID));
		StatusAlarmView alarm = ui(() -> (StatusAlarmView) page().showView(StatusAlarmView.ID));
		ui(() -> {
			c.createControl(controller.getListOfStatusGroups(), null, false, null);
			alarm.createControl(controller.getListOfStatusGroups(), null, false, null);
			return null;
		});
		waitFor(() -> ui(() -> entries(c).containsKey(hlf) && entries(alarm).containsKey(hlf)));
		assertFalse(ui(() -> entries(c).containsKey(tlf)));
	}

	@Test
	public void changeStatusCommandLetsTheUserPickAUnitAndSetItsStatus() throws Exception {
		send(status("23-1", "3"));
		executeCommand("de.jaldavo.monitor.view.status.changeStatus");
		Shell all = waitForShell(AllStatusDialog.class);
		// the next dialog opens modal from this button: press it outside of this thread's wait
		Display.getDefault().asyncExec(
				() -> find(all, Button.class, b -> "23-1".equals(b.getData("address"))).notifyListeners(SWT.Selection, null));

		Shell change = waitForShell(ChangeStatusDialog.class);
		// the left one of the two big buttons: "nicht alarmiert", status 2
		ui(() -> {
			find(change, Button.class, b -> b.getImage() != null).notifyListeners(SWT.Selection, null);
			return null;
		});
		waitFor(() -> controller.getListOfStatusUnits().contains(tlf) && tlf.getStatus() == EStatus.STATUS_2);
	}

	@Test
	public void allStatus2CommandResetsVehiclesButNotThoseInStatus6() throws Exception {
		send(status("40-1", "3"));
		send(status("23-1", "6"));
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("de.jaldavo.monitor.view.status.allStatus2", null));
		assertEquals(EStatus.STATUS_2, hlf.getStatus());
		assertEquals(EStatus.STATUS_6, tlf.getStatus());
	}

	@Test
	public void importWizardAddsVehiclesAndExportWizardWritesThem() throws Exception {
		File csv = File.createTempFile("fahrzeuge", ".csv");
		Files.write(csv.toPath(), ("Code;Name;Gruppen-Name;Fahrzeug;Bild-Pfad;Alternatives Fahrzeug;Ausblenden-Einsatz;Extern\r\n"
				+ "11-1;ELW 1;Führung;ja;;;nein;nein\r\n"
				+ "TRENNER_Wasser;Wasser;Führung;nein;;;nein;nein\r\n").getBytes(Charset.forName("Cp1252")));
		runWizard(PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.status.imports.ImportVehiclesWizard").createWizard(), page -> {
					invoke(page, "loadFile", csv.getAbsolutePath());
				});
		StatusUnit elw = controller.getStatusUnitFromString("11-1");
		assertNotNull(elw);
		assertEquals("ELW 1", elw.getName());
		assertTrue(elw.isVehicle());
		assertTrue(controller.getListOfStatusGroups().stream().anyMatch(g -> g.getName().equals("Führung")));
		assertTrue(settings("statusSettings.txt").contains("ELW 1"));

		File out = File.createTempFile("export", ".csv");
		runWizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.status.export.ExportVehiclesWizard").createWizard(), page -> {
					set(page, "path", out.getAbsolutePath());
				});
		String exported = new String(Files.readAllBytes(out.toPath()), Charset.forName("Cp1252"));
		assertTrue(exported, exported.contains("11-1") && exported.contains("ELW 1") && exported.contains("TLF 3000"));
	}

	@Test
	public void statusPageSavesUnitsAndTheirStatus() throws Exception {
		send(status("40-1", "4"));
		okOnPage("de.jaldavo.monitor.view.status.preferences.StatusPreferencePage", page -> assertTrue("toolbar and tree show",
				find(page.getControl(), ToolBar.class, t -> true).getSize().x > 0 && find(page.getControl(), Tree.class, t -> true).getSize().y > 0));
		assertTrue(settings("statusSettings.txt").contains("HLF 20"));
		assertTrue(settings("status.txt").contains("\"40-1\":\"4\""));
	}

	@Test
	public void lstToKfzPageHidesStatusF() throws Exception {
		send(status("40-1", "3"));
		okOnPage("de.jaldavo.monitor.view.status.preferences.StatusPreferencePageLstToKFZ", page -> find(page.getControl(), Button.class,
				b -> de.jaldavo.monitor.view.status.Messages.StatusPreferencePageLstToKFZ_HideStatusF.equals(b.getText())).setSelection(true));
		try {
			assertTrue(controller.isHideStatusF());
			send(status("40-1", "F"));
			assertEquals(EStatus.STATUS_3, hlf.getStatus());
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.status.F.hide", false);
		}
	}

	@Test
	public void descriptionPageSavesTheTextsWhichTheStartupLoadsAgain() throws Exception {
		okOnPage("de.jaldavo.monitor.view.status.preferences.StatusDescriptionPreferencePage", page -> {
			for (TableItem item : find(page.getControl(), Table.class, t -> true).getItems())
				if ("3".equals(item.getText(0)))
					item.setText(1, "Anfahrt Einsatzort");
		});
		assertTrue(settings("statusDescription.txt").contains("Anfahrt Einsatzort"));
		EStatus.setDescriptionMapping(new java.util.HashMap<>());

		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
			if ("de.jaldavo.monitor.view.status.startup.StatusStartup".equals(e.getAttribute("class")))
				((IStartup) e.createExecutableExtension("class")).earlyStartup();
		assertEquals("Anfahrt Einsatzort", EStatus.getStatusDescription(EStatus.STATUS_3));
	}

	@Test
	public void statusCPageRebuildsTheStatusCViewToShowOnlyAlarmedUnits() throws Exception {
		StatusCView c = ui(() -> (StatusCView) page().showView(StatusCView.ID));
		Thread.sleep(1500); // a new view builds itself a second after it opened
		try {
			okOnPage("de.jaldavo.monitor.view.status.preferences.StatusCPreferencePage", page -> find(page.getControl(), Button.class,
					b -> de.jaldavo.monitor.view.status.Messages.StatusCPreferencePage_OnlyAlarm.equals(b.getText())).setSelection(true));
			waitFor(() -> ui(() -> (Boolean) field(c, "showOnlyVehiclesFromAlarm")));
		} finally {
			store().setToDefault("de.jaldavo.monitor.view.status.c.onlyAlarm");
		}
	}

	@Test
	public void prioDesignPageHidesThePriorityWithDesignNone() throws Exception {
		try {
			okOnPage("de.jaldavo.monitor.view.status.preferences.PrioDesignPreferencePage", page -> {
				Combo design = find(page.getControl(), Combo.class, c -> true);
				design.select(2);
				design.notifyListeners(SWT.Selection, null);
			});
			assertFalse(StatusEntry.SHOW_PRIO);
		} finally {
			store().setToDefault("de.jaldavo.monitor.view.status.prio.design");
			StatusEntry.SHOW_PRIO = true;
		}
	}

	private static IPreferenceStore store() {
		return Activator.getDefault().getPreferenceStore();
	}

	@Test
	public void servletReturnsTheUnitsAndSetsAStatus() throws Exception {
		HttpURLConnection con = (HttpURLConnection) api("/status").openConnection();
		try (InputStream in = con.getInputStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(json, json.contains("\"HLF 20\"") && json.contains("\"colors\""));
		}
		assertEquals(200, post("/status", "{\"address\":\"23-1\",\"status\":\"STATUS_4\"}"));
		assertEquals(EStatus.STATUS_4, tlf.getStatus());
		assertEquals(401, post("/status", "{\"address\":\"23-1\",\"status\":\"STATUS_2\"}", null));
		assertEquals(EStatus.STATUS_4, tlf.getStatus());
	}

	private static String settings(String name) throws Exception {
		File f = Activator.getDefault().getStateLocation().append(name).toFile();
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("Cp1252"));
	}

	@SuppressWarnings("unchecked")
	private static Map<StatusUnit, StatusEntry> entries(Object view) throws Exception {
		return (Map<StatusUnit, StatusEntry>) field(view, "mapOfEntries");
	}

	/** A status message as the alarm server sends it (see AMDauerTest.createFMS). */
	static AlarmData status(String address, String status) {
		Hashtable<String, String> p = new Hashtable<>();
		p.put("address", address);
		if (status != null)
			p.put("status", status);
		p.put("alarmType", "STATUS");
		return new AlarmData(p, new Date());
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	static void send(AlarmData ad) throws Exception {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.jaldavo.monitor.core.alarmDataReceiver")) {
			if ("de.jaldavo.monitor.view.status.AlarmDataReceiver".equals(e.getAttribute("class"))) {
				((AlarmDataReceiver) e.createExecutableExtension("class")).receiveAlarm(ad);
				return;
			}
		}
		fail("status receiver not registered");
	}


	static void invoke(Object o, String method, String arg) throws Exception {
		java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(o, arg);
	}

	static void executeCommand(String id) {
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		});
	}
}
