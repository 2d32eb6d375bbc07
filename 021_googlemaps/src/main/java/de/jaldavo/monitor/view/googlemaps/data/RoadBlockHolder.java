/*
 * Keeps a master list of road blocks and splits it into past, active and future lists. addAll,
 * update(list) and delete change only the master list. The three partitions are rebuilt only when
 * update() runs, so callers must call update() after any change before reading them. Getters
 * return the live internal lists, not copies.
 */
package de.jaldavo.monitor.view.googlemaps.data;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.monitor.view.googlemaps.helper.RoadBlockActiveComparator;
import de.jaldavo.monitor.view.googlemaps.helper.RoadBlockFutureComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Simple class for holding multiple road block objects.
 */
public class RoadBlockHolder {
	
	private RoadBlockActiveComparator comparator = new RoadBlockActiveComparator();
	private RoadBlockFutureComparator comparatorFuture = new RoadBlockFutureComparator();
	
	/**
	 * Master list; addAll and update(list) only let in blocks whose from and to dates are both
	 * non-null.
	 */
	private List<RoadBlock> all = new ArrayList<>();
	private List<RoadBlock> active = new ArrayList<>();
	private List<RoadBlock> future = new ArrayList<>();
	private List<RoadBlock> past = new ArrayList<>();
	
	/**
	 * Updates all active/future/past lists. 
	 */
	public void update() {
		this.active.clear();
		this.future.clear();
		this.past.clear();
		
		// One snapshot of the current time, so every block is classified against the same instant.
		Date now = new Date();
		for(RoadBlock i : this.all) {
			// The comparisons are strict: a block whose start equals now, or whose end equals now,
			// falls through to active.
			if(i.getFrom().after(now)) {
				this.future.add(i);
			} else if (i.getTo().before(now)) {
				this.past.add(i);
			} else {
				this.active.add(i);
			}
		}
		Collections.sort(this.active, comparator);
		
		// Future blocks use their own comparator, while active and past share the other one.
		Collections.sort(this.future, comparatorFuture);
		Collections.sort(this.past, comparator);
	}
	
	public void reset() {
		this.all.clear();
		this.active.clear();
		this.future.clear();
		this.past.clear();
	}
	
	/**
	 * Append all road blocks from this list.
	 * 
	 * @param RoadBlocks - list of road blocks to add.
	 */
	public void addAll(List<RoadBlock> RoadBlocks) {
		this.all.addAll(filterValidRoadBlocks(RoadBlocks));
	}
	
	public List<RoadBlock> getAll() {
		return this.all;
	}
	
	public List<RoadBlock> getActive() {
		return this.active;
	}
	
	public List<RoadBlock> getFuture() {
		return this.future;
	}
	
	public List<RoadBlock> getPast() {
		return this.past;
	}
	
	public int getSizePast() {
		return this.past.size();
	}
	
	public int getSizeActive() {
		return this.active.size();
	}
	
	public int getSizeFuture() {
		return this.future.size();
	}
	
	public int getSize() {
		return this.all.size();
	}
	
	@Override
	public String toString() {
		return String.format("%d/%d/%d = %d", getSizePast(), getSizeActive(), getSizeFuture(), getSize()); //$NON-NLS-1$ 
	}

	/**
	 * Looks up each requested block's counterpart in the master list by id and collects it first.
	 * Removal happens afterwards, so the master list is never changed while it is being iterated.
	 * Only the first block with a matching id is removed per requested block. Ids in the master
	 * list must be non-null.
	 */
	public void delete(List<RoadBlock> roadBlocks) {
		List<RoadBlock> toDelete = new ArrayList<>();

		for(RoadBlock r : roadBlocks) {
			RoadBlock delete = null;
			for(RoadBlock rr : all) {
				if (rr.getId().equals(r.getId())) {
					delete = rr;
					break;
				}
			}
			if (delete != null) {
				toDelete.add(delete);
			}
		}

		for(RoadBlock r : toDelete) {
			all.remove(r);
		}
	}

	/**
	 * Replaces blocks by id: old copies are removed first, then the new ones are added. A new
	 * block missing a date is still removed but not re-added.
	 */
	public void update(List<RoadBlock> roadBlocks) {
		delete(roadBlocks);
		this.all.addAll(filterValidRoadBlocks(roadBlocks));
	}

	/**
	 * Remove all RoadBlock objects that are missing important information.
	 * 
	 * @param lst - list of RoadBlock objects
	 * @return list of valid RoadBlock objects
	 */
	private List<RoadBlock> filterValidRoadBlocks(List<RoadBlock> lst) {
		List<RoadBlock> filtered = new ArrayList<>();
		for(RoadBlock r : lst) {
			// Both dates are required because update() dereferences them.
			if(r.getFrom() != null && r.getTo() != null) {
				filtered.add(r);
			}
		}
		return filtered;
	}
	
}
