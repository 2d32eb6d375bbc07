package de.jaldavo.monitor.tests.feedback;

import static org.junit.Assert.assertTrue;

import com.alamos.security.EncryptionController;
import com.google.gson.JsonObject;

import de.jaldavo.firemergency.security.SymmetricEncryptionResult;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.Controller;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/** Test helper: sends alarms to the monitor's port as AMDauerTest does, and calls the HTTP API and the FE2 stand-in. */
class FeedbackSupport {

	static final String STUB = System.getProperty("de.jaldavo.monitor.feedback.host", "http://127.0.0.1:18090");
	static final String API = "http://127.0.0.1:" + System.getProperty("org.osgi.service.http.port", "18080");

	/** Sends an alarm JSON, encrypted with the contributor password, to the alarm port. */
	static void sendAlarm(String json) throws Exception {
		AlarmContributor.SET_AND_SAVE_PASSWORD("test");
		SymmetricEncryptionResult r = EncryptionController.getInstance().encryptSymmetric("test", json, 65000);
		JsonObject o = new JsonObject();
		o.addProperty("publicKey", "Test");
		o.addProperty("iv", r.getIv());
		o.addProperty("salt", r.getSalt());
		o.addProperty("encryptedMessage", r.getEncryptedMessage());
		try (Socket socket = new Socket("127.0.0.1", Controller.getInstance().getPort()); OutputStream os = socket.getOutputStream()) {
			os.write(o.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Calls a URL; returns the status code and the body, separated by a blank. */
	static String http(String method, String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (url.startsWith(API))
			conn.setRequestProperty("Authorization", UI.authorization(AlarmContributor.GET_PASSWORD()));
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = conn.getResponseCode();
		try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The person with this code, added to the group if it is not there yet. */
	static FeedbackPerson person(String name, String code, String group) throws FeedbackException {
		FeedbackController c = FeedbackController.getInstance();
		try {
			return c.getPerson(code);
		} catch (FeedbackException e) {
			return c.addPerson(name, code, group, true);
		}
	}

	static IViewPart showView(String id) {
		IViewPart[] part = new IViewPart[1];
		Display.getDefault().syncExec(() -> {
			try {
				part[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return part[0];
	}

	static void await(String message, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(message, condition.getAsBoolean());
	}
}
