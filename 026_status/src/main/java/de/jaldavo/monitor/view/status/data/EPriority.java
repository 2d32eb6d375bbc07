/*
 * Priority levels whose prio value falls from 5 for PRIORITY_1 to -1 for IGNORE.
 */
package de.jaldavo.monitor.view.status.data;

public enum EPriority {
	PRIORITY_1(5),
	PRIORITY_2(4),
	PRIORITY_3(3),
	PRIORITY_4(2),
	PRIORITY_5(1),
	NONE(0),
	IGNORE(-1);
	
	public int prio;
	public static final int maxPrioSteps = 6;
	
	EPriority(int prio){
		this.prio = prio;
	}
}
