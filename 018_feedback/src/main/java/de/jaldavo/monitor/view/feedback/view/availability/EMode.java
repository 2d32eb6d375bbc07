/*
 * Maps each view mode to the path segment placed into the availability page URL.
 */
package de.jaldavo.monitor.view.feedback.view.availability;

public enum EMode {
	TABLE("table"), //$NON-NLS-1$
	FUNCTION("functions"), //$NON-NLS-1$
	CHART("charts"),  //$NON-NLS-1$
	OVERVIEW("details"); //$NON-NLS-1$

	String path;

	private EMode(String path) {
		this.path = path;
	}
}
