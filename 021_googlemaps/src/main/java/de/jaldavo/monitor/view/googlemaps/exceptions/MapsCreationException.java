package de.jaldavo.monitor.view.googlemaps.exceptions;

/**
 * Thrown, if the maps creation failed, wrapping all other possible errors.
 */
public class MapsCreationException extends Exception{

	private static final long serialVersionUID = 1L;

	public MapsCreationException(String s){
		super(s);
	}
	
	public MapsCreationException(Throwable t){
		super(t);
	}
	
	public MapsCreationException(String s, Throwable t){
		super(s,t);
	}
	
}
