/*
 * Exception for geocoding failures that can carry an HTTP status code. Zero means no code, which
 * is what hasResponseCode tests. The code-only constructor sets no message.
 */
package de.jaldavo.monitor.geocoding;

public class GeoCodingException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int responseCode = 0;

	public GeoCodingException(String message) {
		super(message);
	}
	
	public GeoCodingException(int code) {
		responseCode = code;
	}
	public boolean hasResponseCode(){
		if(responseCode != 0) return true;
		return false;
	}
	public int getResponseCode(){
		return this.responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Uses the localized generic error text as the message.
	 */
	public GeoCodingException() {
		super(Messages.GeoCodingException_ErrorDuringGeoCoding);
	}
	
	public GeoCodingException(Throwable e) {
		super(e);
	}
	
	public GeoCodingException( String message, Throwable cause )
	   {
	      super( message, cause );
	   }
}
