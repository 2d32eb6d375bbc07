/*
 * Serves status data over HTTP. GET returns the status groups from the shared StatusController
 * singleton together with the color map from StatusColorHelper as one JSON object. POST checks the
 * Authorization header, then reads a JSON body with an address and a status and passes that change
 * to the same controller. Both methods write log entries through the bundle's Activator.
 */
package de.jaldavo.monitor.view.status.api;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EStatusDirection;
import de.jaldavo.monitor.view.status.helper.StatusColorHelper;
import de.jaldavo.monitor.view.utils.EStatus;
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

@SuppressWarnings("restriction")
@Deprecated
public class StatusServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	private StatusColorHelper colorHelper;
	
	/**
	 * Gson needs the reflected generic type to parse a body into a map of string keys to arbitrary
	 * values, and the anonymous TypeToken subclass keeps that type from being erased.
	 */
	private static final Type collectionType = new TypeToken<Map<String, Object>>() {}.getType();
	
	/**
	 * Creates a new web servlet for the WS based API.
	 */
	public StatusServlet() {
		colorHelper = new StatusColorHelper();
	}
	
	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("application/json");
		Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusServlet_DataLoaded, req.getRemoteHost())));

		// The response has the shape {"data": ..., "colors": ...}, so clients read the groups and
		// their colors from a single object.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("data", StatusController.getInstance().getListOfStatusGroups());
		m.put("colors", colorHelper.getMapOfColors());
		String json = Helper.gson.toJson(m);
		resp.getWriter().println(json);
		resp.getWriter().close();
	}
	
	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// A rejected request ends here with 401 and a Basic challenge, before the body is read.
		if (!AlarmContributor.IS_PASSWORD(req.getHeader("Authorization"))) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING,"de.jaldavo.monitor.view.status", Messages.StatusServlet_InvalidPassword));
			resp.setHeader("WWW-Authenticate", "Basic");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		final BufferedReader reader = req.getReader();
		String s;
		StringBuffer buf = new StringBuffer();
		// readLine drops line breaks, so the joined text has none; JSON still parses because line
		// breaks are only whitespace between tokens.
		while ((s = reader.readLine()) != null) {
			buf.append(s);
		}
		reader.close();
		String json = buf.toString();
		Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusServlet_IncomingChange, json)));
		Map<String, Object> m = Helper.gson.fromJson(json, StatusServlet.collectionType);
		// A body missing either key is ignored with no error sent back.
		if (m.containsKey("status") && m.containsKey("address")) {
			try {
				// The status text must match an EStatus constant name exactly, and every change
				// from this servlet uses priority IGNORE and direction KFZ_ILS.
				StatusController.getInstance().setStatus((String)m.get("address"), EStatus.valueOf((String)m.get("status")), false, EPriority.IGNORE, EStatusDirection.KFZ_ILS);
			} catch (StatusException e) {
				// A failed change is only logged at INFO level, and the client still gets no error
				// status.
				Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.view.status",Messages.StatusServlet_ErrorChangingStatus, e));
			}
		}
	}

}
