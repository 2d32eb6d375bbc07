/*
 * Decides how many side-by-side columns a person group needs so that no column exceeds a maximum
 * pixel height. Each person's height comes from calculateHeightForElement, and a shown group name
 * adds half the header height. When hideNotAvailable is set, persons who are not AVAILABLE are
 * skipped in every sum and count. The setters fill the fields that these calculations read, and
 * those fields start as false and 0.
 */
package de.jaldavo.monitor.view.feedback.view.persons.helper;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonPainter;

public class AdditionalColumnsCalculator {
	
	private boolean hideNotAvailable;
	private boolean displayFunctions;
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
	
	/**
	 * For example, with persons 40 high, a 20 header, a shown name and heightMax 100, one column
	 * holds 10+40+40=90, so 2 persons fit; 5 displayed persons give ceil(2.5)=3.
	 */
	public int calculateNbrOfComposites(FeedbackPersonGroup group, int heightMax, boolean showGroupname, int heightPerElement) {
		
		// A heightMax of 0 is treated as no limit, which means a single column.
		if(heightMax == 0) {
			return 1;
		}
		
		int heightGroupWithoutGroupName = calculateRequiredHeight(group,false,heightPerElement);
		int heightGroupWithSingleGroupName = showGroupname ? heightGroupWithoutGroupName + headerHeight/2 : heightGroupWithoutGroupName;
		// The comparison is strict, so a group exactly as tall as heightMax takes the multi-column
		// path.
		if(heightGroupWithSingleGroupName < heightMax) {
			return 1;
		}
		
		int singleColumnHeight = 0;
		int nbrOfElementsPerColumn = 0;
		// Filling stops at the first person who does not fit. The header is added at i==0 even if
		// that first person is hidden.
		for(int i = 0; i < group.getPersons().size();i++) {
			if(i == 0) {
				if(showGroupname) {
					singleColumnHeight += headerHeight/2;
				}
			}
			FeedbackPerson person = group.getPersons().get(i);
			if(hideNotAvailable && person.getAvailability() != EAvailability.AVAILABLE) {
				continue;
			}
			int heightOfPerson = calculateHeightForElement(person, heightPerElement);
			if(singleColumnHeight + heightOfPerson > heightMax) {
				break;
			}
			singleColumnHeight += heightOfPerson;
			nbrOfElementsPerColumn++;
		}
		
		
		// Math.max avoids dividing by zero when not even one person fits; then each displayed
		// person gets a column.
		double nbrOfColumns = (double)(countDisplayedPersons(group))/(double)(Math.max(1, nbrOfElementsPerColumn));
		return (int) Math.ceil(nbrOfColumns);
		
	}
	
	/**
	 * calculateNbrOfComposites passes false here and adds the header itself.
	 */
	private int calculateRequiredHeight(FeedbackPersonGroup group, boolean showGroupname, int heightPerElement) {
		int height = 0;
		if(showGroupname) {
			height += headerHeight/2;
		}
		for(FeedbackPerson person : group.getPersons()) {
			if(hideNotAvailable && person.getAvailability() != EAvailability.AVAILABLE) {
				continue;
			}
			height += calculateHeightForElement(person, heightPerElement);
		}
		return height;
	}
	
	private int countDisplayedPersons(FeedbackPersonGroup group) {
		int count = 0;
		for(FeedbackPerson person : group.getPersons()) {
			if(!(hideNotAvailable && person.getAvailability() != EAvailability.AVAILABLE)) {
				count++;
			}
		}
		return count;
	}
	
	public int calculateHeightForElement(FeedbackPerson person, int heightPerElement) {
		int height = 0;
		if(displayFunctions) {
			height = heightPerElement + FeedbackPersonPainter.offset;
		} else {
			// Without functions the row is scaled down by 1.3 and rounded, so 26 becomes 20, and
			// the painter offset is then added.
			height = Math.round((float)heightPerElement/1.3f) + FeedbackPersonPainter.offset;
		}
		return height;
	}
	
	
	/**
	 * This has no special case for zero: heightMax 0 reports any group with positive height as too
	 * large. A height equal to heightMax is not too large.
	 */
	public boolean isGroupToLarge(FeedbackPersonGroup group, int heightMax, boolean showGroupname, int heightPerElement) {
		int heightGroup = calculateRequiredHeight(group, showGroupname, heightPerElement);	
		if(heightGroup > heightMax) {
			return true;
		}
		return false;
	}
}
