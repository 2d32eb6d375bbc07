package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.Controller;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;
import de.jaldavo.monitor.tests.UI;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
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
			UI.okOnPage("de.jaldavo.monitor.alarmcontributor.preferences.encryption", page -> UI.find(page.getControl(), Text.class, t -> true).setText("geheim"));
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
			UI.okOnPage("de.jaldavo.monitor.alarmcontributor.preferences", page -> UI.find(page.getControl(), Text.class, t -> t.getText().equals("5556")).setText("5557"));
			assertEquals(5557, Controller.getInstance().getPort());
			TestReceiver.send(TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "Port-5557")), 5557);
			assertNotNull("listener not moved to the new port", TestReceiver.await(a -> a.getParameter("keyword").equals("Port-5557")));
		} finally {
			Activator.getDefault().getPreferenceStore().setValue("port", "5556");
		}
	}

	@Test
	public void receivingPageKeepsTheTimespanWhenTheNewOneIsNoPositiveNumber() throws Exception {
		String timespan = Activator.getDefault().getPreferenceStore().getString("timespan");
		UI.sync(() -> {
			PreferenceDialog dlg = UI.openPreferences("de.jaldavo.monitor.alarmcontributor.preferences");
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			UI.find(page.getControl(), Text.class, t -> t.getText().equals(timespan)).setText("-3");
			assertFalse(page.performOk());
			dlg.close();
			return null;
		});
		assertEquals(timespan, Activator.getDefault().getPreferenceStore().getString("timespan"));
	}

	@Test
	public void fe2PageOffersTheSystemsOfTheLicenceAndStoresTheChoice() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.email", "wache@example.de");
		LicenceController.getInstance().init();
		UI.okOnPage("de.jaldavo.monitor.alarmcontributor.preferences.fe2", page -> {
			Combo systems = UI.find(page.getControl(), Combo.class, c -> true);
			assertEquals("only the empty entry and the AM3 system", 2, systems.getItemCount());
			assertEquals("Monitor Wache", systems.getItem(1));
			systems.select(1);
		});
		assertEquals("1", Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id"));
	}
}
