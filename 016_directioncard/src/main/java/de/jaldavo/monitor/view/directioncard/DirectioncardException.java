/*
 * Checked exception that carries an Error reason as well as a message. Constructors given no
 * reason leave it at UNKNOWN, and the reason-only constructor uses the reason's name as the
 * message.
 */
package de.jaldavo.monitor.view.directioncard;

public class DirectioncardException extends Exception {

	private static final long serialVersionUID = 1L;
	
	enum Error{
		UNKNOWN, NOT_FOUND, NO_CONTENT;
	}
	
	private Error reason = Error.UNKNOWN;

	public DirectioncardException(String arg0) {
		super(arg0);
	}
	
	
	public DirectioncardException(String arg0, Error reason) {
		super(arg0);
		this.reason = reason;
	}
	
	public DirectioncardException(Error reason) {
		super(reason.name());
		this.reason = reason;
	}

	public DirectioncardException(Throwable arg0) {
		super(arg0);
	}

	public DirectioncardException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public Error getReason(){
		return this.reason;
	}
	
	public void setReason(Error reason){
		this.reason = reason;
	}
	
	
	
}
