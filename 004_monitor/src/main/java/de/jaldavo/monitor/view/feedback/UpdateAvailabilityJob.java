/*
 * Runs as a background Eclipse job that fetches availability data for the configured API key with
 * an HTTP GET and parses the JSON body into a list of maps with Gson. It stores that list in the
 * FeedbackController's model, then tells the controller to refresh. On each of its returns, run
 * clears the shared AvailabilityUpdateTimerTask.isRunning flag. Results and failures go to the
 * plugin log as status entries.
 */
package de.jaldavo.monitor.view.feedback;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.utils.Constants;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class UpdateAvailabilityJob extends Job{

	/**
	 * The log is taken from the plugin activator when the job object is created.
	 */
	private ILog logger = Activator.getDefault().getLog();

	public UpdateAvailabilityJob() {
		super("UpdateAvailabilityJob"); //$NON-NLS-1$
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		logger.log(new Status(Status.INFO,"de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_UpdateAvailability));

		monitor.beginTask(Messages.UpdateAvailabilityJob_UpdateAvailability, IProgressMonitor.UNKNOWN);


		String apiKey = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api");
		// A missing or empty key ends the job before any network request, with the flag cleared
		// and a cancel status.
		if(apiKey == null || apiKey.equals("")) {
			AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
			return Status.CANCEL_STATUS;
		}

		try {
			// The base address comes from the backend constant, and the key is sent as a query
			// parameter.
			URL url = new URL(NLS.bind("{0}/fe2/availability?availabilityOnly=true&apiKeyReadOnly={1}", Constants.GET_BACKEND(),apiKey)); //$NON-NLS-1$
			// The API key is masked so it does not end up in the log
			logger.log(new Status(Status.INFO,"de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_URL, url.toString().replace(apiKey, "***"))));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET"); //$NON-NLS-1$
			conn.connect();
			int responseCode = conn.getResponseCode();

			// Only 200 leads to reading the body; every other code falls through to the error
			// logging below.
			if(responseCode == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8")); //$NON-NLS-1$
				StringBuffer buf = new StringBuffer();
				// Lines are joined without separators, which leaves JSON intact because line
				// breaks there are only whitespace.
				while(true) {
					String s = rd.readLine();
					if(s == null) {
						break;
					} else {
						buf.append(s);
					}
				}
				rd.close();

				List<Map<String, Object>> d = null;
				Type collectionType = new TypeToken<List<Map<String, Object>>>(){}.getType();
				// Gson reads JSON numbers in these untyped maps as Double values; an empty body
				// yields null.
				d = Helper.gson.fromJson(buf.toString(), collectionType);

				// The model is updated first, so the controller's refresh that follows reads the
				// new data.
				FeedbackController.getInstance().getModel().updateAvailability(d);
				FeedbackController.getInstance().updateAvailability();

				logger.log(new Status(Status.OK,"de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_AvailabilityUpdated));

				AvailabilityUpdateTimerTask.isRunning.getAndSet(false);

				return Status.OK_STATUS;
			}

			// The flag is cleared before the code is logged, so a failed request does not leave it
			// set.
			AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
			switch(responseCode) {
			// 404 maps to the key-not-found message and 405 to the wrong-request message; any
			// other code, such as 500, is bound into the unknown-error text.
			case 404:
				logger.log(new Status(Status.ERROR,"de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_ApiKeyNotFound));
				break;
			case 405:
				logger.log(new Status(Status.ERROR,"de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_WrongRequest));
				break;
			default:
				logger.log(new Status(Status.ERROR,"de.jaldavo.monitor.view.feedback", NLS.bind(Messages.UpdateAvailabilityJob_UnknownError, responseCode)));
				break;
			}
			
			return Status.CANCEL_STATUS;
		}

		catch(Exception e) 
		{
			// This catches failures in connecting, reading and parsing, and also any exception
			// from the controller update; it logs the exception and cancels.
			AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
			logger.log(new Status(Status.ERROR,"de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_ErrorUpdating, e));

			return Status.CANCEL_STATUS;
		}

	}

}
