package de.jaldavo.monitor.view.feedback;

import com.google.gson.reflect.TypeToken;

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

/**
 * Fetches the availability list over HTTP and passes it to the FeedbackController. Every exit path
 * sets AvailabilityUpdateTimerTask.isRunning back to false.
 */
public class UpdateAvailabilityJob extends Job {

	private ILog logger = Activator.getDefault().getLog();

	public UpdateAvailabilityJob() {
		super("UpdateAvailabilityJob"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_UpdateAvailability)); //$NON-NLS-1$
		monitor.beginTask(Messages.UpdateAvailabilityJob_UpdateAvailability, IProgressMonitor.UNKNOWN);
		
		
		String apiKey = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api"); //$NON-NLS-1$
		// With no API key configured, no request is made. The job is cancelled and the flag is
		// still reset.
		if(apiKey == null || apiKey.equals("")) {
			AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
			return Status.CANCEL_STATUS;
		}

		try {
			// The base URL can be overridden with a system property. The API key is sent as a
			// query parameter.
			URL url = new URL(NLS.bind("{0}/fe2/availability?availabilityOnly=true&apiKeyReadOnly={1}", System.getProperty("de.jaldavo.monitor.feedback.availability", "https://availability.example"), apiKey)); //$NON-NLS-1$
			logger.log(new Status(Status.INFO, "de.jaldavo.monitor.view.feedback",  //$NON-NLS-1$
						NLS.bind(Messages.FeedbackController_URL,
							url.toString()
				)));	
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET"); //$NON-NLS-1$
			conn.connect();
			
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")); //$NON-NLS-1$
				StringBuffer buf = new StringBuffer();
				while(true) {
					String line = reader.readLine();
					if(line == null)
						break;
					// Lines are joined without separators. This is harmless for JSON, where line
					// breaks are only whitespace.
					buf.append(line);
				}
				reader.close();
						
			
				List<Map<String, Object>> availability = null;
				Type collectionType = new TypeToken<List<Map<String, Object>>>(){}.getType();
				// The body must be a JSON array of objects. Gson reads untyped numbers inside them
				// as Double.
				availability = Helper.gson.fromJson(buf.toString(), collectionType);
							
				// The model is updated before the controller's own refresh is called.
				FeedbackController.getInstance().getModel().updateAvailability(availability);
				FeedbackController.getInstance().updateAvailability();
				logger.log(new Status(Status.OK, "de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_AvailabilityUpdated)); //$NON-NLS-1$
				
			} else {
				// Any status other than 200 clears the flag and cancels the job. Only 404 and 405
				// get their own messages, and other codes are logged with their number.
				AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
				switch (responseCode) {
				case HttpURLConnection.HTTP_NOT_FOUND:
					logger.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_ApiKeyNotFound)); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				case HttpURLConnection.HTTP_BAD_METHOD:
					logger.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_WrongRequest)); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				default:
					logger.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback",  //$NON-NLS-1$
							NLS.bind(Messages.UpdateAvailabilityJob_UnknownError,
									responseCode
							)));
					return Status.CANCEL_STATUS;
				}
			}
			
		} catch (Exception e) {
			AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
			logger.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", Messages.UpdateAvailabilityJob_ErrorUpdating, e )); //$NON-NLS-1$
			return Status.CANCEL_STATUS;
		}
		
		AvailabilityUpdateTimerTask.isRunning.getAndSet(false);
		return Status.OK_STATUS;
	}

}
