package de.jaldavo.monitor.sound.tts.interfaces;

import de.jaldavo.monitor.sound.tts.enums.EPlayPriority;

/**
 * Abstract class for objects which can be played.
 *
 *
 */
public abstract class PlayableAbstract extends Thread implements Runnable {

	/** The priority of this playable. */
	protected EPlayPriority priority = EPlayPriority.DEFAULT;
	/** The timestamp which indicates when the playable was added to queue. */
	protected long timestamp =  System.currentTimeMillis();

	/**
	 * Abstract start function which plays the content.
	 */
	public abstract void play();
	
	public abstract void cancel();
	
	/**
	 * @return the {@link EPlayPriority} of this object.
	 */
	public EPlayPriority getPlayPriority() {
		return priority;
	}
	
	/**
	 * @return the timestamp this object was added to the queue.
	 */
    public long getAddedTimestamp() {
        return timestamp;
    }
    
    /**
     * Sets the timestamp this object was added to the queue.
     * 
     * @param timestamp the timestamp.
     */
    public void setTimestamp (final long timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Sets the {@link EPlayPriority} of the object.
     * 
     * @param priority the value.
     */
    public void setPriority (final EPlayPriority priority) {
        this.priority = priority;
    }
    
    @Override
    public void run() {
        play ();
    }

    @Override
	public String toString() {
		return "PlayableAbstract [priority=" + priority + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
