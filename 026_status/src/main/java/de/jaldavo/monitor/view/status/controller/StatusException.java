/*
 * Checked exception caught from StatusController calls in ResetTimerTask and logged; it carries a
 * message, a cause or both.
 */
package de.jaldavo.monitor.view.status.controller;

public class StatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public StatusException(String message) {super(message);}

	public StatusException(Throwable cause) {super(cause);}

	public StatusException(String message, Throwable cause) {super(message, cause);}

}
