package de.jaldavo.monitor.view.feedback;

import com.google.gson.Gson;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible for sending the feedback
 * to the online portal.
 * <p>
 * The queue of the call is handled in this class.
 *
 */
public class FeedbackHelper {
	
	/**
	 * Singleton instance
	 */
	private static FeedbackHelper INSTANCE;
	
	/**
	 * @return Current helper
	 */
	public static FeedbackHelper getInstance(){
		if(INSTANCE==null){
			INSTANCE = new FeedbackHelper();
		}
		return INSTANCE;
	}
	
	/**
	 * Queue of feedbacks
	 */
	private final ConcurrentLinkedQueue<FeedbackPerson> queue = new ConcurrentLinkedQueue<FeedbackPerson>();
	
	/**
	 * GSON
	 */
	private final static Gson gson = new Gson();
	
	/**
	 * Saves the feedback. <br>
	 * The method returns immediately, the calls are run in a seperated thread with the queue.
	 * @param person Person to save
	 * @param state State to set
	 */
	public synchronized void addFeedback(FeedbackPerson person,EFeedback state){
		// Returns at once; every call starts its own thread.
		queue.add(person);
		Thread exec = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only sends if this entry is still queued; each thread takes out one matching
				// entry.
				if(queue.remove(person)){
					
					// The alarm id is read when the thread runs, not when the feedback was added;
					// null or empty means nothing is sent.
					String id = FeedbackController.getInstance().getModel().getCurrentAlarm();
					
					if(id == null || id.equals("")) return;
					
					Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS
							.bind(Messages.FeedbackHelper_SetManualFeedback, 2)));
					
					HttpURLConnection conn = null;
					String json = "";
					String gae = "";	
							
					// Only FE2 persons can be sent; any other person is logged as an error and
					// dropped.
					if(!person.isFE2()){
						Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", NLS
								.bind(Messages.FeedbackHelper_NoFE2,
										person.getName())));
						return;
					}
					
					// A system property can replace the portal base URL; the path is always
					// appended.
					gae = System.getProperty("de.jaldavo.monitor.feedback.portal", "https://feedback-portal.example") + "/fe2/feedback";
					NewFeedbackRequestFE2 req = new NewFeedbackRequestFE2();
					req.setState(state);					
					req.setId(person.getId());
					req.setSharedSecret(person.getSharedSecret());
					req.setFeedbackId(Long.parseLong(id));
					// The JSON keys are the field names of NewFeedbackRequestFE2, so renaming a
					// field changes the request; free is never set here, so Gson leaves it out.
					json = gson.toJson(req);
					
					try {
						URL url = new URL(gae);
						conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
						
						wr.write(json);						
						wr.flush();

						// getResponseCode() sends the request and waits for the reply, so it must
						// come after the body is written and flushed; the success log waits for
						// the server.
						Activator
								.getDefault()
								.getLog()
								.log(new Status(IStatus.OK, "de.jaldavo.monitor.view.feedback", NLS
										.bind(Messages.FeedbackHelper_FeedbackOk,
												person.getName(),conn.getResponseCode())));						
						wr.close();
						
					} catch (Exception e) {
						Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", NLS
								.bind(Messages.FeedbackHelper_FeedbackError,
										person.getName(),e.getLocalizedMessage()),e));
					}
				}
				
			}
		});
		exec.start();
	}
	
	
	/**
	 * Class to convert the feedback to json
	 *
	 */
	class NewFeedbackRequestFE2{
		
		/**
		 * ID
		 */
		private long id;
		
		/**
		 * Secret
		 */
		private String sharedSecret;
		
		/**
		 * Feedback Antwortnummer
		 */
		private long idFeedback;

		/**
		 * Current state
		 */
		private EFeedback state = null;
		
		/**
		 * User entered text (maybe null)
		 */
		private String free;
		
		/**
		 * @return ID
		 */
		public long getId() {
			return id;
		}

		/**
		 * @param id Set ID
		 */
		public void setId(long id) {
			this.id = id;
		}

		@Override
		public String toString() {
			// Leaves out sharedSecret.
			return "NewFeedbackRequest [id=" + id + ", idFeedback=" 
					+ idFeedback + ", state=" + state + ", free=" + free + "]";
		}

		/**
		 * @return Shared Secret
		 */
		public String getSharedSecret() {
			return sharedSecret;
		}

		/**
		 * @param sharedSecret Set Shared Secret
		 */
		public void setSharedSecret(String sharedSecret) {
			this.sharedSecret = sharedSecret;
		}

		/**
		 * @return Feedback ID
		 */
		public long getFeedbackId() {
			return idFeedback;
		}

		/**
		 * @param id Set feedback ID
		 */
		public void setFeedbackId(long id) {
			this.idFeedback = id;
		}

		/**
		 * @return Current state
		 */
		public EFeedback getState() {
			return state;
		}

		/**
		 * @param state Set current state
		 */
		public void setState(EFeedback state) {
			this.state = state;
		}
		
		/**
		 * @return Is request valid?
		 */
		public boolean isValidRequest(){
			// Zero ids, a null state or a null secret make the request invalid; free is optional.
			return id!=0 && idFeedback!= 0 && state !=null && sharedSecret != null;
		}

		/**
		 * @return The entered string by the user (maybe null)
		 */
		public String getFree() {
			return free;
		}

		/**
		 * @param free Free input by the user (maybe null)
		 */
		public void setFree(String free) {
			this.free = free;
		}		
	}
	
}
