/*
 * Checked exception for the logo view, offering message, cause and message-plus-cause
 * constructors.
 */
package de.jaldavo.monitor.view.logo;

public class LogoException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogoException(String arg0) {
		super(arg0);
	}

	public LogoException(Throwable arg0) {
		super(arg0);
	}

	public LogoException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	

}
