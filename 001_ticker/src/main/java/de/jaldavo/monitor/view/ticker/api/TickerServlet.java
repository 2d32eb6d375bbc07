/*
 * Exposes the ticker's standard text as a small JSON HTTP endpoint. GET answers with an object
 * holding the current text under the key "default". POST first checks the Authorization header,
 * then parses the body as a JSON object and, if it has "default", applies that text through the
 * shared TickerController (publishing by default), logs the change and saves the text.
 */
package de.jaldavo.monitor.view.ticker.api;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.view.ticker.Activator;
import de.jaldavo.monitor.view.ticker.controller.TickerController;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class TickerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Gson needs this captured generic type to deserialize the body into a Map with String keys
	 * instead of a raw type.
	 */
	private static final Type collectionType = new TypeToken<Map<String, Object>>() {
	}.getType();

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("application/json");
		Activator.getDefault().getLog()
		.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", NLS.bind(Messages.TickerServlet_GetTicker, req.getRemoteHost())));		

		Map<String, String> m = new HashMap<>();
		m.put("default", TickerController.getInstance().getStandardText());

		String json = Helper.gson.toJson(m);
		resp.getWriter().println(json);
		resp.getWriter().close();

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A rejected request gets 401 with a Basic challenge and its body is never read.
		if (!AlarmContributor.IS_PASSWORD(req.getHeader("Authorization"))) {
			Activator.getDefault().getLog()
					.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.ticker", NLS.bind(Messages.TickerServlet_InvalidPassword, req.getRemoteHost())));
			resp.setHeader("WWW-Authenticate", "Basic");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		BufferedReader reader = req.getReader();
		StringBuffer buf = new StringBuffer();
		String s;

		// readLine drops line breaks, so a multi-line body is joined into one string with no
		// separators.
		while ((s = reader.readLine()) != null) {
			buf.append(s);
		}
		reader.close();

		String json = buf.toString();

		Map<String, Object> m = Helper.gson.fromJson(json, collectionType);

		// Bodies without "default" change nothing and get an empty response.
		if (m.containsKey("default")) {
			String text = (String) m.get("default");
			TickerController.getInstance().setStandardText(text,
					m.containsKey("publish") ? (Boolean) m.get("publish") : true);
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", NLS.bind(Messages.TickerServlet_PostTicker, req.getRemoteHost())));
			TickerController.getInstance().saveStandardText(text);
		}

	}
}
