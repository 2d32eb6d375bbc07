/*
 * Accepts a password-checked POST that changes the feedback status of one entry. The JSON body is
 * parsed into a StatusChangeRequest, and its id and status go to the FeedbackController singleton
 * together with a flag read from the plugin preference store. Success answers 200, while a
 * FeedbackException is logged and answered 400.
 */
package de.jaldavo.monitor.view.feedback.api;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FeedbackStatusServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Built once for the class; since StatusChangeRequest is not generic, this type equals
	 * StatusChangeRequest.class.
	 */
	private static final Type collectionType = new TypeToken<StatusChangeRequest>(){}.getType();

	public FeedbackStatusServlet() {
		super();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Same Authorization check as FeedbackServlet; a failure sends a Basic challenge with 401
		// and stops.
		if (!AlarmContributor.IS_PASSWORD(req.getHeader("Authorization"))) {
			Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackServlet_InvalidPw));
			resp.setHeader("WWW-Authenticate", "Basic");
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		BufferedReader reader = req.getReader();
		String json = null;

		StringBuffer buf = new StringBuffer();
		String str = null;
		while((str = reader.readLine()) != null)
			buf.append(str);
		reader.close();
			
		json = buf.toString();
		
		// The raw body is logged before parsing, so a request that fails later still leaves its
		// input in the log.
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackServlet_Input, json)));

		StatusChangeRequest tmp = Helper.gson.fromJson(json, collectionType);
		
		try {
			// The preference is read on each request, so a change to it applies to the next call
			// without a restart.
			boolean transfertToGAE = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.manual");
			FeedbackController.getInstance().setFeedbackFromExternal(tmp.getId(), tmp.getStatus(), transfertToGAE);
			resp.setStatus(HttpServletResponse.SC_OK);
		} catch (FeedbackException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackServlet_Error, e));
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

}
