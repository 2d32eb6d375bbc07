/*
 * Feedback sizes mapped to pixel values; the setter changes the shared constant for every user.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EFeedbackSize {
	SMALL(16), 
	MEDIUM(24), 
	LARGE(32), 
	HUGE(64);
	
	private int pixel;
	
	EFeedbackSize(int pixel){
		this.setPixel(pixel);
	}

	public int getPixel() {
		return pixel;
	}

	public void setPixel(int pixel) {
		this.pixel = pixel;
	}
}
