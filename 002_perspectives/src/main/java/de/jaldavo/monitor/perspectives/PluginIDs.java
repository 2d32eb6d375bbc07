/*
 * String constants used as preference keys and ids. SWITCH is read by the perspective page, and
 * SWITCH_VIEWS and SWITCH_VIEWS_TIME by the view page.
 */
package de.jaldavo.monitor.perspectives;

public class PluginIDs {

	public static final String SLEEP = "de.jaldavo.monitor.perspectives.perspective.sleep";
	public static final String ALARM = "de.jaldavo.monitor.perspectives.perspective.alarm";
	public static final String SWITCH = "de.jaldavo.monitor.perspectives.switch";
	public static final String SWITCH_VIEWS = "de.jaldavo.monitor.perspectives.switch.views";
	public static final String SWITCH_VIEWS_TIME = "de.jaldavo.monitor.perspectives.switch.views.time";
	
}
