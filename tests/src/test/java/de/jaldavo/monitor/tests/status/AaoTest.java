package de.jaldavo.monitor.tests.status;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.importFile;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static de.jaldavo.monitor.tests.UI.set;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.status.StatusTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.wizards.aao.AAOWizard;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The alarm-response order (AAO): the vehicles of an alarm's keyword, the AAO wizard and page, and the CSV
 * export and import.
 */
public class AaoTest {

	private static final boolean[] ALL_DAYS = { true, true, true, true, true, true, true };
	private final StatusController status = StatusController.getInstance();
	private final AaoController aao = AaoController.getInstance();
	private StatusUnit hlf;
	private StatusUnit tlf;

	@Before
	public void addUnits() throws Exception {
		hlf = status.addUnit("40-1", "HLF 20", "Wache", true);
		tlf = status.addUnit("23-1", "TLF 3000", "Wache", true);
		aao.getAAOKeywords().clear();
	}

	@After
	public void endAlarm() throws Exception {
		send(null);
		ui(() -> null); // the views' pending updates first
		aao.getAAOKeywords().clear();
		aao.save();
		AAOKeyword.HAS_DEFAULT = false;
		for (StatusGroup g : status.getListOfStatusGroups().toArray(new StatusGroup[0]))
			status.removeGroup(g);
	}

	@Test
	public void keywordOfTheAlarmPutsTheUnitsOfItsAaoIntoEinsatzWithTheirPriority() throws Exception {
		AAOKeyword brand = new AAOKeyword(ALL_DAYS, "Brand");
		brand.addUnit(hlf, 1);
		brand.addUnit(tlf, 2);
		aao.getAAOKeywords().add(brand);

		send(alarm("keyword", "B3 Brand Wohnhaus"));
		assertEquals(Arrays.asList("Brand"), aao.getCurrentAAO().getKeywords());
		assertEquals(EPriority.PRIORITY_1, hlf.getPriority());
		assertEquals(EPriority.PRIORITY_2, tlf.getPriority());
		assertTrue(hlf.isEinsatz() && tlf.isEinsatz());
	}

	@Test
	public void aaoWhoseConditionFailsIsSkippedForTheDefaultAao() throws Exception {
		AAOKeyword brand = new AAOKeyword(ALL_DAYS, "Brand");
		brand.setAdditionalCondition("Augsburg");
		brand.addUnit(hlf, 1);
		aao.getAAOKeywords().add(brand);
		AAOKeyword standard = new AAOKeyword(ALL_DAYS, "Default");
		standard.addUnit(tlf, 1);
		aao.getAAOKeywords().add(standard);

		send(alarm("keyword", "Brand", "city", "München"));
		assertEquals(standard.getKeywords(), aao.getCurrentAAO().getKeywords());
		assertEquals(EPriority.PRIORITY_1, tlf.getPriority());
		assertEquals(EPriority.NONE, hlf.getPriority());
	}

	@Test
	public void withoutAaoTheVehiclesNamedInTheAlarmAreAlerted() throws Exception {
		AlarmData ad = alarm("keyword", "THL");
		ad.setVehicles(Arrays.asList(new AlarmVehicle("23-1", "TLF 3000")));
		send(ad);
		assertNotNull(aao.getCurrentAAO());
		assertEquals(EPriority.PRIORITY_5, tlf.getPriority());
		assertEquals(EPriority.NONE, hlf.getPriority());

		send(null);
		send(alarm("keyword", "THL"));
		assertNull(aao.getCurrentAAO());
	}

	@Test
	public void vehiclesNamedInTheAlarmAreMatchedByTheChosenField() throws Exception {
		AlarmData ad = alarm("keyword", "THL");
		ad.setVehicles(Arrays.asList(new AlarmVehicle("00-0", "TLF 3000")));
		try {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.status.prio.additional.mode", "NAME");
			aao.reload();
			send(ad);
			assertEquals(EPriority.PRIORITY_5, tlf.getPriority());
			send(null);

			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.status.prio.additional.mode", "ADDRESS");
			aao.reload();
			send(ad);
			assertEquals("matched by name although the code was chosen", EPriority.NONE, tlf.getPriority());
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.view.status.prio.additional.mode");
			aao.reload();
		}
	}

	@Test
	public void unitWithoutCodeIsNotFoundInEveryAlarmField() throws Exception {
		StatusUnit noCode = status.addUnit("", "Z 9", "Wache", true);
		try {
			Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.view.status.prio.additional", "keyword");
			aao.reload();
			send(alarm("keyword", "THL 40-1"));
			assertEquals(EPriority.PRIORITY_1, hlf.getPriority());
			assertEquals(EPriority.NONE, noCode.getPriority());
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.view.status.prio.additional");
			aao.reload();
		}
	}

	@Test
	public void aaoWizardAddsAKeywordWhichThePageSaves() throws Exception {
		ui(() -> {
			AAOWizard wizard = new AAOWizard();
			WizardDialog dlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dlg.setBlockOnOpen(false);
			dlg.open();
			find(wizard.getPages()[0].getControl().getParent(), Text.class, t -> (t.getStyle() & SWT.MULTI) != 0)
					.setText("Hochwasser\nPegel");
			assertTrue(wizard.performFinish());
			dlg.close();

			PreferenceDialog prefs = openPreferences("de.jaldavo.monitor.view.status.preferences.PrioPreferencePage");
			assertTrue(((PreferencePage) prefs.getSelectedPage()).performOk());
			prefs.close();
			return null;
		});
		AAOKeyword k = aao.getAAOKeywords().get(0);
		assertEquals(Arrays.asList("Hochwasser", "Pegel"), k.getKeywords());
		assertTrue(k.getUnits()[5].contains(hlf));
		File f = Activator.getDefault().getStateLocation().append("AAOSettings.txt").toFile();
		assertTrue(new String(Files.readAllBytes(f.toPath()), Charset.forName("Cp1252")).contains("Hochwasser"));
	}

	@Test
	public void exportedAaoComesBackThroughTheImportWizard() throws Exception {
		AAOKeyword brand = new AAOKeyword(new boolean[] { true, true, true, true, true, false, false }, "Brand", "Feuer");
		brand.setValidTime("06:00", "18:00");
		brand.setAdditionalCondition("Augsburg");
		brand.setORinsteadOfAND(true);
		brand.addUnit(hlf, 2);
		brand.addUnit(tlf, 4);
		aao.getAAOKeywords().add(brand);

		File csv = File.createTempFile("aao", ".csv");
		runWizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.status.export.ExportAaoWizard").createWizard(),
				page -> set(page, "path", csv.getAbsolutePath()));
		String written = new String(Files.readAllBytes(csv.toPath()), Charset.forName("Cp1252"));
		assertTrue(written, written.contains("Brand,Feuer;40-1;2;ja;ja;ja;ja;ja;nein;nein;06:00;18:00;Augsburg;true"));

		aao.getAAOKeywords().clear();
		File saved = Activator.getDefault().getStateLocation().append("AAOSettings.txt").toFile();
		saved.delete();
		runWizard(PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.status.wizards.priority.ImportWizardPriority").createWizard(),
				page -> importFile(page, csv));
		assertEquals(Arrays.asList(brand), aao.getAAOKeywords());
		AAOKeyword back = aao.getAAOKeywords().get(0);
		assertTrue(back.getUnits()[1].contains(hlf) && back.getUnits()[3].contains(tlf));
		assertTrue("the AAO is saved on Finish", Files.readString(saved.toPath(), Charset.forName("Cp1252")).contains("Feuer"));
	}

	@Test
	public void importedLineWithoutTimesKeepsItsDays() throws Exception {
		File csv = File.createTempFile("aao", ".csv");
		Files.write(csv.toPath(), "Brand;40-1;1;ja;ja;ja;ja;ja;nein;nein\r\n".getBytes(Charset.forName("Cp1252")));
		runWizard(PlatformUI.getWorkbench().getImportWizardRegistry()
				.findWizard("de.jaldavo.monitor.view.status.wizards.priority.ImportWizardPriority").createWizard(),
				page -> importFile(page, csv));
		boolean[] days = aao.getAAOKeywords().get(0).getValidDays();
		assertTrue(days[0] && days[4]);
		assertFalse("Saturday and Sunday", days[5] || days[6]);
	}
}
