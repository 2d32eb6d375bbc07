/*
 * Serves the alarm overview data as JSON over HTTP GET. Each request is logged at info level with
 * the caller's remote host. The singleton controller's current data is then serialised with the
 * shared Gson instance and written as one line.
 */
package de.jaldavo.monitor.view.api;

import de.jaldavo.monitor.view.overview.AlarmOverviewController;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.api.Messages;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class OverviewServlet extends HttpServlet {

	/** Serialisation Version */
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		resp.setContentType("application/json");
		Activator.getDefault().getLog()
				.log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusServlet_DataLoaded, req.getRemoteHost())));
		String json = Helper.gson.toJson(AlarmOverviewController.getInstance()
				.getData());
		resp.getWriter().println(json);
		// Closing the writer ends the response body after the single JSON line.
		resp.getWriter().close();
	}
}
