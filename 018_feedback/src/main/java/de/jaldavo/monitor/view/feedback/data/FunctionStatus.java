/*
 * Counts, for one function, how many people are available or not and how many answered yes or no,
 * and carries the colours used to show them. The formatted strings drop the second number when the
 * matching FeedbackController flag is set. Identity rests on the function name alone; copy
 * duplicates every field, while reset zeroes only the counters.
 */
package de.jaldavo.monitor.view.feedback.data;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionStatusType;

import java.io.Serializable;

public class FunctionStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private String function = ""; //$NON-NLS-1$
	private int available;
	private int notAvailable;
	private int feedbackYes;
	private int feedbackNo;
	
	private String color = "#415D80"; //$NON-NLS-1$
	private String foregroundYes;
	private String foregroundNo;
	private String foregroundFont;

	private EFunctionStatusType functionType = EFunctionStatusType.FUNCTION;

	public FunctionStatus(String function) {
		this.function = function;
	}

	/**
	 * Entries made this way have an empty name, so getFunction shows "-" and all such entries are
	 * equal to one another.
	 */
	public FunctionStatus(EFunctionStatusType functionType) {
		this.function = ""; //$NON-NLS-1$
		this.functionType = functionType;
	}

	@Override
	public String toString() {
		return "FunctionEntry [function=" + function + ", available=" + available + ", feedbackYes=" + feedbackYes //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ ", color=" + color + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only the function name counts, so two entries for the same function with different counters
	 * are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((function == null) ? 0 : function.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		FunctionStatus other = (FunctionStatus) obj;
		if (function == null) {
			if (other.function != null)
				return false;
		} else if (!function.equals(other.function))
			return false;

		return true;
	}

	public EFunctionStatusType getFunctionType() {
		return functionType;
	}

	public void setFunctionType(EFunctionStatusType functionType) {
		this.functionType = functionType;
	}

	/**
	 * Null or empty names display as "-", which getFunction returns, while equals and hashCode
	 * still use the stored value.
	 */
	public String getFunction() {
		if (function != null && !function.isEmpty()) {
			return function;
		} else {
			return "-"; //$NON-NLS-1$
		}
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getFeedbackYes() {
		return feedbackYes;
	}

	public int getFeedbackNo() {
		return feedbackNo;
	}

	public int getNotAvailable() {
		return notAvailable;
	}

	public void setNotAvailable(int notAvailable) {
		this.notAvailable = notAvailable;
	}

	public void setFeedbackNo(int feedbackNo) {
		this.feedbackNo = feedbackNo;
	}

	public void setFeedbackYes(int feedbackYes) {
		this.feedbackYes = feedbackYes;
	}

	/**
	 * A null colour, for example after setColor(null), falls back to this value, which is then
	 * stored.
	 */
	public String getColor() {
		if (color == null)
			color = "#FF0000"; //$NON-NLS-1$

		return color;
	}
	
	public String getForegroundFont() {
		if (foregroundFont == null)
			foregroundFont = "#FFFFFF"; //$NON-NLS-1$

		return foregroundFont;
	}
	
	public void setForegroundFont(String foreground) {
		this.foregroundFont = foreground;
	}
	
	public String getForegroundYes() {
		return foregroundYes;
	}

	public void setForegroundYes(String foregroundYes) {
		this.foregroundYes = foregroundYes;
	}

	public String getForegroundNo() {
		return foregroundNo;
	}

	public void setForegroundNo(String foregroundNo) {
		this.foregroundNo = foregroundNo;
	}
	
	/**
	 * Both yes and no foregrounds must be set; one alone counts as no foreground.
	 */
	public boolean hasForeground() {
		if(foregroundNo != null && foregroundYes != null)
			return true;
		else
			return false;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Fields are assigned directly, so getter defaults such as the fallback colour are not
	 * applied; the copy shares the String references.
	 */
	public FunctionStatus copy() {
		FunctionStatus u = new FunctionStatus(function);
		u.available = available;
		u.color = color;
		u.feedbackYes = feedbackYes;
		u.feedbackNo = feedbackNo;
		u.notAvailable = notAvailable;
		u.foregroundYes = foregroundYes;
		u.foregroundNo = foregroundNo;
		u.foregroundFont = foregroundFont;
		u.functionType = functionType;

		return u;
	}

	/**
	 * With 3 yes and 1 no this gives "3/1", or "3" when HIDE_FEEDBACK_NO is set.
	 */
	public String getFormattedFeedbackString() {
		if (FeedbackController.HIDE_FEEDBACK_NO)
			return String.format("%d", feedbackYes); //$NON-NLS-1$

		return String.format("%d/%d", feedbackYes, feedbackNo); //$NON-NLS-1$
	}

	/**
	 * With 5 available and 2 not available this gives "5/2", or "5" when HIDE_NO_AVAILABILITY is
	 * set.
	 */
	public String getFormattedAvailableString() {
		if (FeedbackController.HIDE_NO_AVAILABILITY)
			return String.format("%d", available); //$NON-NLS-1$

		return String.format("%d/%d", available, notAvailable); //$NON-NLS-1$
	}

	/**
	 * Name, colours and type are kept, so an entry can be reused for a fresh count.
	 */
	public void reset() {
		available = 0;
		feedbackNo = 0;
		feedbackYes = 0;
		notAvailable = 0;
	}
}
