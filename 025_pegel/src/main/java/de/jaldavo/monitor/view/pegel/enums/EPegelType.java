/*
 * Names the two kinds of measured value: flow and height.
 */
package de.jaldavo.monitor.view.pegel.enums;

public enum EPegelType {
	FLOW,
	HEIGHT
}
