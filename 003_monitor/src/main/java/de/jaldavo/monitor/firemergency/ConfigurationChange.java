/*
 * Mutable record of one configuration change: when it happened, its source and its message type.
 */
package de.jaldavo.monitor.firemergency;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;

public class ConfigurationChange {
	private long timestamp;
	private String source;
	private EConfigMessageType configType;
	/**
	 * Set only through the setter, so it stays null until a payload is attached.
	 */
	private String jsonData;
	
	public ConfigurationChange(long timestamp, String source, EConfigMessageType configType) {
		this.timestamp = timestamp;
		this.source = source;
		this.configType = configType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public EConfigMessageType getConfigType() {
		return configType;
	}

	public void setConfigType(EConfigMessageType configType) {
		this.configType = configType;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
