/*
 * Read-only holder for an alarm with a keyword, feedback id, timestamp and its PersonFeedback
 * entries, exposed through getters.
 */
package de.jaldavo.monitor.view.feedback.data.fe2;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAlarm {

	private Long id;

	private String keyword = "";
	private String feedbackId;
	private long timestamp;
	private List<PersonFeedback> lstOfFeedbacks = new ArrayList<PersonFeedback>();

	public String getKeyword() {
		return keyword;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the list object itself, so changes made by the caller also change this alarm.
	 */
	public List<PersonFeedback> getLstOfFeedbacks() {
		return lstOfFeedbacks;
	}

	public String getFeedbackId() {
		return feedbackId;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		// Leaves out id, timestamp and the feedback list.
		return "FeedbackAlarm [keyword=" + keyword + ", feedbackId=" + feedbackId + "]";
	}

}
