/*
 * When run, waits half a second and then rebuilds the given person view from the controller's
 * current model, so the view reset happens after a short delay.
 */
package de.jaldavo.monitor.view.feedback.view.persons.helper;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonView;

public class AsyncFeedbackPersonViewResetter implements Runnable {

	private FeedbackPersonView parent;

	public AsyncFeedbackPersonViewResetter(FeedbackPersonView parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// If the thread is interrupted during the wait, the rebuild is skipped entirely.
		try {
			Thread.sleep(500);
			parent.createControl(FeedbackController.getInstance().getModel());
		} catch (InterruptedException e) {
		}	
	}
}
