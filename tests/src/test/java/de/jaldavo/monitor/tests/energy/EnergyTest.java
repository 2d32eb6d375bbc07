package de.jaldavo.monitor.tests.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.utils.energy.Activator;
import de.jaldavo.monitor.utils.energy.AllnetPreferencePage;
import de.jaldavo.monitor.utils.energy.EnergyPreferencePage;
import de.jaldavo.monitor.utils.energy.Messages;
import de.jaldavo.monitor.utils.energy.saver.ScreenSaverController;
import de.jaldavo.monitor.utils.energy.saver.ScreenSaverShell;

/** Energy saving: power socket, screen saver and monitor standby around alarms. */
public class EnergyTest {

	private static final String SOCKET = "127.0.0.1:18090";

	static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.utils.energy").receiveAlarm(ad);
	}

	static AlarmData alarm() {
		Hashtable<String, String> p = new Hashtable<>();
		p.put("alarmType", "ALARM");
		p.put("keyword", "THL");
		return new AlarmData(p, new Date());
	}

	/** Stores the given preferences as a user does: through the page, confirmed with OK. */
	static void performOk(PreferencePage page, String... keysAndValues) {
		Display.getDefault().syncExec(() -> {
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			for (int i = 0; i < keysAndValues.length; i += 2)
				store.setValue(keysAndValues[i], keysAndValues[i + 1]);
			Shell shell = new Shell(Display.getDefault());
			((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
			page.createControl(shell);
			page.performOk();
			shell.dispose();
		});
	}

	static int socketState() throws Exception {
		try (InputStream in = new URL("http://" + SOCKET + "/xml/jsonswitch.php?id=1").openStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return Integer.parseInt(json.replaceAll("(?s).*\"status\":(\\d+).*", "$1"));
		}
	}

	@Test
	public void socketIsSwitchedOnByAnAlarmAndOffAfterIt() throws Exception {
		performOk(new AllnetPreferencePage(), "de.jaldavo.monitor.utils.energy.allnet.ip", SOCKET,
				"de.jaldavo.monitor.utils.energy.allnet.user", "admin", "de.jaldavo.monitor.utils.energy.allnet.password", "geheim");
		try {
			send(alarm());
			assertEquals(1, socketState());
			send(null);
			assertEquals(0, socketState());
		} finally {
			performOk(new AllnetPreferencePage(), "de.jaldavo.monitor.utils.energy.allnet.ip", "");
		}
	}

	@Test
	public void alarmClosesTheIntegratedScreenSaverOnEveryMonitor() throws Exception {
		performOk(new EnergyPreferencePage(), "de.jaldavo.monitor.utils.energy.internal_screensaver", "true");
		try {
			// what the screen saver timer does at its time
			Method show = ScreenSaverController.class.getDeclaredMethod("showScreensaver", boolean.class);
			show.setAccessible(true);
			show.invoke(ScreenSaverController.getInstance(), true);
			int[] counts = new int[2];
			Runnable count = () -> {
				counts[0] = 0;
				for (Shell s : Display.getDefault().getShells())
					if (s instanceof ScreenSaverShell && s.isVisible())
						counts[0]++;
				counts[1] = Display.getDefault().getMonitors().length;
			};
			Display.getDefault().syncExec(count);
			assertEquals(counts[1], counts[0]);
			send(alarm());
			Display.getDefault().syncExec(count);
			assertEquals(0, counts[0]);
		} finally {
			send(null);
			performOk(new EnergyPreferencePage(), "de.jaldavo.monitor.utils.energy.internal_screensaver", "false");
		}
	}

	@Test
	public void alarmNudgesThePointerAgainstTheSystemScreenSaver() throws Exception {
		performOk(new EnergyPreferencePage(), "de.jaldavo.monitor.utils.energy.screensaver", "true");
		try {
			new Robot().mouseMove(200, 200);
			Point before = MouseInfo.getPointerInfo().getLocation();
			send(alarm());
			Point after = MouseInfo.getPointerInfo().getLocation();
			assertEquals(10, Math.abs(after.x - before.x));
			assertEquals(10, Math.abs(after.y - before.y));
		} finally {
			send(null);
			performOk(new EnergyPreferencePage(), "de.jaldavo.monitor.utils.energy.screensaver", "false");
		}
	}

	@Test
	public void shutdownMonitorFromTheToolsMenuReportsTheMissingNircmd() throws Exception {
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			Display.getDefault().syncExec(() -> {
				for (MenuItem top : UI.window().getShell().getMenuBar().getItems()) {
					Menu menu = top.getMenu();
					menu.notifyListeners(SWT.Show, null);
					for (MenuItem item : menu.getItems())
						if (item.getText().replace("&", "").equals("Monitor ausschalten"))
							item.notifyListeners(SWT.Selection, null);
					menu.notifyListeners(SWT.Hide, null);
				}
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.toString(), logged.stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR
				&& "de.jaldavo.monitor.utils.energy".equals(s.getPlugin()) && Messages.EnergyManagement_nircmdNotFound.equals(s.getMessage())));
	}
}
