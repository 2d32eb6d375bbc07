/*
 * Checked exception, with an optional message, signalling that a key is already in use.
 */
package de.jaldavo.monitor.firemergency;

public class KeyAlreadyInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyAlreadyInUseException() {
		super();
	}

	public KeyAlreadyInUseException(String s) {
		super(s);
	}
}
