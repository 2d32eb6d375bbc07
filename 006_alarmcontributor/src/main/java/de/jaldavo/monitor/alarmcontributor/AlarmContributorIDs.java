/*
 * String constants used as preference keys, plus values stored under those keys. The initializer
 * sets defaults for port, timespan and maxTimeAlarmDisplay using literals equal to these
 * constants.
 */
package de.jaldavo.monitor.alarmcontributor;

@SuppressWarnings("javadoc")
public class AlarmContributorIDs {

	/**
	 * These three keys lack the package-style prefix the other constants carry, so they must be
	 * looked up by these short names.
	 */
	static public final String port = "port";
	static public final String timespan = "timespan";
	static public final String maxTimeAlarmDisplay = "maxTimeAlarmDisplay";
	static public final String oneAlarm = "de.jaldavo.monitor.contributor.oneAlarm";
	static public final String showButtons = "de.jaldavo.monitor.contributor.showButtons";
	
	static public final String isConnectActive = "de.jaldavo.monitor.contributor.connect.active";
	static public final String connectId = "de.jaldavo.monitor.contributor.connect.id";
	static public final String connectName = "de.jaldavo.monitor.contributor.connect.name";
	
	static public final String ALIVE_ID = "de.jaldavo.monitor.fe2.alive.id";
	
	/**
	 * Used as a value, not a key: the initializer stores MQTT_LEGACY_ID as the default under
	 * MQTT_ID.
	 */
	static public final String MQTT_LEGACY_ID = "de.jaldavo.monitor.contributor.mqtt.legacy";
	static public final String MQTT_CLUSTER_ID = "de.jaldavo.monitor.contributor.mqtt.cluster";
	
	static public final String MQTT_ID = "de.jaldavo.monitor.contributor.mqtt";
	
}
