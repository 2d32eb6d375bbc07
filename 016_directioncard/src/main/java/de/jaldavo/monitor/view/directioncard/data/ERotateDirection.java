/*
 * Clockwise rotation in quarter turns, each constant carrying its angle in degrees, e.g. CW_270
 * yields 270.
 */
package de.jaldavo.monitor.view.directioncard.data;

public enum ERotateDirection {
	
	NONE(0),
	CW_90(90),
	CW_180(180),
	CW_270(270);
	
	private final int degree;
	
	private ERotateDirection(int degree){
		this.degree = degree;
	}
	
	public int getDegree() {
		return degree;
	}
}
