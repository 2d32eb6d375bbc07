/*
 * Builds the status view's SWT widgets. Each StatusGroup that still has a unit to show gets a
 * GroupingComposite in the parent's GridLayout, with one equal-width column per such group, and is
 * filled with status, header and spacer entries. When an alarm with a keyword is active and the
 * order or hide preference is set, units are laid out by the keyword's priority lists; otherwise
 * they keep group order. createControl first disposes the previous widgets and rereads
 * preferences, and each entry it builds is recorded in mapOfEntries, which callers query through
 * get, containsKey and keySet.
 */
package de.jaldavo.monitor.view.status.views.helper;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.GroupNameEntry;
import de.jaldavo.monitor.view.status.views.GroupingComposite;
import de.jaldavo.monitor.view.status.views.PrioComposite;
import de.jaldavo.monitor.view.status.views.SpacerEntry;
import de.jaldavo.monitor.view.status.views.StatusEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StatusViewControlCreator {

	/**
	 * Holds every group composite from the last build so dispose() can tear them down before a
	 * rebuild.
	 */
	private List<GroupingComposite> listOfGroupingComposite = new ArrayList<>();
	/**
	 * Keys are the unit copies made in createControl, not the group's own units, mapped to the
	 * entry widget built for them.
	 */
	private Map<StatusUnit, StatusEntry> mapOfEntries = new HashMap<>();
	/**
	 * Addresses to hide; a unit is hidden if its address, or any of its several addresses, is
	 * listed here.
	 */
	private List<String> unitsToFilter = new ArrayList<>();
	private boolean showGroupname, orderByPriority, hideWithNoPriority;
	private int height;
	/**
	 * Fetched once when the creator is built; its values are only read in updatePreferences.
	 */
	private IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
	
	/**
	 * Set on each createControl call; hasAlarm needs this flag and a non-null keyword together.
	 */
	boolean isAlarm;
	AAOKeyword keyword;
	
	/**
	 * Headers already emitted during the current build, shared across all groups and cleared only
	 * by dispose().
	 */
	List<StatusUnit> addedHeaders = new ArrayList<>();
	
	public Map<StatusUnit, StatusEntry> getMapOfEntries() {
		return mapOfEntries;
	}
	
	/**
	 * Called on every createControl, so a preference change shows up at the next rebuild.
	 */
	private void updatePreferences() {
		this.showGroupname = pref.getBoolean("de.jaldavo.monitor.view.status.groupname");
		this.orderByPriority = pref.getBoolean("de.jaldavo.monitor.view.status.order");
		this.hideWithNoPriority = pref.getBoolean("de.jaldavo.monitor.view.status.hide");
		height = StatusController.getInstance().getHeight();
	}
	
	public void createControl(Composite parent, List<StatusGroup> listOfGroups, AAOKeyword keyword, boolean isAlarm, AlarmData ad) {
		this.isAlarm = isAlarm;
		this.keyword = keyword;
		
		// Disposal must precede layout changes so old composites don't occupy the new columns.
		dispose();
		updatePreferences();
		
		// The parent must already use a GridLayout, or this cast throws ClassCastException.
		GridLayout l = (GridLayout) parent.getLayout();
		// Uses the same predicate as the skip below, so each created composite takes exactly one
		// column; three groups with one fully filtered give two columns.
		l.numColumns = (int) countNbrOfColumns(listOfGroups, isAlarm);
		l.makeColumnsEqualWidth = true;
		
		for (int i = 0; i < listOfGroups.size(); i++) {
			StatusGroup group = listOfGroups.get(i);
			
			if (!doesGroupContainElementsToDisplay(group))
				continue;
			GroupingComposite groupingComposite = new GroupingComposite(parent);
			GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
			groupingComposite.setLayoutData(gridData);
			listOfGroupingComposite.add(groupingComposite);
			
			//Copy the units so the group's own units are not changed
			
			List<StatusUnit> units = group.getUnits().stream().map(unit -> unit.copy()).collect(Collectors.toList());
					
			// The priority layout is used only with an active alarm and at least one of the hide
			// or order flags set.
			if (hasAlarm()) {
				if (hideWithNoPriority) {
					createControlWithReordering(group, groupingComposite, units);
				} else if (orderByPriority) {
					createControlWithReordering(group, groupingComposite, units);
				} else {
					createControlNoReordering(group, groupingComposite, units);
				}
			} else {
				createControlNoReordering(group, groupingComposite, units);
			}
			if (hasAlarm()) {
			}
		}
	}
	
	/**
	 * Sorts by StatusUnit's natural order when ordering is on, then emits units listed in the
	 * keyword's priority buckets before all others.
	 */
	private void createControlWithReordering(StatusGroup group, GroupingComposite groupingComposite, List<StatusUnit> units) {
		if (orderByPriority) Collections.sort(units);
		
		if (showGroupname) {
			createGroupEntryControl(group, groupingComposite);
		}
		List<StatusUnit> lstOfAllAlreadyDisplayedUnits = new ArrayList<>();
		
		// Prio runs 1 to 5 when hiding, else 1 to 6, reading keyword.getUnits() at index prio - 1,
		// so the sixth bucket is only used when units without priority stay visible.
		for (int prio = 1; prio < 6 + (hideWithNoPriority ? 0 : 1); prio++) {
			List<StatusUnit> unitsForPrio = keyword.getUnits()[prio - 1];
			
			// Each matching keyword unit is swapped for the group's own copy via indexOf, so the
			// entry map is keyed by that copy.
			List<StatusUnit> toDisplay = filterList(unitsForPrio)
				.filter(unit -> units.contains(unit))															//Show only units that match the group
				.filter(unit -> !hideWithNoPriority || unit.hasPriority())										//If hide without prio is set, only show units with prio
				.map(unit -> units.get(units.indexOf(unit)))
				.collect(Collectors.toList());
			
			toDisplay.forEach(unit -> {
				// The nearest preceding header is drawn before the first unit under it; later
				// units under the same header get none.
				Optional<StatusUnit> header = getHeaderIfAvailable(unit, units);
				if (header.isPresent()) {
					createHeaderOrSpacer(groupingComposite, header.get());
				}
				createStatusEntry(groupingComposite, unit);
				
				// Recorded so the remaining-units pass does not draw this unit a second time.
				lstOfAllAlreadyDisplayedUnits.add(unit);
			});
		}
	
		//All remaining units that were not displayed by priority
		
		List<StatusUnit> toDisplay = filterList(units)
				.filter(unit -> !lstOfAllAlreadyDisplayedUnits.contains(unit))									//Not already added
				.filter(unit -> !isAlarm || !hideWithNoPriority || unit.hasPriority())							//Only show prio when is alarm => hideWithoutPrio 
				.collect(Collectors.toList());

		// Units not in any priority bucket follow in group order; since this path runs only during
		// an alarm, the filter keeps just prioritized units when hiding is on.
		toDisplay.forEach(unit -> {
			switch (unit.getUnitType()) {
			case HEADER:
			case SPACER:
				createHeaderOrSpacer(groupingComposite, unit);		
				break;
			default:
				createStatusEntry(groupingComposite, unit);
				break;
			}
		});
	}
	
	/**
	 * An index of -1 (absent) or 0 (first) has no preceding header. For units [H1, A, B, H2, C], A
	 * yields H1, B then yields nothing because H1 was added, and C yields H2.
	 */
	private synchronized Optional<StatusUnit> getHeaderIfAvailable(StatusUnit unit, List<StatusUnit> units) {
		int index = units.indexOf(unit);
		if (index <= 0) return Optional.empty();
		// Search backwards from the unit for the nearest header
		List<StatusUnit> lst = new ArrayList<>(units.subList(0, index));
		Collections.reverse(lst);
		
		Optional<StatusUnit> header = lst.stream().filter(u -> u.getUnitType() == EUnitType.HEADER).findFirst();
		if (header.isPresent() && addedHeaders.contains(header.get())) return Optional.empty();
		if (header.isPresent()) {
			addedHeaders.add(header.get());
		}
		return header;
	}
	
	/**
	 * Leaves only real units: not filtered by address, marked shown, and neither header nor
	 * spacer.
	 */
	private Stream<StatusUnit> filterList(List<StatusUnit> units) {
		return units.stream()
				.filter(unit -> !isFiltered(unit))
				.filter(unit -> unit.isShown())	
				.filter(unit -> unit.getUnitType() != EUnitType.HEADER && unit.getUnitType() != EUnitType.SPACER);
	}
	
	/**
	 * The group name row is half the row height, wrapped in a PrioComposite.
	 */
	private void createGroupEntryControl(StatusGroup group, Composite parent) {
		PrioComposite comp = new PrioComposite(parent);
		GroupNameEntry nameEntry = new GroupNameEntry(comp, height / 2, 0);
		nameEntry.setName(group.getName());
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.heightHint = height / 2;
		nameEntry.setLayoutData(grid);

		grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.heightHint = height / 2;
		comp.setLayoutData(grid);
	}

	private boolean hasAlarm() {
		if (keyword == null || !isAlarm)
			return false;
		return true;
	}

	/**
	 * Registers the entry in mapOfEntries, replacing any entry for an equal unit.
	 */
	private StatusEntry createStatusEntry(Composite parent, StatusUnit unit) {
		StatusEntry entry = new StatusEntry(parent, height, 0);
		entry.setName(unit.getName());
		entry.setAddress(unit.getAddress());
		entry.setStatus(unit.getStatus(), unit.getPriority(), unit.isEinsatz(), unit.getStatusChanged());
		entry.setIsVehicle(unit.isVehicle());
		entry.setIsExternal(unit.isExternal());
		entry.setImage(unit.getImagePath());

		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.heightHint = height;
		entry.setLayoutData(grid);

		mapOfEntries.put(unit, entry);
		
		return entry;
	}

	/**
	 * Headers are half height and spacers full height; other unit types draw nothing.
	 */
	private void createHeaderOrSpacer(GroupingComposite groupingComposite, StatusUnit headerOrSpacer) {
		switch (headerOrSpacer.getUnitType()) {
		case HEADER:
			GroupNameEntry nameEntry = new GroupNameEntry(groupingComposite, height / 2, 0);
			nameEntry.setName(headerOrSpacer.getName());
			GridData grid = new GridData();
			grid.grabExcessHorizontalSpace = true;
			grid.horizontalAlignment = GridData.FILL;
			grid.heightHint = height / 2;
			nameEntry.setLayoutData(grid);
			break;
		case SPACER:
			SpacerEntry spacer = new SpacerEntry(groupingComposite, height, 0);
			grid = new GridData();
			grid.grabExcessHorizontalSpace = true;
			grid.horizontalAlignment = GridData.FILL;
			grid.heightHint = height;
			spacer.setLayoutData(grid);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Keeps headers and spacers in place in group order; the group name is drawn only if at least
	 * one item survives the filters.
	 */
	private void createControlNoReordering(StatusGroup group, GroupingComposite groupingComposite, List<StatusUnit> unitsSorted) {
		List<StatusUnit> toDisplay = unitsSorted.stream()
			.filter(unit -> !isFiltered(unit))
			.filter(unit -> unit.isShown())
			.filter(unit -> !isAlarm || !hideWithNoPriority || unit.hasPriority())
			.collect(Collectors.toList());

		if (!toDisplay.isEmpty() && showGroupname) {
			createGroupEntryControl(group, groupingComposite);
		}
		
		toDisplay.forEach(unit -> {
			switch (unit.getUnitType()) {
			case HEADER:
			case SPACER:
				createHeaderOrSpacer(groupingComposite, unit);		
				break;
			default:
				createStatusEntry(groupingComposite, unit);
				break;
			}
		});
	}

	/**
	 * Contains elements to display in this group
	 */
	private boolean doesGroupContainElementsToDisplay(StatusGroup group) {
		// Counts only real units, so a group holding just headers and spacers gets no column.
		Stream<StatusUnit> stream = filterList(group.getUnits());
		long cnt = 0;
		if (isAlarm && hideWithNoPriority) {
			cnt = stream.filter(unit -> unit.hasPriority()).count();
		} else {
			cnt = stream.count();
		}
		if (cnt > 0) return true;
		return false;
	}

	private long countNbrOfColumns(List<StatusGroup> listOfGroups, boolean isAlarm) {
		return listOfGroups.stream().filter(group -> doesGroupContainElementsToDisplay(group)).count();
	}

	
	/**
	 * Composites go first; entries that were their children are then already disposed, which the
	 * isDisposed check skips.
	 */
	private void dispose() {			
		listOfGroupingComposite.forEach(group -> {
			if (!group.isDisposed())
				group.dispose();
		});
		
		listOfGroupingComposite.clear();
		mapOfEntries.forEach((key, value) -> {
			if (value != null && !value.isDisposed())
				value.dispose();
		});
		mapOfEntries.clear();
		addedHeaders.clear();
	}

	/**
	 * A unit with several addresses is filtered if any one of them is in the list.
	 */
	public boolean isFiltered(StatusUnit unit) {
		if (unit.hasMultipleAddresses()) {
			for (String address : unit.getAddresses()) {
				if (unitsToFilter.contains(address))
					return true;
			}
		} else {
			if (unitsToFilter.contains(unit.getAddress()))
				return true;
			else
				return false;
		}
		
		return false;
	}

	/**
	 * Unlike the build paths, the priority check here applies whether or not an alarm is active,
	 * using the flag from the last updatePreferences.
	 */
	public boolean showUnit(StatusUnit unit) {
		if (isFiltered(unit)) return false;
		if (!unit.hasPriority() && hideWithNoPriority) return false;
		if (unit.isShown()) return true;
		return false;
	}

	
	public StatusEntry get(StatusUnit unit) {
		return mapOfEntries.get(unit);
	}

	public boolean containsKey(StatusUnit unit) {
		if (mapOfEntries == null)
			return false;
		return mapOfEntries.containsKey(unit);
	}

	public void remove(StatusUnit unit) {
		mapOfEntries.remove(unit);
	}

	public void put(StatusUnit unit, StatusEntry e) {
		mapOfEntries.put(unit, e);
	}

	public Set<StatusUnit> keySet() {
		return mapOfEntries.keySet();
	}

	/**
	 * @param unitsToFilter the unitsToFilter to set
	 */
	public void setUnitsToFilter(List<String> unitsToFilter) {
		// Stores the given list itself; it takes effect on the next isFiltered call or rebuild.
		this.unitsToFilter = unitsToFilter;
	}

}
