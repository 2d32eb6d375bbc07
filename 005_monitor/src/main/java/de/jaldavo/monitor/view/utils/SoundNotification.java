package de.jaldavo.monitor.view.utils;

/**
 * Interface for classes which are interested, if a Sound has finished playing.
 */
public interface SoundNotification {

	/**
	 * Gets notified, if sound has finished playing
	 */
	public void notifySoundEnded();

}
