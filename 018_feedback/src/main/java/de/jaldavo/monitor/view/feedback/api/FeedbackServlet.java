/*
 * Exposes the feedback person groups over HTTP. GET returns the group list of the
 * FeedbackController singleton's current model as a JSON array. A password-checked POST takes such
 * an array, wraps it in a new FeedbackModel and hands it to that controller to store, save and
 * rebuild its control.
 */
package de.jaldavo.monitor.view.feedback.api;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FeedbackServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public FeedbackServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("application/json");
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackServlet_Loaded, req.getRemoteHost())));

		FeedbackModel model = FeedbackController.getInstance().getModel();

		// Only the group list is serialized, not the model object, so GET returns a JSON array of
		// the same shape that doPost reads back in.
		String json = Helper.gson.toJson(model.getListOfGroups());
		resp.getWriter().println(json);
		resp.getWriter().close();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Writes need a valid Authorization header; on failure a Basic challenge with 401 is sent
		// and nothing else runs.
		if (!AlarmContributor.IS_PASSWORD(req.getHeader("Authorization"))) {
			Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackServlet_InvalidPw));
			resp.setHeader("WWW-Authenticate", "Basic");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		BufferedReader reader = req.getReader();

		StringBuffer buf = new StringBuffer();
		String s = null;
		// readLine drops line breaks, so the lines are joined directly, which JSON tolerates.
		while((s = reader.readLine()) != null)
			buf.append(s);
			
		String json = buf.toString();
		// The anonymous TypeToken keeps the generic element type that List.class would lose, so
		// Gson builds FeedbackPersonGroup objects.
		Type collectionType = new TypeToken<List<FeedbackPersonGroup>>(){}.getType();
		List<FeedbackPersonGroup> tmp = Helper.gson.fromJson(json, collectionType);
		
		FeedbackModel model = new FeedbackModel(tmp);
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackServlet_Changed, req.getRemoteHost())));

		// save and createControl act on the model the controller holds, so setModel must come
		// first.
		FeedbackController con = FeedbackController.getInstance();
		con.setModel(model);
		con.save();
		con.createControl();
	}

}
