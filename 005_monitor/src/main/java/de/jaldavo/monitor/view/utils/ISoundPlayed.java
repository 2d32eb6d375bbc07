/*
 * Callback contract whose single method is called after a sound has been played.
 */
package de.jaldavo.monitor.view.utils;

public interface ISoundPlayed {

	void soundPlayed();

}
