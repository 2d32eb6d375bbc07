/*
 * One person's answer to an alarm: state, free text, name, functions, groups, email and update
 * time, exposed only through getters.
 */
package de.jaldavo.monitor.view.feedback.data.fe2;

public class PersonFeedback {

	private EFeedbackState state;
	/**
	 * Text fields start empty, not null, while state and id start null.
	 */
	private String free = "";

	private Long id;
	protected String name = "";

	/**
	 * Defaults to the moment the object is created, in epoch milliseconds.
	 */
	protected long timeOfUpdate = System.currentTimeMillis();
	protected String functions = "";
	protected String groups = "";
	protected String email = "";

	public EFeedbackState getState() {

		return state;

	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getTimeOfUpdate() {
		return timeOfUpdate;
	}

	public String getFunctions() {
		return functions;
	}

	public String getGroups() {
		return groups;
	}

	public String getEmail() {
		return email;
	}

	public String getFree() {
		return free;
	}

	@Override
	public String toString() {
		return "PersonFeedback [state=" + state + ", name=" + name + ", functions=" + functions + ", groups=" + groups
				+ "]";
	}

}
