package de.jaldavo.monitor.view.feedback.pref;

/**
 * Zuordnung einer ID (z.B. RFID oder Absender) zu Name und Gruppe einer Person.
 * Wird in feedbackMapping.txt gespeichert.
 */
public class PersonMapping {

	private String name;
	private String group;
	private String id;

	public PersonMapping(String name, String group, String id) {
		this.name = name;
		this.group = group;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return name + " (" + group + ", " + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
