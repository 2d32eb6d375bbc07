package de.jaldavo.monitor.tests.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.jaldavo.monitor.application.Activator;
import de.jaldavo.monitor.application.PluginIDs;
import de.jaldavo.monitor.application.theme.ThemeController;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;

public class ApplicationTest {

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@Before
	@After
	public void resetThemeSettings() throws Exception {
		// a theme switch asked for during the tests would restart the program when the alarm ends
		UI.set(ThemeController.getInstance(), "switchIsRequested", false);
		UI.endAlarms();
		ThemeController.getInstance().handleAlarm(null);
		// the daily switches scheduled by the time-based test would restart the program at their minute
		for (String scheduler : new String[] { "sDawn", "sDusk" }) {
			Object s = UI.field(ThemeController.getInstance(), scheduler);
			if (s != null && (Boolean) s.getClass().getMethod("isStarted").invoke(s))
				s.getClass().getMethod("stop").invoke(s);
		}
		store.setToDefault(PluginIDs.THEME);
		store.setToDefault(PluginIDs.THEME_SWITCH);
		store.setToDefault(PluginIDs.THEME_DAWN);
		store.setToDefault(PluginIDs.THEME_DUSK);
	}

	@Test
	public void mainWindowHasTheMenusAndTheAlarmStatusBar() throws Exception {
		UI.sync(() -> {
			WorkbenchWindow window = (WorkbenchWindow) UI.window();
			IContributionManager bar = window.getMenuBarManager();
			assertItems((IContributionManager) bar.find(IWorkbenchActionConstants.M_FILE), "import", "export", "quit");
			assertItems((IContributionManager) bar.find("tools"), "preferences");
			assertItems((IContributionManager) bar.find("windows"), "openNewWindow", "savePerspective",
					"openPerspectiveDialog", "resetPerspective");
			assertNotNull("alarm status bar", window.getStatusLineManager().find("Alarmstatus"));
			assertTrue(window.getShell().getText().startsWith("Alarmmonitor - Feuerwehr Musterdorf"));
			return null;
		});
	}

	private static void assertItems(IContributionManager menu, String... ids) {
		assertNotNull(menu);
		for (String id : ids)
			assertNotNull(id, menu.find(id));
	}

	@Test
	public void nameOfTheFireDepartmentFromTheMiscPageIsTheTitleOfANewWindow() throws Exception {
		IWorkbenchWindow[] window = new IWorkbenchWindow[1];
		try {
			UI.okOnPage("de.jaldavo.monitor.application.misc", page -> UI.find(page.getControl(), Text.class, t -> true).setText("Feuerwehr Testdorf"));
			String title = UI.sync(() -> (window[0] = PlatformUI.getWorkbench().openWorkbenchWindow(null)).getShell().getText());
			assertTrue(title, title.startsWith("Alarmmonitor - Feuerwehr Testdorf"));
		} finally {
			store.setToDefault("de.jaldavo.monitor.name");
			UI.sync(() -> window[0] == null || window[0].close());
		}
	}

	@Test
	public void themePreferencePageStoresTheChosenTheme() throws Exception {
		UI.sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.window().getShell(),
					"de.jaldavo.monitor.application.theme", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			java.util.List<Combo> combos = UI.findAll(((org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage()).getControl(), Combo.class);
			combos.get(0).select(0); // no automatic switch
			combos.get(1).select(0); // bright
			UI.closeShellWhenOpen("Neustart");
			((org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage()).performOk();
			dialog.close();
			return null;
		});
		assertEquals(ETheme.BRIGHT.css, store.getString(PluginIDs.THEME));
	}

	@Test
	public void themePreferencePageRefusesAnHourPast23AndKeepsTheStoredTime() throws Exception {
		String dusk = store.getString(PluginIDs.THEME_DUSK);
		UI.closeShellWhenOpen("Neustart");
		UI.sync(() -> {
			PreferenceDialog dialog = UI.openPreferences("de.jaldavo.monitor.application.theme");
			org.eclipse.jface.preference.PreferencePage page = (org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage();
			UI.find(page.getControl(), Text.class, t -> t.getText().equals(dusk)).setText("25:00");
			assertFalse(page.performOk());
			dialog.close();
			return null;
		});
		assertEquals(dusk, store.getString(PluginIDs.THEME_DUSK));
	}

	@Test
	public void themePreferencePageOffersDayAndNightThemeForAutomaticSwitching() throws Exception {
		UI.sync(() -> {
			PreferenceDialog dialog = UI.openPreferences("de.jaldavo.monitor.application.theme");
			try {
				Object page = dialog.getSelectedPage();
				Combo switcher = (Combo) UI.field(page, "cmbSwitcher");
				switcher.select(2);
				switcher.notifyListeners(SWT.Selection, new Event());
				assertTrue(((Combo) UI.field(page, "cmbBrightTheme")).isEnabled());
				assertTrue(((Combo) UI.field(page, "cmbDarkTheme")).isEnabled());
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	@Test
	public void themeSwitcherCommandTogglesBetweenDayAndNightTheme() throws Exception {
		store.setValue(PluginIDs.THEME, store.getString(PluginIDs.THEME_TO_SWITCH_IF_DARK));
		UI.closeShellWhenOpen("Neustart");
		UI.sync(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("de.jaldavo.monitor.application.theme.switch", null));
		assertEquals(store.getString(PluginIDs.THEME_TO_SWITCH_IF_BRIGHT), store.getString(PluginIDs.THEME));
	}

	@Test
	public void timeBasedSwitchingPicksTheThemeOfTheTimeOfDay() throws Exception {
		store.setValue(PluginIDs.THEME_SWITCH, PluginIDs.THEME_SWITCH_MANUELL);
		store.setValue(PluginIDs.THEME_TO_SWITCH_IF_BRIGHT, ETheme.BRIGHT.css);
		store.setValue(PluginIDs.THEME_TO_SWITCH_IF_DARK, ETheme.DARK.css);
		ETheme before = ThemeManager.THEME;
		try {
			store.setValue(PluginIDs.THEME_DAWN, "00:00");
			store.setValue(PluginIDs.THEME_DUSK, "23:59");
			ThemeController.getInstance().initThemeSwitching();
			assertEquals(ETheme.BRIGHT, ThemeManager.THEME);
			store.setValue(PluginIDs.THEME_DAWN, "23:59");
			store.setValue(PluginIDs.THEME_DUSK, "00:00");
			ThemeController.getInstance().initThemeSwitching();
			assertEquals(ETheme.DARK, ThemeManager.THEME);
		} finally {
			store.setToDefault(PluginIDs.THEME_SWITCH);
			ThemeController.getInstance().initThemeSwitching();
			ThemeManager.THEME = before;
		}
	}

	@Test
	public void themeSwitchWaitsWhileAnAlarmIsShown() throws Exception {
		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("alarmType", "ALARM");
		UI.receiver("de.jaldavo.monitor.application").receiveAlarm(new AlarmData(parameters, new Date()));
		assertFalse(ThemeController.getInstance().isSwitchingAllowed());
	}

	@Test
	public void startScriptStartsJavaAgainWhileTheProgramAsksForARestart() throws Exception {
		// a java of the test's own on the PATH: the first start ends with 23 (IApplication.EXIT_RESTART), the second with 5
		File dir = Files.createTempDirectory("restart").toFile();
		File java = new File(dir, "java");
		Files.writeString(java.toPath(), "#!/bin/sh\necho \"$@\" >> " + dir + "/starts\n[ $(wc -l < " + dir
				+ "/starts) -gt 1 ] && exit 5\nexit 23\n");
		java.setExecutable(true);
		File script = new File("monitor.sh").getAbsoluteFile(); // the program runs in its folder (README, Start)
		ProcessBuilder start = new ProcessBuilder(script.getPath(), "-jar", "plugins/x.jar");
		start.environment().put("PATH", dir + ":" + System.getenv("PATH"));
		try {
			assertEquals(5, start.start().waitFor());
			assertEquals(Arrays.asList("-jar plugins/x.jar", "-jar plugins/x.jar"), Files.readAllLines(new File(dir, "starts").toPath()));
		} finally {
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
