/*
 * Sorts persons by availability, higher index first, and then by name.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.util.Comparator;

public class AvailabilityComperator implements Comparator<FeedbackPerson>{

	@Override
	public int compare(FeedbackPerson o1, FeedbackPerson o2) {
		// Equal availability falls back to natural string order of names; different values with
		// the same index compare as 0.
		if(o1.getAvailability() == o2.getAvailability()) {
			return o1.getName().compareTo(o2.getName());
		} else if(o1.getAvailability().index() > o2.getAvailability().index()){
			return -1;
		} else if(o1.getAvailability().index() < o2.getAvailability().index()){
			return 1;
		} else {
			return 0;
		}
	}

}
