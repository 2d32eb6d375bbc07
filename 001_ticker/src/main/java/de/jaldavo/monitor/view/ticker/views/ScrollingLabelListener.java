package de.jaldavo.monitor.view.ticker.views;

/**
 * An interface that allows to listen on fully scrolled labels.
 *
 */
interface ScrollingLabelListener {
	
	/**
	 * Called at the end of the cycle.
	 */
	public void cycleComplete();
	
}
