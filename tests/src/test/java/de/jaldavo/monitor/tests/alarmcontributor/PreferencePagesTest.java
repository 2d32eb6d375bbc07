package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.AlarmContributorPreferencePage1;
import de.jaldavo.monitor.alarmcontributor.ConnectWorkbenchPreferencePage;
import de.jaldavo.monitor.alarmcontributor.Controller;
import de.jaldavo.monitor.alarmcontributor.EncryptionWorkbenchPreferencePage;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;
import de.jaldavo.monitor.alarmcontributor.pref.FE2WorkbenchPreferencePage;
import de.jaldavo.monitor.misc.fullscreen.FullscreenPreferencePage;
import de.jaldavo.monitor.tests.UI;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class PreferencePagesTest {

	@After
	public void endAlarms() throws Exception {
		UI.endAlarms();
	}

	@Test
	public void pagesStoreTheirValues() throws Exception {
		TestReceiver.register();
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.email", "wache@example.de");
		LicenceController.getInstance().init();
		Display.getDefault().syncExec(() -> {
			Shell shell = new Shell(Display.getDefault());
			try {
				PreferencePage encryption = open(new EncryptionWorkbenchPreferencePage(), shell);
				UI.find(encryption.getControl(), Text.class, t -> true).setText("geheim");
				encryption.performOk();
				assertEquals("geheim", AlarmContributor.GET_PASSWORD());

				PreferencePage receiving = open(new AlarmContributorPreferencePage1(), shell);
				UI.find(receiving.getControl(), Text.class, t -> t.getText().equals("5556")).setText("5557");
				receiving.performOk();
				assertEquals(5557, Controller.getInstance().getPort());

				PreferencePage fe2 = open(new FE2WorkbenchPreferencePage(), shell);
				fe2.setVisible(true);
				Combo systems = UI.find(fe2.getControl(), Combo.class, c -> true);
				assertEquals("only the empty entry and the AM3 system", 2, systems.getItemCount());
				assertEquals("Monitor Wache", systems.getItem(1));
				systems.select(1);
				fe2.performOk();
				assertEquals("1", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id"));

				PreferencePage connect = open(new ConnectWorkbenchPreferencePage(), shell);
				Combo server = UI.find(connect.getControl(), Combo.class, c -> true);
				server.select(0);
				server.notifyListeners(SWT.Selection, null);
				connect.performOk();
				assertEquals("de.jaldavo.monitor.contributor.mqtt.legacy", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.contributor.mqtt"));

				PreferencePage fullscreen = open(new FullscreenPreferencePage(), shell);
				Button atStartup = UI.find(fullscreen.getControl(), Button.class,
						b -> de.jaldavo.monitor.misc.fullscreen.Messages.FullscreenPreferencePage_AtStartup.equals(b.getText()));
				atStartup.setSelection(true);
				atStartup.notifyListeners(SWT.Selection, null);
				fullscreen.performOk();
				assertTrue(de.jaldavo.monitor.misc.fullscreen.Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.misc.fullscreen.atStartup"));
			} finally {
				shell.dispose();
			}
		});
		try {
			TestReceiver.send(TestReceiver.envelope("geheim", TestReceiver.alarm("ALARM", "Port-5557")), 5557);
			assertNotNull("listener not moved to the new port", TestReceiver.await(a -> a.getParameter("keyword").equals("Port-5557")));
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("port", "5556");
			AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		}
	}

	private static PreferencePage open(PreferencePage page, Shell shell) {
		((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
		page.createControl(shell);
		return page;
	}
}
