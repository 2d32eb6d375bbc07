/*
 * Feedback kinds, each with a priority used to rank them; getFeedback turns a status string into a
 * kind, ignoring case.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EFeedback {

	HERE(3), YES(3), NO(3), FREE(3), TIME(3), ABSENT(2), READ(1), RECEIVED(0),NONE(-1);

	int prio;
	
	EFeedback(int prio) {
		this.prio=prio;
	}

	public int getPrio(){
		return prio;
	}

	/**
	 * Compares priorities only, so HERE, YES, NO, FREE and TIME all count as equal, and NONE ranks
	 * below every other kind.
	 */
	public boolean isHigherOrEqual(EFeedback feedback) {
		if (this.prio >= feedback.prio)
			return true;
		return false;
	}

	public static EFeedback getFeedback(String status){

		if(status == null)//returns FREE if no state present
			return FREE;

		if(status.equalsIgnoreCase("yes"))
			return YES;
		if(status.equalsIgnoreCase("time"))
			return YES;
		if(status.equalsIgnoreCase("no"))
			return NO;
		if(status.equalsIgnoreCase("here"))
			return HERE;
		if(status.equalsIgnoreCase("free"))
			return FREE;
		if(status.equalsIgnoreCase("absent"))
			return ABSENT;
		if(status.equalsIgnoreCase("read"))
			return READ;
		if(status.equalsIgnoreCase("received"))
			return RECEIVED;

		return FREE; //default for unknown status

	}

}
