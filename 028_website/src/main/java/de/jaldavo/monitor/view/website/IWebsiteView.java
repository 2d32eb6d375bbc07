/*
 * Contract for a website view: load, reset and refresh a page, plus the alarm-data options.
 */
package de.jaldavo.monitor.view.website;

public interface IWebsiteView {

	void setWebsite(String url, String value);

	void setDefaultWebsite();

	void refresh();
	
	boolean showWebsiteFromAlarmData();
	String getFieldForWebsiteFromAlarmData();
	
}
