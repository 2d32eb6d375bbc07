/*
 * View contract: clear it, show a directioncard file under a key or an error, and report the
 * requested page and rotation.
 */
package de.jaldavo.monitor.view.directioncard;

import de.jaldavo.monitor.view.directioncard.data.ERotateDirection;

import java.io.File;

public interface IUpdateDirectioncardView {
	
	/**
	 * Resets the View. 
	 */
	public void reset();

	public void setDirectioncard(String key, File file);
	
	public void setError(DirectioncardException e);

	public int getDesiredPage();

	public ERotateDirection getDesiredRotation();
}
