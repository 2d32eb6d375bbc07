/*
 * Estimates the vertical space a person group needs and how many columns of at most heightMax it
 * must be split into. The setters fill in shared state (header height, hiding unavailable persons,
 * showing functions), which every calculation reads at the time it is called.
 */
package de.jaldavo.monitor.view.feedback.view.persons.helper;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonPainter;

public class AdditionalColumnsCalculator {
	
	private boolean hideNotAvailable, displayFunctions;
	private int headerHeight;
	
	
	public void setHideNotAvailable(boolean hideNotAvailable) {
		this.hideNotAvailable = hideNotAvailable;
	}
	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}
	public void setDisplayFunctions(boolean displayFunctions) {
		this.displayFunctions = displayFunctions;
	}


	public int calculateNbrOfComposites(FeedbackPersonGroup group, int heightMax, boolean showGroupname, int heightPerElement) {
		
		// A zero limit is treated as no limit, which gives one column and avoids dividing by zero.
		if(heightMax==0) {
			return 1;
		}
		
		int heightGroup = calculateRequiredHeight(group, showGroupname, heightPerElement);
		
		if(heightGroup<heightMax) {
			return 1;
		} else {
			double tmp = heightMax;
			// The double avoids integer division: for example, 250 needed with 100 max gives
			// ceil(2.5) = 3 columns.
			int nbrOfComposites = (int) Math.ceil(heightGroup/tmp);
			return nbrOfComposites;
		}
	}
	
	private int calculateRequiredHeight(FeedbackPersonGroup group, boolean showGroupname, int heightPerElement) {
		int height = 0;
		if(showGroupname) {
			height+=headerHeight/2;
		}
		for(FeedbackPerson person : group.getPersons()) {
			if(hideNotAvailable) {
				if(person.getAvailability() == EAvailability.AVAILABLE) {
					height += calculateHeightForElement(person, heightPerElement);
				}
			} else {
				height += calculateHeightForElement(person, heightPerElement);
			}
		}
		
		
		return height;
	}
	
	public int calculateHeightForElement(FeedbackPerson person, int heightPerElement) {
		if(person.getType() == EPersonType.HEADER) {
			return headerHeight / 2;
		} else {
			int height = 0;
			if (person.hasFunctions() && displayFunctions) {
				height = heightPerElement + FeedbackPersonPainter.offset * 2;
			} else {
				// Without functions shown, an element is about two thirds as tall: round(30 / 1.5)
				// = 20, plus offset twice.
				height = Math.round(heightPerElement / 1.5f) + FeedbackPersonPainter.offset * 2;
			}
			return height;
		}
	}
	
	public boolean isGroupToLarge(FeedbackPersonGroup group, int heightMax, boolean showGroupname, int heightPerElement) {
		int heightGroup = calculateRequiredHeight(group, showGroupname, heightPerElement);
		// A group exactly heightMax tall is not too large, which matches the single column
		// calculateNbrOfComposites returns for it.
		if(heightGroup>heightMax) {
			return true;
		}
		return false;
	}

	
	
}
