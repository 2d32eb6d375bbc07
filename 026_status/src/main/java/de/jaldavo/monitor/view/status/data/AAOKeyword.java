/*
 * Holds one keyword rule: its keywords, the days and clock times it applies, an optional extra
 * condition, and six ordered lists of status units. Lists one to five hold units by priority, and
 * the sixth holds units kept outside the rule; the counting, listing and text methods read only
 * the first five. addUnit, removeUnit and the two move methods shift a unit among these lists, and
 * the move methods return the priority where the unit ends up. Equality, hashing and sorting
 * ignore the unit lists.
 */
package de.jaldavo.monitor.view.status.data;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AAOKeyword implements Comparable<AAOKeyword> {

	/**
	 * Shared by every instance; setValidTime only uses it to check that a time string starts with
	 * an HH:mm value, since SimpleDateFormat is lenient by default.
	 */
	public static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	
	/**
	 * Static, so it spans all instances: once any varargs constructor has seen "Default", a second
	 * such keyword in any instance throws until this is set back to false.
	 */
	public static boolean HAS_DEFAULT = false;
	
	/**
	 * One flag per day, index 0 to 6, printed in that order by validDaysToString.
	 */
	private boolean validDays[] = new boolean[7];
	private boolean isDefault = false; 
	private String validTimeStart = "00:00";
	private String validTimeEnd = "24:00";
	
	private String condition = null;
	
	private List<String> keywords;
	private boolean isORinsteadOfAND = false;
	/**
	 * Index i holds priority i+1, and index 5 (priority 6) is the list kept outside the rule. The
	 * no-arg constructor creates every list empty, so no entry is null.
	 */
	private final List<StatusUnit> unitSequence[] = new ArrayList[6];
	
	
	
	public AAOKeyword() {
		for(int i = 0; i < unitSequence.length; i++) {
			unitSequence[i]=new ArrayList<StatusUnit>();
		}
	}
	
	/**
	 * Copies each keyword in order; a keyword equal to "Default" marks this instance as the
	 * default and claims the static flag, so a second such instance makes this constructor throw.
	 */
	public AAOKeyword(boolean[] validDays, String...keyword) throws StatusException {
		this();
		keywords = new ArrayList<>();
		this.validDays=validDays;
		for(String s : keyword) {
			keywords.add(s);
			if(s.equals("Default")) {
				if(HAS_DEFAULT) {
					throw new StatusException(Messages.AAOKeyword_OnlyOneDefaultIsAllowed);
				} else {
					HAS_DEFAULT = true;
					isDefault = true;
				}
			}
		}
	}
	
	/**
	 * Keeps the given list itself and does not check for "Default", so isDefault stays false here.
	 */
	public AAOKeyword(boolean[] validDays, List<String> keyword) {
		this();
		keywords = keyword;
		this.validDays=validDays;
	}

	public void setKeywords(String... keyword) {
		keywords = new ArrayList<>();
		for(String s : keyword) {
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
	 * Priorities 1 to 6 map to indices 0 to 5, and a unit already in that list is not added twice.
	 * -1 appends to the sixth list without that check, 0 and other negatives are ignored, and
	 * values above 6 fall outside the array.
	 */
	public void addUnit(StatusUnit unit, int prio) {
		if(prio <= 0) {
			if(prio == -1) {
				unitSequence[5].add(unit);
			}
			return;
		}
		if(unitSequence[prio-1].contains(unit))
			return;
		unitSequence[prio-1].add(unit);
	}
	
	public boolean removeUnit(StatusUnit unit) {
		for(List<StatusUnit> list : unitSequence) {
			if(list.contains(unit)) {
				list.remove(unit);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the unit's new priority, or 0 if no list holds it. Inside a list the unit swaps with
	 * its predecessor; from the head of a list it moves to the end of the next higher list.
	 * Example: at index 2 of priority 3 it swaps to index 1 and 3 is returned; at index 0 of
	 * priority 3 it goes to the end of priority 2 and 2 is returned.
	 */
	public int movePrioUp(StatusUnit unit) throws StatusException {
		int prio = 6;
		int index;
		for(int i = 0; i < unitSequence.length; i++) {
			List<StatusUnit> list = unitSequence[i];
			prio = i+1;
			if(list.contains(unit)) {
				index = list.indexOf(unit);
				if(index == 0 && prio == 1) {
					return prio;
				} else if (index != 0 && prio != 6){
					StatusUnit before = list.get(index-1);
					list.set(index, before);
					list.set(index-1, unit);
					return prio;
				} else {
					list.remove(unit);
					prio--;
					addUnit(unit, prio);
					return prio;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Mirrors movePrioUp and returns the new priority, or 0 if the unit is not found. A unit that
	 * is not at the tail swaps with its successor. The tail of priorities 1 to 5 moves to the end
	 * of the next lower list; for example, the last unit of priority 5 goes into the sixth list
	 * and 6 is returned. The tail of the sixth list stays in place and 6 is returned.
	 */
	public int movePrioDown(StatusUnit unit) throws StatusException {
		int prio = 6;
		int index;
		for(int i = 0; i < unitSequence.length; i++) {
			List<StatusUnit> list = unitSequence[i];
			prio = i+1;
			if(list.contains(unit)) {
				index = list.indexOf(unit);
				if(index == (list.size()-1) && prio == 6) {
					return prio;
				} else if (index == (list.size()-1)){
					list.remove(unit);
					prio++;
					addUnit(unit, prio);
					return prio;
				} else {
					StatusUnit after = list.get(index+1);
					list.set(index, after);
					list.set(index+1, unit);
					return prio;
				}
			}
		}
		return 0;
	}
	
	public void setValidDays(boolean validDays[]) {
		this.validDays = validDays;
	}
	
	/**
	 * Checks each time separately: a string that fails to parse is logged and replaced by a fixed
	 * fallback, while a valid one is kept exactly as passed, not reformatted.
	 */
	public void setValidTime(String start, String end) {
		try {
			formatter.parse(start);
			this.validTimeStart=start;
		} catch (ParseException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.AAOKeyword_InvalidClockTime, e));
			this.validTimeStart="00:00";
		}
		try {
			formatter.parse(end);
			this.validTimeEnd=end;
		} catch (ParseException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.AAOKeyword_InvalidClockTime, e));
			this.validTimeEnd=Messages.AAOKeyword_6;
		}
	}
	
	public List<String> getKeywords() {
		return keywords;
	}
	
	public List<StatusUnit>[] getUnits() {
		return unitSequence;
	}
	
	/**
	 * Collects priorities 1 to 5 in order into a new list, leaving out the sixth list.
	 */
	public List<StatusUnit> getUnitsInAAO(){
		List<StatusUnit> units = new ArrayList<>();
		for(int i = 0; i < unitSequence.length-1; i++) {
			List<StatusUnit> list = unitSequence[i];
			units.addAll(list);
		}
		return units;
	}
	
	public String getAdditionalCondition() {
		if(condition==null)
			return ""; //$NON-NLS-1$
		return condition;
	}
	
	public boolean hasAdditionalCondition() {
		if(condition==null||condition.isEmpty())
			return false;
		else
			return true;
	}
	
	public void setAdditionalCondition(String condition) {
		this.condition = condition;
	}
	
	/**
	 * Renders the keywords as a bracketed list, such as [a, b], followed by [<cond>] when a
	 * condition is set. The no-arg constructor leaves keywords unset, so they must be set first.
	 */
	@Override
	public String toString() {
		if(hasAdditionalCondition()) {
			StringBuffer buf = new StringBuffer(Arrays.toString(keywords.toArray()));
			buf.append("[<"+condition+">]"); //$NON-NLS-1$ //$NON-NLS-2$
			return buf.toString();
		}else {
			return Arrays.toString(keywords.toArray());
		}
	}
	
	/**
	 * Expects exactly seven entries, so that the opening bracket from case 0 and the closing
	 * bracket from case 6 both appear.
	 */
	public String validDaysToString() {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < validDays.length; i++) {
			switch(i) {
			case 0: buf.append("["); //$NON-NLS-1$
					buf.append(validDays[i]?"M":"-");  //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 1: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"D":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 2: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"M":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 3: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"D":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 4: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"F":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 5: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"S":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					break;
			case 6: buf.append(","); //$NON-NLS-1$
					buf.append(validDays[i]?"S":"-"); //$NON-NLS-1$ //$NON-NLS-2$
					buf.append("]"); //$NON-NLS-1$
					break;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Matches by identity, not equals: only this object's own lists yield 1 to 6, and any other
	 * list, even with the same units, gives -1.
	 */
	public int getPrioForList(List list) {
		for(int i = 0; i < unitSequence.length; i++) {
			if(list == unitSequence[i])
				return (i+1);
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
	 * Orders by the length of each side's longest keyword, longer first. Longest lengths of 7 and
	 * 3 give -1, so the first sorts ahead. An empty keyword list counts as length 0, and equal
	 * lengths give 0 whatever the texts.
	 */
	@Override
	public int compareTo(AAOKeyword toCompare) {
		String longest = ""; //$NON-NLS-1$
		for(String s : keywords) {
			if(s.length() > longest.length())
				longest = s;
		}
		String toCompareLongest = ""; //$NON-NLS-1$
		for(String s : toCompare.getKeywords()) {
			if(s.length() > toCompareLongest.length())
				toCompareLongest = s;
		}
		if(longest.length() > toCompareLongest.length())
			return -1;
		else if(longest.length() < toCompareLongest.length())
			return 1;
		else 
			return 0;
	}
	
	public int getLengthOfLongesKeyword() {
		String longest = ""; //$NON-NLS-1$
		for(String s : keywords) {
			if(s.length() > longest.length())
				longest = s;
		}
		return longest.length();
	}
	
	/**
	 * Walks priorities 1 to 5 and skips empty lists. Without onlyUnits each list starts with its
	 * priority label; with onlyUnits each list ends with ". ". Every name is followed by ", ", and
	 * trim strips only the outer whitespace, so units A and B in priority 1 with onlyUnits give
	 * "A, B, .".
	 */
	public String getSpeakableText(boolean onlyUnits) {
		StringBuffer buf = new StringBuffer();
		 
		
		for(int i = 0; i < unitSequence.length-1; i++) {
			List<StatusUnit> units = unitSequence[i];
			if(units.size()==0)
				continue;
			if(!onlyUnits) {
				switch(i) {
				case 0: buf.append(Messages.AAOKeyword_Prio1); break;
				case 1: buf.append(Messages.AAOKeyword_Prio2); break;
				case 2: buf.append(Messages.AAOKeyword_Prio3); break;
				case 3: buf.append(Messages.AAOKeyword_Prio4); break;
				case 4: buf.append(Messages.AAOKeyword_Prio5); break;				
				}				
			}
			for(StatusUnit unit: units) {
				buf.append(unit.getName());
				buf.append(", "); //$NON-NLS-1$
			}
			if(onlyUnits)
				buf.append(". "); //$NON-NLS-1$
		}
		
		
		return buf.toString().trim();
	}
	
	/**
	 * Writes one unit name per line over priorities 1 to 5; trim drops the final newline.
	 */
	public String getAsString() {
		StringBuffer buf = new StringBuffer();
		
		for(int i = 0; i < unitSequence.length-1; i++) {
			List<StatusUnit> units = unitSequence[i];
			if(units.size()==0)
				continue;
			for(StatusUnit unit: units) {
				buf.append(unit.getName());
				buf.append("\n"); //$NON-NLS-1$
			}
		}
		
		return buf.toString().trim();
	}
	
	public int getNbrOfUnitsInAAO() {
		int tmp = 0;
		for(int i = 0; i < unitSequence.length-1; i++) {
			List<StatusUnit> units = unitSequence[i];
			tmp+=units.size();
		}
		
		return tmp;
	}
	/**
	 * Uses the same walk as the no-argument version but skips units that report being external
	 * unless withExternals is true.
	 */
	public int getNbrOfUnitsInAAO(boolean withExternals) {
		int tmp = 0;
		for(int i = 0; i < unitSequence.length-1; i++) {
			for(StatusUnit u : unitSequence[i]) {
				if(u.isExternal() && !withExternals)
					continue;
				tmp++;
			}
		}
		
		return tmp;
	}
	
	/**
	 * Copies the six lists into new lists that hold the same unit objects, and copies the
	 * condition, flag and times; the day array itself is shared with the copy. For a default rule,
	 * this object's own keywords are first replaced by the default message. A StatusException from
	 * the constructor is printed and null is returned.
	 */
	public AAOKeyword deepCopy() {
		try {
			if(isDefault) {
				keywords.clear();
				keywords.add(Messages.AAOKeyword_Default);
			}
			AAOKeyword k = new AAOKeyword(validDays, keywords.toArray(new String[keywords.size()]));
			
			for(int i = 0; i < unitSequence.length; i++) {
				List<StatusUnit> lstNew = new ArrayList<>();
				lstNew.addAll(unitSequence[i]);
				k.unitSequence[i]=lstNew;
			}
			if(hasAdditionalCondition())
				k.condition=getAdditionalCondition();
			k.isORinsteadOfAND=this.isORinsteadOfAND;
			k.validTimeStart=this.validTimeStart;
			k.validTimeEnd=this.validTimeEnd;
			return k;
		} catch (StatusException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Adds the units of another AAO to this AAO's priority lists where they are missing
	 * and removes the added units from the last (unassigned) list.
	 * @param k the other AAO; it is not modified.
	 */
	public void mergeAAO(AAOKeyword k) {
		List<StatusUnit> otherSequence[] = k.unitSequence;
		List<StatusUnit> unitsToRemove = new ArrayList<>();
		// Compares index by index over all six lists; contains looks only at the list with the
		// same priority.
		for(int i = 0; i < 6; i++) {
			List<StatusUnit> lOld = unitSequence[i];
			List<StatusUnit> lNew = otherSequence[i];
			for(StatusUnit s : lNew) {
				if(!lOld.contains(s)) {
					lOld.add(s);
					unitsToRemove.add(s);
				}
			}
			
		}
		
		// Removes each unit added above once from the sixth list, so a unit that now has a
		// priority no longer counts as outside.
		List<StatusUnit> lOld = unitSequence[5];
		for(StatusUnit s : unitsToRemove)
			lOld.remove(s);
	}
	
	/**
	 * Counts only priorities 1 to 5, so a unit in the sixth list is not part of the rule.
	 */
	public boolean isUnitPartOfAAO(StatusUnit unit) {
		for(int i = 0; i < 5; i++) {
			List<StatusUnit> list = unitSequence[i];
			if(list.contains(unit)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same fields as equals and leaves out the unit lists and isDefault, so rules that
	 * differ only in their units are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((condition == null) ? 0 : condition.hashCode());
		result = prime * result + (isORinsteadOfAND ? 1231 : 1237);
		result = prime * result + ((keywords == null) ? 0 : keywords.hashCode());
		result = prime * result + Arrays.hashCode(validDays);
		result = prime * result + ((validTimeEnd == null) ? 0 : validTimeEnd.hashCode());
		result = prime * result + ((validTimeStart == null) ? 0 : validTimeStart.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AAOKeyword other = (AAOKeyword) obj;
		if (condition == null) {
			if (other.condition != null)
				return false;
		} else if (!condition.equals(other.condition))
			return false;
		if (isORinsteadOfAND != other.isORinsteadOfAND)
			return false;
		if (keywords == null) {
			if (other.keywords != null)
				return false;
		} else if (!keywords.equals(other.keywords))
			return false;
		if (!Arrays.equals(validDays, other.validDays))
			return false;
		if (validTimeEnd == null) {
			if (other.validTimeEnd != null)
				return false;
		} else if (!validTimeEnd.equals(other.validTimeEnd))
			return false;
		if (validTimeStart == null) {
			if (other.validTimeStart != null)
				return false;
		} else if (!validTimeStart.equals(other.validTimeStart))
			return false;
		return true;
	}
	
}
