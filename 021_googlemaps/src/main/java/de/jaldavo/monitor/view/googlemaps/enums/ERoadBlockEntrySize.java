/*
 * Plain enum of three constants whose ordinal order runs SMALL, MEDIUM, LARGE.
 */
package de.jaldavo.monitor.view.googlemaps.enums;

public enum ERoadBlockEntrySize {
	SMALL, MEDIUM, LARGE
}
