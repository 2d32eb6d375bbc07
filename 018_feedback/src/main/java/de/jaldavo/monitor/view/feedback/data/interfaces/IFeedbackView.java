package de.jaldavo.monitor.view.feedback.data.interfaces;

import de.jaldavo.monitor.view.feedback.data.FeedbackModel;

/**
 * Interface for feedback views.
 */
public interface IFeedbackView {
	
	/**
	 * Sets the title shown in the view's label.
	 * 
	 * @param value The String to set as Title
	 * @param bool display the Label or not
	 */
	public void setViewTitle(String value,boolean bool);
	
	/**
	 * Loads the view.
	 */
	public void load();
	
	/**
	 * Creates the Control and paints on the Screen
	 * 
	 * @param model The {@link FeedbackModel}
	 */
	public void createControl(FeedbackModel model);
	
	/**
	 * Updates the Model in the View.
	 *  
	 * @param model The {@link FeedbackModel}
	 * @param onlyData true to update only the data, false to update the complete view.
	 */
	public void update(FeedbackModel model,boolean onlyData);
	
}
