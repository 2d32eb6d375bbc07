/*
 * Named list of persons that refuses to add a person it already holds or remove one it lacks,
 * raising FeedbackException in both cases. Equality and hash use only the name, and equals also
 * matches a plain String equal to the name.
 */
package de.jaldavo.monitor.view.feedback.data;

import de.jaldavo.monitor.view.feedback.FeedbackException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPersonGroup {

	private String name;

	private final List<FeedbackPerson> lstOfPersons;

	public FeedbackPersonGroup(String name) {
		this.name = name;
		lstOfPersons = new ArrayList<FeedbackPerson>();
	}

	public void addPerson(FeedbackPerson unit) throws FeedbackException {
		// FeedbackPerson defines no equals, so contains compares by identity: two distinct objects
		// with the same name can both be added.
		if (lstOfPersons.contains(unit))
			throw new FeedbackException(Messages.StatusGroup_PersonAlreadyAdded);

		lstOfPersons.add(unit);
	}

	public void removePerson(FeedbackPerson unit) throws FeedbackException {
		if (!lstOfPersons.contains(unit))
			throw new FeedbackException(Messages.StatusGroup_PersonDoesNotExist);

		lstOfPersons.remove(unit);
	}

	public void setName(String newName) {
		name = newName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Accepting a String lets a name look up a group: group.equals("A") is true for a group
		// named "A", while "A".equals(group) is false.
		if (obj == null)
			return false;
		else if (obj instanceof String) {
			String s = (String) obj;
			return (s.equals(name));
		} else if (obj instanceof FeedbackPersonGroup) {
			FeedbackPersonGroup s = (FeedbackPersonGroup) obj;
			// Compares from the other group's name, so a group whose name is null makes this throw
			// a NullPointerException.
			return (s.getName().equals(name));
		} else
			return false;
	}

	public String getName() {
		return name;
	}

	public List<FeedbackPerson> getPersons() {
		return lstOfPersons;
	}

	@Override
	public String toString() {
		return name;
	}

}
