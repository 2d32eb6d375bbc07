package de.jaldavo.monitor.view.feedback.data.interfaces;

import de.jaldavo.monitor.view.feedback.data.FeedbackModel;

public interface IAvailabilityView {
	
	/**
	 * Updates the view with the availability data of the given model.
	 * 
	 * @param availability The {@link FeedbackModel}
	 */
	public void updateAvailability(FeedbackModel availability);
}
