/*
 * Stand-in for the maker's FE2 library (not available): road block message
 * that FE2 sends as a configuration change (JSON, filled by Gson).
 */
package de.jaldavo.firemergency.alarmmonitor.messages;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;

import java.util.ArrayList;
import java.util.List;

public class RoadBlockMessage {

	public enum EUpdateType {
		FULL, UPSERT, DELETE
	}

	private EUpdateType type = EUpdateType.FULL;
	private List<RoadBlock> roadBlocks = new ArrayList<>();

	public EUpdateType getType() {
		return type;
	}

	public List<RoadBlock> getRoadBlocks() {
		return roadBlocks;
	}
}
