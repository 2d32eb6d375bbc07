/*
 * Two alignment constants a status display can choose: LEFT or CENTER.
 */
package de.jaldavo.monitor.view.status.data;

public enum EStatusAlignment {
	LEFT,
	CENTER
}
