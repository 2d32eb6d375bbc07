/*
 * Callback interface with one method that receives a RoadBlockHolder.
 */
package de.jaldavo.monitor.view.googlemaps.interfaces;

import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;

public interface IRoadBlocksUpdated {
	public void updateRoadBlocks(RoadBlockHolder holder);
}
