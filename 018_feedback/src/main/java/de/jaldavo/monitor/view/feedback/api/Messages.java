/*
 * Holds the localized texts for the feedback servlet. The static block has NLS fill each public
 * static field from the bundle key of the same name.
 */
package de.jaldavo.monitor.view.feedback.api;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.api.messages"; //$NON-NLS-1$
	public static String FeedbackServlet_Changed;
	public static String FeedbackServlet_Error;
	public static String FeedbackServlet_Input;
	public static String FeedbackServlet_InvalidPw;
	/**
	 * Loaded and Changed are bound with one argument, the remote host.
	 */
	public static String FeedbackServlet_Loaded;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
