package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.Messages;
import de.jaldavo.monitor.alarmcontributor.mqtt.MqttConnectionHandler;
import de.jaldavo.monitor.tests.UI;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;

public class MqttConnectionTest {

	@After
	public void endAlarms() throws Exception {
		UI.endAlarms();
	}

	@Test
	public void alarmPublishedOnTheBrokerIsHandedOut() throws Exception {
		TestReceiver.register();
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		Process broker = null;
		try {
			if (!open())
				broker = new ProcessBuilder("mosquitto", "-p", "1883").redirectOutput(new File("/dev/null")).redirectErrorStream(true).start();
			for (int i = 0; i < 50 && !open(); i++)
				Thread.sleep(100);
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.setValue("de.jaldavo.monitor.contributor.connect.id", "wache-test");
			store.setValue("de.jaldavo.monitor.contributor.connect.name", "Wache Test");
			UI.okOnPage("de.jaldavo.monitor.alarmcontributor.preferences.connect", page -> { // the user's way: use the connection, choose the broker
				UI.find(page.getControl(), Button.class, b -> Messages.ConnectWorkbenchPreferencePage_Use.equals(b.getText())).setSelection(true);
				Combo server = UI.find(page.getControl(), Combo.class, c -> true);
				server.select(1);
				server.notifyListeners(SWT.Selection, null);
			});
			assertTrue("not connected to the broker", MqttConnectionHandler.getInstance().isConnected());

			MqttClient fe2 = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
			fe2.connect();
			fe2.publish("wache-test", TestReceiver.envelope("test", TestReceiver.alarm("ALARM", "MQTT-1")).getBytes(StandardCharsets.UTF_8), 1, false);
			fe2.disconnect();
			fe2.close();
			assertNotNull("alarm over MQTT not handed out", TestReceiver.await(a -> a.getParameter("keyword").equals("MQTT-1")));
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.contributor.connect.active");
			MqttConnectionHandler.getInstance().disconnect(true);
			if (broker != null)
				broker.destroy();
		}
	}

	private static boolean open() {
		try (Socket s = new Socket("127.0.0.1", 1883)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
