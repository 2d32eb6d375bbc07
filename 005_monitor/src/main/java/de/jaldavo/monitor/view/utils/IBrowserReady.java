/*
 * Callback contract whose single method tells the implementer that a browser is ready.
 */
package de.jaldavo.monitor.view.utils;

public interface IBrowserReady {

	public void browserIsReady();
	
}
