package de.jaldavo.monitor.alarmcontributor.mqtt;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.AlarmContributorIDs;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Connection to FE2 over MQTT: subscribes to the topic of the loaded connection ID on the chosen broker (legacy or
 * cluster; the system property of the same name gives its address) and passes what arrives to the AlarmContributor.
 */
public class MqttConnectionHandler implements MqttCallbackExtended {

	private static MqttConnectionHandler instance;
	private MqttClient client;
	private String topic;

	public static synchronized MqttConnectionHandler getInstance() {
		if (instance == null)
			instance = new MqttConnectionHandler();
		return instance;
	}

	public synchronized void connect() {
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		String id = pref.getString(AlarmContributorIDs.connectId);
		if (id.isEmpty()) {
			log(IStatus.WARNING, "Keine FE2-Verbindung geladen", null); //$NON-NLS-1$
			return;
		}
		String broker = System.getProperty(pref.getString(AlarmContributorIDs.MQTT_ID), "tcp://localhost:1883"); //$NON-NLS-1$
		try {
			client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setAutomaticReconnect(true);
			client.connect(options);
			client.subscribe(id, 1);
			topic = id;
			log(IStatus.INFO, NLS.bind("Mit FE2 verbunden: {0} ({1})", pref.getString(AlarmContributorIDs.connectName), broker), null); //$NON-NLS-1$
		} catch (MqttException e) {
			log(IStatus.ERROR, NLS.bind("Verbindung zu {0} fehlgeschlagen", broker), e); //$NON-NLS-1$
		}
	}

	public synchronized void disconnect(boolean force) {
		if (client == null)
			return;
		try {
			if (force)
				client.disconnectForcibly();
			else
				client.disconnect();
			client.close();
		} catch (MqttException e) {
			log(IStatus.WARNING, e.getLocalizedMessage(), e);
		}
		client = null;
	}

	public synchronized boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public void connectionLost(Throwable cause) {
		log(IStatus.WARNING, "Verbindung zu FE2 verloren", cause); //$NON-NLS-1$
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		AlarmContributor.handleMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		MqttClient c = client;
		String t = topic;
		if (!reconnect || c == null || t == null)
			return;
		try {
			c.subscribe(t, 1);
		} catch (MqttException e) {
			log(IStatus.ERROR, NLS.bind("Verbindung zu {0} fehlgeschlagen", serverURI), e); //$NON-NLS-1$
		}
	}

	private static void log(int severity, String message, Throwable e) {
		Activator.getDefault().getLog().log(new Status(severity, Activator.getPluginID(), message, e));
	}
}
