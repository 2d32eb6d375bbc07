/*
 * Holds one alarm as an immutable record of type, recipient, text, addition and epoch-millisecond
 * timestamp, which can be written out as a semicolon-separated line and sorted newest first.
 */
package de.jaldavo.monitor.firemergency;

import de.jaldavo.monitor.view.utils.EAlarmType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmDataSimple implements Comparable<AlarmDataSimple> {
	
	private final String to, text, addition;
	private final EAlarmType type;
	private final long timestamp;
	private static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy;HH:mm");

	public AlarmDataSimple(EAlarmType type, String to, String text, String addition, long timestamp) {
		this.to = to;
		// Line breaks and tabs become spaces so the CSV entry stays on one line; a null text
		// throws NullPointerException here.
		this.text = text.replaceAll("\n|\t|\r", " ");
		this.addition = addition;
		this.timestamp = timestamp;
		this.type = type;
	}

	public EAlarmType getType() {
		return type;
	}
	
	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public String getAddition() {
		return addition;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public String toCSVEntry() {
		// Semicolons in the free-text fields become commas. The date pattern itself contains a
		// semicolon, so each row has seven columns: type, to, text, addition, date, time and raw
		// millis.
		return String.format("%s;%s;%s;%s;%s;%d", type.name(), to.replaceAll(";", ","), text.replaceAll(";", ","), addition.replaceAll(";", ","), formatter.format(new Date(timestamp)), timestamp);
	}

	@Override
	public int compareTo(AlarmDataSimple arg0) {
		// A larger timestamp sorts first, so sorting gives descending time order.
		if (this.timestamp > arg0.timestamp)
			return -1;
		else if (this.timestamp < arg0.timestamp)
			return 1;
		else
			return 0;
	}


}
