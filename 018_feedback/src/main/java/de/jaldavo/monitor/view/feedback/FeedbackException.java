package de.jaldavo.monitor.view.feedback;

/**
 * Generic exception for errors inside the feedback plugin.
 *
 */
public class FeedbackException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Standard constructor 
	 */
	public FeedbackException(String arg0) {
		super(arg0);
	}

	/**
	 * Standard constructor
	 */
	public FeedbackException(Throwable arg0) {
		super(arg0);
	}

	/**
	 * Standard constructor
	 */
	public FeedbackException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
