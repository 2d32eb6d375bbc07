package de.jaldavo.monitor.view.feedback.api;

import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

/**
 * Anfrage an das {@link FeedbackStatusServlet}: setzt die Rückmeldung einer Person
 * (JSON, z.B. <code>{"id":"4711","status":"YES"}</code>).
 */
public class StatusChangeRequest {

	private String id;
	private EFeedback status;

	public String getId() {
		return id;
	}

	public EFeedback getStatus() {
		return status;
	}
}
