package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.AlarmContributorPreferencePage1;
import de.jaldavo.monitor.alarmcontributor.Controller;
import de.jaldavo.monitor.alarmcontributor.EncryptionWorkbenchPreferencePage;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;
import de.jaldavo.monitor.alarmcontributor.pref.FE2WorkbenchPreferencePage;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class PreferencePagesTest {

	@Test
	public void pagesStorePasswordPortAndSurveilledSystem() throws Exception {
		TestReceiver.register();
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.email", "wache@example.de");
		LicenceController.getInstance().init();
		Display.getDefault().syncExec(() -> {
			Shell shell = new Shell(Display.getDefault());
			try {
				PreferencePage encryption = open(new EncryptionWorkbenchPreferencePage(), shell);
				TestReceiver.find(encryption.getControl(), Text.class, t -> true).setText("geheim");
				encryption.performOk();
				assertEquals("geheim", AlarmContributor.GET_PASSWORD());

				PreferencePage receiving = open(new AlarmContributorPreferencePage1(), shell);
				TestReceiver.find(receiving.getControl(), Text.class, t -> t.getText().equals("5556")).setText("5557");
				receiving.performOk();
				assertEquals(5557, Controller.getInstance().getPort());

				PreferencePage fe2 = open(new FE2WorkbenchPreferencePage(), shell);
				fe2.setVisible(true);
				Combo systems = TestReceiver.find(fe2.getControl(), Combo.class, c -> true);
				assertEquals("only the empty entry and the AM3 system", 2, systems.getItemCount());
				assertEquals("Monitor Wache", systems.getItem(1));
				systems.select(1);
				systems.notifyListeners(org.eclipse.swt.SWT.Selection, null);
				fe2.performOk();
				assertEquals("1", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id"));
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
