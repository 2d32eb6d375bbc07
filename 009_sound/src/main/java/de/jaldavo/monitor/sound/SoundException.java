/*
 * Checked exception that carries a message, a cause, or both, each passed straight to the matching
 * Exception constructor.
 */
package de.jaldavo.monitor.sound;

public class SoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public SoundException(String arg0){
		super(arg0);
	}
	
	public SoundException(Throwable arg0){
		super(arg0);
	}
	
	public SoundException(String arg0, Throwable arg1){
		super(arg0,arg1);
	}
}
