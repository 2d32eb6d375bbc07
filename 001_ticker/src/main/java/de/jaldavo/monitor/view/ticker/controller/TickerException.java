package de.jaldavo.monitor.view.ticker.controller;

/**
 * This Exeption-class is used for the Ticker-plugin. 
 *
 */
public class TickerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * TickerException constructor
	 */
	public TickerException(String arg0) {
		// Thrown with a localized message when a keyword add or remove is rejected.
		super(arg0);
	}

	/**
	 * TickerException constructor
	 */
	public TickerException(Throwable arg0) {
		super(arg0);
	}

	/**
	 * TickerException constructor
	 */
	public TickerException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
