/*
 * Seven plain feedback states; unlike EFeedback, there is no TIME, NONE or priority.
 */
package de.jaldavo.monitor.view.feedback.data.fe2;

public enum EFeedbackState {
	RECEIVED,
	READ,
	YES,
	NO,
	ABSENT,
	FREE,
	HERE
}
