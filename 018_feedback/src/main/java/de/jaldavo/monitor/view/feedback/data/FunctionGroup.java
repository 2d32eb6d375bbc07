/*
 * A serializable group of FunctionStatus entries. addFunctionEntry skips duplicates, and equality
 * and hash code depend only on the entry list. As a result, two groups holding equal entries in
 * the same order are equal.
 */
package de.jaldavo.monitor.view.feedback.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FunctionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<FunctionStatus> functionEntries;

	public FunctionGroup() {
		super();
		functionEntries = new ArrayList<FunctionStatus>();
	}

	/**
	 * Duplicates are judged by FunctionStatus.equals, so adding an equal entry a second time
	 * changes nothing.
	 */
	public void addFunctionEntry(FunctionStatus unit) {
		if (functionEntries.contains(unit))
			return;
		functionEntries.add(unit);
	}

	public void removeFunctionEntry(FunctionStatus unit) {
		if (functionEntries.contains(unit))
			functionEntries.remove(unit);
	}

	/**
	 * Returns the live list, so adding through it bypasses the duplicate check in
	 * addFunctionEntry.
	 */
	public List<FunctionStatus> getFunctionEntries() {
		return functionEntries;
	}

	/**
	 * The hash follows the entries, so a group must not be changed while it sits in a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((functionEntries == null) ? 0 : functionEntries.hashCode());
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
		FunctionGroup other = (FunctionGroup) obj;
		if (functionEntries == null) {
			if (other.functionEntries != null)
				return false;
		} else if (!functionEntries.equals(other.functionEntries))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FunctionGroup [functionEntries=" + functionEntries + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
