package de.jaldavo.monitor.view.googlemaps.exceptions;

/**
 * Thrown, if the static maps creation failed, wrapping all other possible errors.
 */
public class StaticMapsException extends Exception{

	private static final long serialVersionUID = 1L;

	public StaticMapsException(String s){
		super(s);
	}
	
	public StaticMapsException(Throwable t){
		super(t);
	}
	
	public StaticMapsException(String s, Throwable t){
		super(s,t);
	}
	
}
