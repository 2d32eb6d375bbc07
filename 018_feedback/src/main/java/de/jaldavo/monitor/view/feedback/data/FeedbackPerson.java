/*
 * Holds one person's state for the feedback view: name, functions, feedback answer, availability,
 * arrival time, image settings and an optional id with shared secret. The one-argument setters for
 * feedback and availability are ignored once a manual change has been recorded by a two-argument
 * setter. resetFeedbackAndAvailability clears that flag so automatic updates apply again. Persons
 * sort by feedback, with NO first, YES last and all other values between.
 */
package de.jaldavo.monitor.view.feedback.data;

import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSource;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPerson implements Comparable<FeedbackPerson>{

	private String						name;
	private String						code						= ""; //$NON-NLS-1$
	private String						free;
	private String						imagePath;
	private List<String>				lstOfFunctions				= new ArrayList<String>();
	private List<String>				excludedFunctions			= new ArrayList<String>();
	private boolean						isMale						= true;
	private boolean						isUseOwnImage;
	/**
	 * One flag guards both feedback and availability: a manual change to either blocks automatic
	 * updates to both.
	 */
	private boolean						isManuallyChanged;
	private boolean						isShowFreeText;
	private EFeedback					feedback					= EFeedback.NONE;
	private EPersonType					type						= EPersonType.PERSON;
	private EFeedbackSource				source;
	private EAvailability				availability				= EAvailability.UNKNOWN;
	/**
	 * Arrival time in epoch milliseconds, since it is compared with System.currentTimeMillis; 0
	 * yields 0 incoming minutes.
	 */
	private long						eta							= 0;
	private long						id;
	private String						sharedSecret;

	public FeedbackPerson() {
	}

	public FeedbackPerson(String name, boolean isMale) {
		this.name = name;
		this.isMale = isMale;
	}

	public String getName() {
		return name;
	}

	/**
	 * The field can be null after setAvailability(null) or deserialization, so the default is
	 * filled in and kept.
	 */
	public EAvailability getAvailability() {
		if(availability == null)
			availability = EAvailability.UNKNOWN;
		
		return availability;
	}

	public void setAvailability(EAvailability availability) {
		if(!isManuallyChanged)
			this.availability = availability;
	}
	
	/**
	 * Passing false here clears the manual flag, which re-enables the one-argument setters for
	 * both values.
	 */
	public void setAvailability(EAvailability availability, boolean isManuallyChanged) {
		this.availability = availability;
		this.isManuallyChanged = isManuallyChanged;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFeedback(EFeedback feedback) {
		if(!isManuallyChanged)
			this.feedback = feedback;
	}
	
	public void setFeedback(EFeedback feedback, boolean isManuallyChanged) {
		this.feedback = feedback;
		this.isManuallyChanged = isManuallyChanged;
	}
	
	public void setSource(EFeedbackSource source) {
		this.source = source;
	}

	public boolean isMale() {
		return isMale;
	}

	public long getETA() {
		return eta;
	}

	public void setETA(long newETA) {
		eta = newETA;
	}

	/**
	 * Whole minutes left, truncated: an eta 150000 ms ahead gives 2; an eta now or in the past
	 * gives 0.
	 */
	public int getIncomingMinutes() {
		long diff = eta - System.currentTimeMillis();
		if(diff <= 0)
			return 0;

		return (int) (diff / 60000);
	}

	/**
	 * Replaces a null list on demand, so callers never get null; the returned list is the live
	 * field, not a copy.
	 */
	public List<String> getFunctions() {
		if(lstOfFunctions == null)
			lstOfFunctions = new ArrayList<String>();
		return lstOfFunctions;
	}

	public void setFunctions(List<String> functions) {
		this.lstOfFunctions = functions;
	}

	public boolean isManuallyChanged() {
		return isManuallyChanged;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public EFeedback getFeedback() {
		return feedback;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isUseOwnImage() {
		return isUseOwnImage;
	}

	public void setType(EPersonType type) {
		this.type = type;
	}

	public EPersonType getType() {
		if (type == null) {
			return EPersonType.PERSON;
		}

		return type;
	}

	public EFeedbackSource getSource() {
		return source;
	}

	public void setUseOwnImage(boolean isUseOwnImage) {
		this.isUseOwnImage = isUseOwnImage;
	}

	@Override
	public String toString() {
		return "FeedbackPerson [name=" + name + ", feedback=" + feedback + ", availability=" + availability + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public int compareTo(FeedbackPerson o) {
		// Subtracting ranks is safe from overflow because they are 0 to 2; NO against YES gives 0
		// - 2 = -2, so NO sorts first.
		return feedbackRank(this.feedback) - feedbackRank(o.getFeedback());
	}

	private static int feedbackRank(EFeedback f) {
		if (f == EFeedback.NO)
			return 0;
		if (f == EFeedback.YES)
			return 2;
		// NONE, null and any other value rank in the middle.
		return 1;
	}
	
	/**
	 * True only when both a non-zero id and a non-null shared secret are present.
	 */
	public boolean isFE2() {
		if(id != 0 && sharedSecret != null)
			return true;
		else
			return false;
	}

	public long getId() {
		return id;
	}
	
	public boolean hasId() {
		if(id != 0)
			return true;
		else
			return false;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

	public boolean isShowFreeText() {
		return isShowFreeText;
	}

	public synchronized void setShowFreeText(boolean isFreeText) {
		this.isShowFreeText = isFreeText;
	}

	public boolean hasFunctions() {
		if(getFunctions().size() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Writes the fields directly, bypassing the manual-change check, and clears the flag.
	 */
	public void resetFeedbackAndAvailability() {
		feedback = EFeedback.NONE;
		availability = EAvailability.UNKNOWN;
		isManuallyChanged = false;
	}

	public List<String> getExcludedFunctions() {
		return excludedFunctions;
	}
	
	public boolean isFunctionExcluded(String func) {
		return excludedFunctions.contains(func);
	}

	public void setExcludedFunctions(List<String> excludedFunctions) {
		this.excludedFunctions = excludedFunctions;
	}

	/**
	 * Clears the existing list in place, so a list given to setFunctions is emptied too; "a;;b;"
	 * yields [a, b] because split drops trailing empties and the loop skips the inner one.
	 */
	public void setFunctionsFromString(String functionsAsString) {
		lstOfFunctions.clear();
		String[] functions = functionsAsString.split(";"); //$NON-NLS-1$
		
		for(String f : functions) {
			if(f.isEmpty()) continue;
			lstOfFunctions.add(f);
		}
	}
}
