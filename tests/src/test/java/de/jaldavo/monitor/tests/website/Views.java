package de.jaldavo.monitor.tests.website;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

import de.jaldavo.monitor.tests.UI;

/** Helpers of the view tests: UI thread, waiting, view settings, the stand-in's files, alarms. */
public class Views {

	public static final String STUB = "http://127.0.0.1:18090";

	public static ViewPart show(String id, String secondaryId) throws Exception {
		return UI.sync(() -> (ViewPart) UI.window().getActivePage().showView(id, secondaryId, IWorkbenchPage.VIEW_ACTIVATE));
	}

	/** Writes the settings file that a view reads from its plug-in's state location. */
	public static void settings(String bundle, String file, Map<String, Object> values) throws Exception {
		DialogSettings s = new DialogSettings(bundle);
		values.forEach((k, v) -> s.put(k, String.valueOf(v)));
		s.save(Platform.getStateLocation(Platform.getBundle(bundle)).append(file).toOSString());
	}

	/** The text of the page that the browser shows ("" while it has none; UI thread). */
	public static String text(Browser browser) {
		try {
			Object text = browser.evaluate("return document.body ? document.body.innerText : '';");
			return text == null ? "" : text.toString();
		} catch (SWTException e) {
			return "";
		}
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
}
