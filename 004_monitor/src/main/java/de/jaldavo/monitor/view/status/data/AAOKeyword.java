/*
 * Holds one keyword entry: its valid weekdays, time window, optional extra condition and six
 * priority lists of StatusUnit. Slots 0–4 hold priorities 1–5, which count as part of the entry.
 * Slot 5 (priority 6, also reached with prio -1) holds units kept outside the entry, and the
 * counting, text and membership methods skip it. addUnit, removeUnit and movePrioUp/Down edit
 * these lists in place, while deepCopy and mergeAAO copy or combine them between instances.
 * compareTo orders entries by their longest keyword, longest first.
 */
package de.jaldavo.monitor.view.status.data;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Status;

public class AAOKeyword implements Comparable<AAOKeyword> {
	/**
	 * Shared by all instances; setValidTime uses parse only to check that a string has hour:minute
	 * form.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	/**
	 * Static flag set when any instance is built with the keyword "Default"; a second such
	 * construction throws StatusException. Nothing in this class clears it.
	 */
	public static boolean HAS_DEFAULT = false;

	/**
	 * Seven flags starting at index 0; validDaysToString prints them as M,D,M,D,F,S,S.
	 */
	private boolean[] validDays = new boolean[7];
	private boolean isDefault = false;
	private String validTimeStart = "00:00";
	private String validTimeEnd = "24:00";
	private String condition = null;
	private List<String> keywords;
	private boolean isORinsteadOfAND = false;

	/**
	 * Index i holds priority i+1; the constructor creates every list, so none is null.
	 */
	private final List<StatusUnit>[] unitSequence = new ArrayList[6];

	/**
	 * Keywords are kept in the given order; a "Default" keyword marks this entry as the default
	 * and sets the static flag.
	 */
	public AAOKeyword(boolean[] validDays, String... keyword) throws StatusException {
		keywords = new ArrayList<>();
		this.validDays = validDays;
		for (String s : keyword) {
			keywords.add(s);
			if (s.equals("Default")) { //$NON-NLS-1$
				if (HAS_DEFAULT) {
					throw new StatusException(Messages.AAOKeyword_OnlyOneDefaultIsAllowed);
				}
				HAS_DEFAULT = true;
				isDefault = true;
			}
		}
		for (int i = 0; i < unitSequence.length; i++) {
			unitSequence[i] = new ArrayList<StatusUnit>();
		}
	}

	public void setKeywords(String... keyword) {
		keywords = new ArrayList<>();
		for (String s : keyword) {
			keywords.add(s);
		}
	}

	public boolean isORinsteadOfAND() {
		return isORinsteadOfAND;
	}

	public void setORinsteadOfAND(boolean isORinsteadOfAND) {
		this.isORinsteadOfAND = isORinsteadOfAND;
	}

	/**
	 * prio 1–6 goes to slot prio-1, and a unit already in that slot is ignored. prio -1 goes to
	 * slot 5 with no duplicate check, and 0 or other negatives are dropped. Values above 6 index
	 * past the array.
	 */
	public void addUnit(StatusUnit unit, int prio) {
		if (prio <= 0) {
			if (prio == -1) {
				unitSequence[5].add(unit);
			}
			return;
		}
		if (unitSequence[prio - 1].contains(unit)) {
			return;
		}
		unitSequence[prio - 1].add(unit);
	}

	/**
	 * Scans from priority 1 and removes only the first list that holds the unit.
	 */
	public boolean removeUnit(StatusUnit unit) {
		for (List<StatusUnit> list : unitSequence) {
			if (list.contains(unit)) {
				list.remove(unit);
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: a unit at index 2 of priority 3 swaps with index 1 and 3 is returned. At index 0 of
	 * priority 3 it is appended to priority 2 and 2 is returned. A unit in slot 6 always moves to
	 * priority 5, whatever its index. First in priority 1 returns 1, and a unit not found returns
	 * 0.
	 */
	public int movePrioUp(StatusUnit unit) throws StatusException {
		int newPrio = 6;
		for (int i = 0; i < unitSequence.length; i++) {
			List<StatusUnit> list = unitSequence[i];
			int prio = i + 1;
			if (list.contains(unit)) {
				int index = list.indexOf(unit);
				if (index == 0 && prio == 1) {
					return prio;
				} else if (index == 0 || prio == 6) {
					list.remove(unit);
					newPrio = prio - 1;
					this.addUnit(unit, newPrio);
					return newPrio;
				} else {
					StatusUnit before = list.get(index - 1);
					list.set(index, before);
					list.set(index - 1, unit);
					return prio;
				}
			}
		}
		return 0;
	}

	/**
	 * Mirror of movePrioUp: a unit that is last in its list is appended to the end of the next
	 * priority. Last in priority 6 returns 6, and a unit not found returns 0.
	 */
	public int movePrioDown(StatusUnit unit) throws StatusException {
		int newPrio = 6;
		for (int i = 0; i < unitSequence.length; i++) {
			List<StatusUnit> list = unitSequence[i];
			int prio = i + 1;
			if (list.contains(unit)) {
				int index = list.indexOf(unit);
				if (index == list.size() - 1 && prio == 6) {
					return prio;
				} else if (index == list.size() - 1) {
					list.remove(unit);
					newPrio = prio + 1;
					this.addUnit(unit, newPrio);
					return newPrio;
				} else {
					StatusUnit after = list.get(index + 1);
					list.set(index, after);
					list.set(index + 1, unit);
					return prio;
				}
			}
		}
		return 0;
	}

	public void setValidDays(boolean[] validDays) {
		this.validDays = validDays;
	}

	/**
	 * Each bound is checked on its own. An unparseable start is logged and set to "00:00", and an
	 * unparseable end is set to the AAOKeyword_6 message text. parse reads only from the start of
	 * the string, so trailing text after a valid time still passes.
	 */
	public void setValidTime(String startTime, String endTime) {
		try {
			formatter.parse(startTime);
			validTimeStart = startTime;
		} catch (ParseException e) {
			Activator.getDefault().getLog()
					.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", Messages.AAOKeyword_InvalidClockTime, e)); //$NON-NLS-1$
			validTimeStart = "00:00"; //$NON-NLS-1$
		}
		try {
			formatter.parse(endTime);
			validTimeEnd = endTime;
		} catch (ParseException e) {
			Activator.getDefault().getLog()
					.log(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", Messages.AAOKeyword_InvalidClockTime, e)); //$NON-NLS-1$
			validTimeEnd = Messages.AAOKeyword_6;
		}
	}

	public List<String> getKeywords() {
		return keywords;
	}

	/**
	 * Returns the internal array, so callers' edits change this entry directly.
	 */
	public List<StatusUnit>[] getUnits() {
		return unitSequence;
	}

	/**
	 * Concatenates priorities 1–5 in order; slot 6 is left out.
	 */
	public List<StatusUnit> getUnitsInAAO() {
		List<StatusUnit> units = new ArrayList<>();
		for (int i = 0; i < unitSequence.length - 1; i++) {
			List<StatusUnit> list = unitSequence[i];
			units.addAll(list);
		}
		return units;
	}

	public String getAdditionalCondition() {
		if (condition == null) {
			return ""; //$NON-NLS-1$
		}
		return condition;
	}

	/**
	 * Null and empty both count as no condition, so toString and deepCopy ignore an empty string.
	 */
	public boolean hasAdditionalCondition() {
		if (condition == null || condition.isEmpty()) {
			return false;
		}
		return true;
	}

	public void setAdditionalCondition(String condition) {
		this.condition = condition;
	}

	@Override
	public String toString() {
		// Example: keywords A and B with condition x give "[A, B][<x>]".
		if (hasAdditionalCondition()) {
			StringBuffer buf = new StringBuffer(Arrays.toString(keywords.toArray()));
			buf.append("[<" + condition + ">]"); //$NON-NLS-1$ //$NON-NLS-2$
			return buf.toString();
		} else {
			return Arrays.toString(keywords.toArray());
		}
	}

	public String validDaysToString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < validDays.length; i++) {
			switch (i) {
				case 0 :
					buf.append("["); //$NON-NLS-1$
					buf.append(validDays[i] ? "M" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 1 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "D" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 2 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "M" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 3 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "D" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 4 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "F" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 5 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "S" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
				case 6 :
					buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i] ? "S" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
					buf.append("]"); //$NON-NLS-1$
					break;
			}
		}
		return buf.toString();
	}

	/**
	 * Compares by identity, so only the list objects returned by getUnits match; an equal copy
	 * gives -1.
	 */
	public int getPrioForList(List list) {
		for (int i = 0; i < unitSequence.length; i++) {
			if (list == unitSequence[i]) {
				return i + 1;
			}
		}
		return -1;
	}

	public boolean[] getValidDays() {
		return validDays;
	}

	public String getValidTimeStart() {
		return validTimeStart;
	}

	public String getValidTimeEnd() {
		return validTimeEnd;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Used for sorting AAOs by keywords length. The AAO with the shortest keyword is seen as greater.
	 */
	@Override
	public int compareTo(AAOKeyword toCompare) {
		// Example: longest keywords of 5 and 3 characters give -1, so the 5-character entry sorts
		// first. Equal lengths give 0, whatever the text.
		String longest = ""; //$NON-NLS-1$
		for (String s : keywords) {
			if (s.length() > longest.length()) {
				longest = s;
			}
		}

		String toCompareLongest = ""; //$NON-NLS-1$
		for (String s : toCompare.getKeywords()) {
			if (s.length() > toCompareLongest.length()) {
				toCompareLongest = s;
			}
		}
		if (longest.length() > toCompareLongest.length()) {
			return -1;
		}
		if (longest.length() < toCompareLongest.length()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0 when there are no keywords.
	 */
	public int getLengthOfLongesKeyword() {
		String longest = ""; //$NON-NLS-1$
		for (String s : keywords) {
			if (s.length() > longest.length()) {
				longest = s;
			}
		}
		return longest.length();
	}

	/**
	 * With onlyUnits false, each non-empty priority 1–5 is prefixed by its message label. With
	 * true the labels are left out and each group ends with ". ". The final trim removes only
	 * surrounding whitespace, so a trailing comma stays.
	 */
	public String getSpeakableText(boolean onlyUnits) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < unitSequence.length - 1; i++) {
			List<StatusUnit> units = unitSequence[i];
			if (units.size() == 0) {
				continue;
			}
			if (!onlyUnits) {
				switch (i) {
					case 0 :
						buf.append(Messages.AAOKeyword_Prio1);
						break;
					case 1 :
						buf.append(Messages.AAOKeyword_Prio2);
						break;
					case 2 :
						buf.append(Messages.AAOKeyword_Prio3);
						break;
					case 3 :
						buf.append(Messages.AAOKeyword_Prio4);
						break;
					case 4 :
						buf.append(Messages.AAOKeyword_Prio5);
						break;
				}
			}
			for (StatusUnit unit : units) {
				buf.append(unit.getName());
				buf.append(", "); //$NON-NLS-1$
			}
			if (onlyUnits) {
				buf.append(". "); //$NON-NLS-1$
			}
		}
		return buf.toString().trim();
	}

	/**
	 * One unit name per line for priorities 1–5, without labels.
	 */
	public String getAsString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < unitSequence.length - 1; i++) {
			List<StatusUnit> units = unitSequence[i];
			if (units.size() == 0) {
				continue;
			}
			
			for (StatusUnit unit : units) {
				buf.append(unit.getName());
				buf.append("\n"); //$NON-NLS-1$
			}
		}
		return buf.toString().trim();
	}

	public int getNbrOfUnitsInAAO() {
		int tmp = 0;
		for (int i = 0; i < unitSequence.length - 1; i++) {
			List<StatusUnit> units = unitSequence[i];
			tmp += units.size();
		}
		return tmp;
	}

	/**
	 * With withExternals false, units whose isExternal() is true are skipped; true gives the same
	 * count as the no-argument version.
	 */
	public int getNbrOfUnitsInAAO(boolean withExternals) {
		int tmp = 0;
		for (int i = 0; i < unitSequence.length - 1; i++) {
			List<StatusUnit> units = unitSequence[i];
			for (StatusUnit u : units) {
				if (u.isExternal() && !withExternals) {
					continue;
				}
				tmp++;
			}
		}
		return tmp;
	}

	/**
	 * Creates a deep copy of this KeywordAAO.
	 * 
	 * @return Returns the copy.
	 */
	public AAOKeyword deepCopy() {
		// For a default entry, this instance's own keyword list is first replaced by the default
		// message text. That list is then passed to the new instance.
		try {
			if(this.isDefault) {
				this.keywords.clear();
				this.keywords.add(Messages.AAOKeyword_Default);
			}
			
			// The copy receives the same validDays array reference.
			AAOKeyword k = new AAOKeyword(this.validDays, keywords.toArray(new String[keywords.size()]));
			k.isDefault = this.isDefault;
			k.validTimeStart = this.validTimeStart;
			k.validTimeEnd = this.validTimeEnd;

			// Each list is new but holds the same StatusUnit objects as this entry.
			for (int i = 0; i < this.unitSequence.length; i++) {
				List<StatusUnit> lstNew = new ArrayList<>();
				lstNew.addAll(this.unitSequence[i]);

				k.unitSequence[i] = lstNew;
			}
			if (this.hasAdditionalCondition()) {
				k.condition = this.getAdditionalCondition();
			}

			k.isORinsteadOfAND = this.isORinsteadOfAND;

			return k;
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	
	public void mergeAAO(AAOKeyword k) {
		List<StatusUnit>[] otherSequence = k.unitSequence;
		
		List<StatusUnit> unitsToRemove = new ArrayList<>();
		// Appends each unit of k that is missing from the same priority here, and records it.
		for (int i = 0; i < 6; i++) {
			List<StatusUnit> lOld = this.unitSequence[i];
			List<StatusUnit> lNew = otherSequence[i];
			for(StatusUnit s : lNew) {
				if(!lOld.contains(s)) {
					lOld.add(s);
					unitsToRemove.add(s);
				}
			}
		}
		
		// Every recorded unit is then removed from slot 6 here. A unit that was newly added only
		// to slot 6 is removed again in the same step.
		List<StatusUnit> lOld = this.unitSequence[5];
		for(StatusUnit s : unitsToRemove) {
			lOld.remove(s);
		}
	}
	
	/**
	 * Check if a unit is part of this AAO.
	 * @param unit The unit.
	 * @return True if part of this AAO.
	 */
	public boolean isUnitPartOfAAO(StatusUnit unit) {
		// Checks priorities 1–5 only, so a unit held only in slot 6 gives false.
		for (int i = 0; i < 5; i++) {
			List<StatusUnit> list = unitSequence[i];

			if (list.contains(unit)) {
				return true;
			}
		}
		return false;
	}
}
