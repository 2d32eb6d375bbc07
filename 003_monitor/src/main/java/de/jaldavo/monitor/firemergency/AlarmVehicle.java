package de.jaldavo.monitor.firemergency;

import java.io.Serializable;

/**
 * A vehicle that is alarmed with an alarm: its code (id) and its name.
 */
public class AlarmVehicle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public AlarmVehicle(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
