/*
 * Checked exception signalling an invalid API key, optionally carrying a cause and message.
 */
package de.jaldavo.monitor.view.googlemaps.exceptions;

/**
 * Thrown, if an api key is invalid
 */
public class InvalidApiKeyException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves both message and cause null.
	 */
	public InvalidApiKeyException(){
		super();
	}
	
	public InvalidApiKeyException(Throwable t){
		super(t);
	}
	
	public InvalidApiKeyException(String s, Throwable t){
		super(s,t);
	}
	
	
}
