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
	public void encryptionPageSetsThePasswordThatOpensTheAlarms() throws Exception {
		TestReceiver.register();
		try {
			onPage(new EncryptionWorkbenchPreferencePage(), page -> UI.find(page.getControl(), Text.class, t -> true).setText("geheim"));
			TestReceiver.send(TestReceiver.envelope("geheim", TestReceiver.alarm("ALARM", "Geheim-1")));
			assertNotNull("alarm with the new password not opened", TestReceiver.await(a -> a.getParameter("keyword").equals("Geheim-1")));
		} finally {
			AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		}
	}

	@Test
	public void receivingPageMovesTheListenerToTheNewPort() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		try {
			onPage(new AlarmContributorPreferencePage1(), page -> UI.find(page.getControl(), Text.class, t -> t.getText().equals("5556")).setText("5557"));
			assertEquals(5557, Controller.getInstance().getPort());
			TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "Port-5557")), 5557);
			assertNotNull("listener not moved to the new port", TestReceiver.await(a -> a.getParameter("keyword").equals("Port-5557")));
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("port", "5556");
		}
	}

	@Test
	public void fe2PageOffersTheSystemsOfTheLicenceAndStoresTheChoice() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.email", "wache@example.de");
		LicenceController.getInstance().init();
		onPage(new FE2WorkbenchPreferencePage(), page -> {
			page.setVisible(true);
			Combo systems = UI.find(page.getControl(), Combo.class, c -> true);
			assertEquals("only the empty entry and the AM3 system", 2, systems.getItemCount());
			assertEquals("Monitor Wache", systems.getItem(1));
			systems.select(1);
		});
		assertEquals("1", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id"));
	}

	@Test
	public void connectPageStoresTheChosenBroker() throws Exception {
		onPage(new ConnectWorkbenchPreferencePage(), page -> {
			Combo server = UI.find(page.getControl(), Combo.class, c -> true);
			server.select(0);
			server.notifyListeners(SWT.Selection, null);
		});
		assertEquals("de.jaldavo.monitor.contributor.mqtt.legacy", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.contributor.mqtt"));
	}

	@Test
	public void fullscreenPageStoresTheChoiceForTheStart() throws Exception {
		onPage(new FullscreenPreferencePage(), page -> {
			Button atStartup = UI.find(page.getControl(), Button.class,
					b -> de.jaldavo.monitor.misc.fullscreen.Messages.FullscreenPreferencePage_AtStartup.equals(b.getText()));
			atStartup.setSelection(true);
			atStartup.notifyListeners(SWT.Selection, null);
		});
		assertTrue(de.jaldavo.monitor.misc.fullscreen.Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.misc.fullscreen.atStartup"));
	}

	/** Creates the page as the preferences dialog does, lets the action fill it and presses OK. */
	private static void onPage(PreferencePage page, java.util.function.Consumer<PreferencePage> action) {
		Display.getDefault().syncExec(() -> {
			Shell shell = new Shell(Display.getDefault());
			try {
				((IWorkbenchPreferencePage) page).init(PlatformUI.getWorkbench());
				page.createControl(shell);
				action.accept(page);
				page.performOk();
			} finally {
				shell.dispose();
			}
		});
	}
}
