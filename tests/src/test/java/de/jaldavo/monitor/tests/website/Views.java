package de.jaldavo.monitor.tests.website;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;

/** Helpers of the view tests: UI thread, waiting, view settings, the stand-in's files, alarms. */
public class Views {

	public static final String STUB = "http://127.0.0.1:18090";

	public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (UI.sync(() -> condition.getAsBoolean())) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	public static ViewPart show(String id, String secondaryId) throws Exception {
		return UI.sync(() -> (ViewPart) UI.window().getActivePage().showView(id, secondaryId, IWorkbenchPage.VIEW_ACTIVATE));
	}

	/** Writes the settings file that a view reads from its plug-in's state location. */
	public static void settings(String bundle, String file, Map<String, Object> values) throws Exception {
		DialogSettings s = new DialogSettings(bundle);
		values.forEach((k, v) -> s.put(k, String.valueOf(v)));
		s.save(Platform.getStateLocation(Platform.getBundle(bundle)).append(file).toOSString());
	}

	/** Stores a file on the stand-in web server (stubs/server). */
	public static void put(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		if (c.getResponseCode() != 201) {
			throw new IllegalStateException("PUT " + url + ": " + c.getResponseCode());
		}
	}

	/** Every control below the given one that is of the given type (UI thread). */
	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				found.addAll(find(c, type));
			}
		}
		return found;
	}

	/** Hands an alarm to the receiver that the given plug-in registers on the core's extension point. */
	public static void alarm(String bundle, Map<String, String> params) throws Exception {
		UI.receiver(bundle).receiveAlarm(new AlarmData(new Hashtable<>(params), new Date()));
	}
}
