/*
 * Feedback sources, each tied to an image id string, looked up from source codes.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EFeedbackSource {
	RotesKreuz("IMG_REDCROSS"),
	aPager("IMG_APAGER"),
	Prowl("IMG_PROWL"),
	URL("IMG_URL"),
	Here("IMG_HERE");
	
	private String id;
	
	EFeedbackSource(String id){
		this.setID(id);
	}
	
	public String getID(){
		return id;
	}
	
	public void setID(String id){
		this.id = id;
	}

	/**
	 * Matching is case-sensitive; null and any code not listed here fall back to URL.
	 */
	public static EFeedbackSource getSource(String source) {
		
		if(source == null)
			return URL;
		
		if (source.equals("APAGER"))
			return aPager;
		
		if (source.equals("REDCROSS"))
			return RotesKreuz;
		
		if (source.equals("PROWL"))
			return Prowl;
		
		if (source.equals("AM3"))
			return Here;
		
		return URL;
	}
}
