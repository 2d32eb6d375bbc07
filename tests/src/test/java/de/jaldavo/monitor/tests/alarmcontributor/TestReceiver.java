package de.jaldavo.monitor.tests.alarmcontributor;

import com.alamos.security.EncryptionController;
import com.google.gson.JsonObject;

import de.jaldavo.firemergency.security.SymmetricEncryptionResult;
import de.jaldavo.monitor.alarmcontributor.Controller;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.perspectives.PerspectiveController;
import de.jaldavo.monitor.tests.UI;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/** Test helper: a receiver registered on the core's extension point at run time, and a sender like AMDauerTest's. */
public class TestReceiver extends AlarmDataReceiver {

	static final BlockingQueue<Optional<AlarmData>> ALARMS = new LinkedBlockingQueue<>();
	static final BlockingQueue<ConfigurationChange> CONFIGS = new LinkedBlockingQueue<>();
	private static boolean registered;

	/** Whether the alarm perspective was shown when this receiver got its last alarm. */
	static volatile boolean alarmPerspectiveShown;

	@Override
	public void startAlarmHandling() {
		try {
			alarmPerspectiveShown = (Boolean) UI.field(PerspectiveController.getInstance(), "isShowAlarm");
			if (ad != null && ad.isCancel())
				Thread.sleep(300); // a receiver that takes its time with the cancel
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ALARMS.add(Optional.ofNullable(ad));
	}

	@Override
	public void configurationChanged(ConfigurationChange configuration) {
		CONFIGS.add(configuration);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	static synchronized void register() {
		if (registered)
			return;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String xml = "<?xml version=\"1.0\"?><plugin><extension point=\"de.jaldavo.monitor.core.alarmDataReceiver\"><receiver class=\""
				+ TestReceiver.class.getName() + "\"/></extension></plugin>";
		Object token = ((org.eclipse.core.internal.registry.ExtensionRegistry) registry).getTemporaryUserToken();
		registered = registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(TestReceiver.class)), false, null, null, token);
	}

	/** Waits up to 30 s for an alarm handed out to the receivers that matches; null if none came. */
	static AlarmData await(Predicate<AlarmData> p) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		Optional<AlarmData> ad;
		while ((ad = ALARMS.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
			if (ad.isPresent() && p.test(ad.get()))
				return ad.get();
		return null;
	}

	static boolean awaitNull() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		Optional<AlarmData> ad;
		while ((ad = ALARMS.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
			if (!ad.isPresent())
				return true;
		return false;
	}

	static String alarm(String alarmType, String keyword) {
		JsonObject o = new JsonObject();
		o.addProperty("alarmType", alarmType);
		o.addProperty("keyword", keyword);
		o.addProperty("message", keyword);
		return o.toString();
	}

	/** The envelope AMDauerTest sends. */
	static String envelope(String password, String json) throws Exception {
		SymmetricEncryptionResult r = EncryptionController.getInstance().encryptSymmetric(password, json, 65000);
		JsonObject o = new JsonObject();
		o.addProperty("publicKey", "Test");
		o.addProperty("iv", r.getIv());
		o.addProperty("salt", r.getSalt());
		o.addProperty("encryptedMessage", r.getEncryptedMessage());
		return o.toString();
	}

	static void send(String message) throws Exception {
		send(message, Controller.getInstance().getPort());
	}

	static void send(String message, int port) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port); OutputStream os = socket.getOutputStream()) {
			os.write(message.getBytes(StandardCharsets.UTF_8));
		}
	}
}
