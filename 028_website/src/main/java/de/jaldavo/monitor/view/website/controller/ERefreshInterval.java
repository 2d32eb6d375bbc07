/*
 * Four refresh interval constants; the enum carries no behavior.
 */
package de.jaldavo.monitor.view.website.controller;

public enum ERefreshInterval {
	NONE,
	MINUTE,
	TEN_MINUTES,
	ALARM
}
