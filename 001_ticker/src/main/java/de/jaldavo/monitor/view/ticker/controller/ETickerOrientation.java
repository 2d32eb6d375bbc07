package de.jaldavo.monitor.view.ticker.controller;

/**
 * This Enum represents the states of orientation
 *
 */
public enum ETickerOrientation {

	/**
	 * Sets the text under another
	 */
	VERTICAL,

	/**
	 * Sets the text next to each other
	 */
	HORIZONTAL;

}
