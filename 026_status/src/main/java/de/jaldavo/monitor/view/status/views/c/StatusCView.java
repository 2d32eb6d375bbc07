/*
 * Shows units from status groups as a grid of entries inside a scrolled area, one column per group
 * that has a shown unit, or all of them in one column. Only units on an operation or in status 3,
 * 4, 5 or C are shown, and the alarm filter can narrow this further. Opening the part registers it
 * with the StatusController, and the first build comes from a background thread that waits one
 * second and then runs createControl on the UI thread. After that, createControl disposes every
 * widget and rebuilds them from a deep copy of the groups it is given. setStatus updates a single
 * entry when that unit is already on screen and otherwise rebuilds the view.
 */
package de.jaldavo.monitor.view.status.views.c;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.IStatusView;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.GroupNameEntry;
import de.jaldavo.monitor.view.status.views.GroupingComposite;
import de.jaldavo.monitor.view.status.views.PrioComposite;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.status.views.adapters.ResizeStatusListener;
import de.jaldavo.monitor.view.status.views.helper.IBlinkInterface;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class StatusCView extends ViewPart implements IStatusView, IBlinkInterface {
	
	/***************************************************************************
	 * Attributes
	 **************************************************************************/
	
	private Composite parent;
	/**
	 * Holds the GridLayout whose column count createControl resets on each rebuild. Its size is
	 * the space that calculateHeightForElement divides among the entries.
	 */
	private Composite statusComposite;
	private ScrolledComposite scrolledComposite;
	
	/**
	 * Keys are the copies made by unit.copy() during a rebuild, not the controller's own objects.
	 * Lookups therefore rely on StatusUnit equals and hashCode.
	 */
	private final Map<StatusUnit, StatusEntry> mapOfEntries = new HashMap<StatusUnit, StatusEntry>();
	private final List<GroupingComposite> listOfGroupingComposite = new ArrayList<GroupingComposite>();

	/**
	 * Deep copy from the last createControl. The next rebuild compares against it to carry
	 * priorities forward, and setStatus changes it in place.
	 */
	private List<StatusGroup> listOfGroups;
	private AAOKeyword keyword;
	/**
	 * Re-read from the preferences on every createControl, so it stays false until the first build
	 * has run.
	 */
	private boolean showOnlyVehiclesFromAlarm = false;

	public static final String ID = "de.jaldavo.monitor.view.status.view2";
	
	@Override
	public void createPartControl(Composite parentComp) {
		this.parent = parentComp;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		statusComposite = new Composite(scrolledComposite,SWT.NONE);
		statusComposite.setLayout(new GridLayout());
		statusComposite.addControlListener(new ResizeStatusListener(statusComposite,scrolledComposite));
		scrolledComposite.setContent(statusComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		if(ThemeManager.THEME == ETheme.DARK){
			Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			parentComp.setBackground(black);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		}else{
			Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND");
			parentComp.setBackground(background);
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}
		// The controller gets this view as both status view and blink target, and dispose undoes
		// both.
		StatusController.getInstance().registerStatusView(this);
		StatusController.getInstance().registerBlinkInterface(this);
		// Delays the first build by one second, then runs it through syncExec on the UI thread. If
		// the sleep is interrupted, the first build is skipped and the view stays empty until the
		// controller calls createControl or setStatus.
		Thread d = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
						}
					});
				} catch (InterruptedException e) {}
			}
		});
		d.start();
	}

	@Override
	public synchronized void createControl(final List<StatusGroup> lstOfStatusGroups, final AAOKeyword currentKeyword, final boolean isAlarmOngoing, AlarmData ad) {
		// The incoming list is deep-copied so that changing the copy does not touch the
		// controller's groups. When the group count matches the previous build, units are paired
		// by position. A new unit with no priority takes the old unit's priority and operation
		// flag, so these survive a rebuild. Units beyond the old group's size have no partner and
		// are skipped.
		List<StatusGroup> copy = DeepCopy.copy(lstOfStatusGroups);
		if(listOfGroups != null && copy.size() == listOfGroups.size()){
			for (int i = 0; i < copy.size(); i++) {
				StatusGroup g1 = copy.get(i);
				StatusGroup g2 = listOfGroups.get(i);
				for (int ii = 0; ii < g1.getUnits().size(); ii++) {
					StatusUnit u1 = g1.getUnits().get(ii);
					if(ii >= g2.getUnits().size()){
						continue;
					}
					StatusUnit u2 = g2.getUnits().get(ii);
					if(u2.hasPriority() && !u1.hasPriority()){
						u1.setPriority(u2.getPriority());
						u1.setIsEinsatz(u2.isEinsatz());
					}
				}
			}
		}
		this.listOfGroups = copy;
		this.keyword = currentKeyword;
		
		// All old widgets are disposed before the new ones are built, so each call fully replaces
		// the view.
		for (GroupingComposite g : listOfGroupingComposite) {
			if(!g.isDisposed()){
				g.dispose();
			}
		}
		listOfGroupingComposite.clear();
		for (StatusUnit unit : mapOfEntries.keySet()) {
			StatusEntry e = mapOfEntries.get(unit);
			if(!e.isDisposed()){
				e.dispose();
			}
		}
		mapOfEntries.clear();
		
		int nbrOfMaxUnitsOfAllGroups = 0;
		int nbrOfAllUnits = 0;
		int nbrOfGroups = 0;
		
		// Counts come only from shown units. For example, groups with 3, 0 and 2 shown units give
		// nbrOfGroups=2, nbrOfAllUnits=5 and nbrOfMaxUnitsOfAllGroups=3.
		for (StatusGroup group : listOfGroups) {
			boolean countAdded = false;
			int tmp = 0;
			for (StatusUnit unit : group.getUnits()) {
				if(showUnit(unit, currentKeyword)){
					if(countAdded == false){
						nbrOfGroups++;
						countAdded = true;
					}
					tmp++;
					nbrOfAllUnits++;
				} 
			}
			if(tmp > nbrOfMaxUnitsOfAllGroups)
				nbrOfMaxUnitsOfAllGroups = tmp; 
		}
		
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		boolean showGroupname = pref.getBoolean("de.jaldavo.monitor.view.status.groupname");
		boolean showOnlyOneColumn = pref.getBoolean("de.jaldavo.monitor.view.status.c.oneColumn");
		EMaxHeightMode maxHeightMode = EMaxHeightMode.parse(pref.getString("de.jaldavo.monitor.view.status.c.max.type"));
		showOnlyVehiclesFromAlarm = pref.getBoolean("de.jaldavo.monitor.view.status.c.onlyAlarm");
		
		
		GridLayout lay = ((GridLayout)statusComposite.getLayout());
		
		// In one-column mode all groups share one GroupingComposite, which is created lazily
		// below. Otherwise each group that has a shown unit gets its own column.
		if(showOnlyOneColumn)
			lay.numColumns = 1;
		else
			lay.numColumns = nbrOfGroups;
		lay.makeColumnsEqualWidth = true;
		
		int height = calculateHeightForElement(nbrOfMaxUnitsOfAllGroups, nbrOfAllUnits, showGroupname, showOnlyOneColumn, maxHeightMode);
		
		GroupingComposite groupingComposite = null;
		for (int i = 0; i < listOfGroups.size(); i++) {
			StatusGroup group = listOfGroups.get(i);
			
			boolean hasSomeonePrioInThisGroup = false;
			for (StatusUnit unit : group.getUnits()) {
				if(showUnit(unit, currentKeyword)){
					hasSomeonePrioInThisGroup = true;
					break;
				} 
			}
			
			// Despite its name, the flag only records that the group has at least one shown unit.
			// Groups with none get no composite and no column.
			if(hasSomeonePrioInThisGroup){
				if(showOnlyOneColumn){
					if(groupingComposite == null)
						groupingComposite = new GroupingComposite(statusComposite);
				}else{
					groupingComposite = new GroupingComposite(statusComposite);
				}
				
				GridData gridData = new GridData(GridData.FILL_BOTH);
				groupingComposite.setLayoutData(gridData);
				listOfGroupingComposite.add(groupingComposite);
				
				boolean firstEntry = true;
				List<StatusUnit> units = group.getUnits();
				List<StatusUnit> unitsSorted = new ArrayList<StatusUnit>();
				for (StatusUnit unit : units) {
					if(!showUnit(unit, currentKeyword))
						continue;
					unitsSorted.add(unit.copy());
				}
				// With a keyword, units are placed in the order of the keyword's priority lists, 1
				// to 5, plus list 6 when the hide preference is off, matched by equals. Units on
				// no list follow in their original order. Without a keyword, StatusUnit's natural
				// ordering is used.
				if(pref.getBoolean("de.jaldavo.monitor.view.status.order")){
					if(keyword != null){
						List<StatusUnit> tmp = new ArrayList<StatusUnit>();
						for(int prio = 1; prio < 6 + (pref.getBoolean("de.jaldavo.monitor.view.status.hide")?0:1); prio++){
							List<StatusUnit> unitsForPrio = keyword.getUnits()[prio-1];
							for (StatusUnit unit : unitsForPrio) {
								if(unitsSorted.contains(unit))
									tmp.add(unitsSorted.get(unitsSorted.indexOf(unit)));
							}
						} 
						List<StatusUnit> savedUnits = new ArrayList<>(unitsSorted);
						unitsSorted.clear();
						unitsSorted.addAll(tmp);
						for (StatusUnit u : savedUnits) {
							if(unitsSorted.contains(u))
								continue;
							unitsSorted.add(u);
						}
					}else{
						Collections.sort(unitsSorted);
					}
				} 
				for (StatusUnit unit : unitsSorted) {
					// The group name appears once per group, above its first shown unit, and only
					// in multi-column mode. It is built at half the entry height. In the
					// max-height modes its height hint is the controller height, which is the
					// amount calculateHeightForElement subtracted for the name row.
					if(showGroupname && firstEntry && !showOnlyOneColumn){
						PrioComposite comp = new PrioComposite(groupingComposite);
						GroupNameEntry nameEntry = new GroupNameEntry(comp, height/2, 0);
						nameEntry.setName(group.getName());
						
						int gridHeightHint = 0;
						switch(maxHeightMode){
						case MAX_HEIGHT:
						case MAX_HEIGHT_WITH_LIMIT:
							gridHeightHint = StatusController.getInstance().getHeight();
							break;
						case NORMAL:
						default:
							gridHeightHint = height / 2;
						}
						GridData grid = new GridData();
						grid.grabExcessHorizontalSpace = true;
						grid.horizontalAlignment = SWT.FILL;
						grid.heightHint = gridHeightHint;
						nameEntry.setLayoutData(grid);
						
						grid = new GridData();
						grid.grabExcessHorizontalSpace = true;
						grid.horizontalAlignment = SWT.FILL;
						grid.heightHint = gridHeightHint;
						comp.setLayoutData(grid);
						firstEntry = false;
					}
					
					// A HEADER unit can trigger the group name above but never gets a StatusEntry
					// of its own.
					if(unit.getUnitType() == EUnitType.HEADER){
						continue;
					}
					
					StatusEntry entry = new StatusEntry(groupingComposite, height, 0);
					entry.setName(unit.getName());
					entry.setAddress(unit.getAddress());
					entry.setStatus(unit.getStatus(), unit.getPriority(), unit.isEinsatz(), unit.getStatusChanged());
					entry.setIsVehicle(unit.isVehicle());
					entry.setIsExternal(unit.isExternal());
					entry.setImage(unit.getImagePath());
					
					GridData grid = new GridData();
					grid.grabExcessHorizontalSpace = true;
					grid.horizontalAlignment = SWT.FILL;
					switch(maxHeightMode){
					case MAX_HEIGHT:
					case MAX_HEIGHT_WITH_LIMIT:
						grid.heightHint = height;
						// In the max-height modes, the negative indent pulls each entry up into
						// the space left by the grid spacing.
						grid.verticalIndent = -10;
						break;
					case NORMAL:
					default:
						grid.heightHint = height;
					}
					entry.setLayoutData(grid);
					mapOfEntries.put(unit,entry);
				}
			}
		}
		
		if(keyword != null)
			setPartName(keyword.toString());
		else
			setPartName(Messages.StatusCView_ViewTitle);
		
		parent.redraw();
		parent.layout();
		parent.update();
		statusComposite.redraw();
		statusComposite.layout();
		statusComposite.update();
	}
	
	/**
	 * 
	 * @param nbrOfMaxUnitsOfAllGroups the maximum of the numbers of vehicles of all {@link StatusGroup}s
	 * @param nbrOfAllUnits all vehicles of all {@link StatusGroup}s
	 * @param showGroupname show the name of the groups over the vehicles
	 * @param showOnlyOneColumn show only one colum
	 * @param maxHeightMode the mode:<br>
	 * 					<ul>
	 * 					<li>{@link EMaxHeightMode#MAX_HEIGHT_WITH_LIMIT} will return {@link StatusController#getHeight()} if the height of the composite is bigger / number of vehicles</li>
	 * 					<li>{@link EMaxHeightMode#MAX_HEIGHT} will return the height of the composite / number of vehicles</li>
	 * 					<li>{@link EMaxHeightMode#NORMAL} will return {@link StatusController#getHeight()}</li>
	 * 					</ul>
	 * @return the height of one element
	 */
	private int calculateHeightForElement(int nbrOfMaxUnitsOfAllGroups, int nbrOfAllUnits, boolean showGroupname, boolean showOnlyOneColumn, EMaxHeightMode maxHeightMode){
		// The controller height is the default. It is also the upper limit in
		// MAX_HEIGHT_WITH_LIMIT and the space reserved for the group name row.
		int height = StatusController.getInstance().getHeight();
		
		switch(maxHeightMode){
		case MAX_HEIGHT:
		case MAX_HEIGHT_WITH_LIMIT:
			// Example: a 600-pixel composite, controller height 50 and at most 5 units per group,
			// with group names shown, gives (600-50)/5 = 110. MAX_HEIGHT_WITH_LIMIT then clamps
			// this to 50. In one-column mode the divisor is nbrOfAllUnits, which cannot be zero
			// here because the largest group count is not. When no unit is shown, the controller
			// height is kept.
			if(nbrOfMaxUnitsOfAllGroups != 0){
				if(showOnlyOneColumn){
					height = statusComposite.getSize().y / nbrOfAllUnits;
				}else if(showGroupname){
					height = (statusComposite.getSize().y - height) / nbrOfMaxUnitsOfAllGroups;
				}else {
					height = statusComposite.getSize().y / nbrOfMaxUnitsOfAllGroups;
				}
			}
			if(maxHeightMode == EMaxHeightMode.MAX_HEIGHT_WITH_LIMIT){
				if(height > StatusController.getInstance().getHeight())
					height = StatusController.getInstance().getHeight();
			}
			break;
		case NORMAL: 
			height = StatusController.getInstance().getHeight();
			break;
		}
		return height;
	}
	
	/**
	 * A unit counts as visible when it is on an operation or in status 3, 4, 5 or C. The alarm
	 * filter can only hide such units, and it applies only when the preference is on and a keyword
	 * is given.
	 */
	private boolean showUnit(StatusUnit unit, AAOKeyword currentKeyword){
		boolean showUnit = false;
		if(unit.isEinsatz()){
			showUnit = true;
		}else {
			switch (unit.getStatus()) {
			case STATUS_3:
			case STATUS_4:
			case STATUS_5:
			case STATUS_C:
				showUnit = true;
			default:break;
			} 
		}
		if(showUnit){
			if(showOnlyVehiclesFromAlarm && currentKeyword != null){
				return currentKeyword.isUnitPartOfAAO(unit); 
			}else
				return true;
		} 
		return false;
	}
	
	@Override
	public void updateUI() {
		// Redraws and lays out the existing widgets without rebuilding them.
		parent.redraw();
		parent.layout();
		parent.update();
		statusComposite.redraw();
	}

	@Override
	public void setStatus(StatusUnit unit, EStatus status, EPriority prio, AlarmData ad) {
		if(mapOfEntries == null){
			// Passing a null keyword skips the alarm filter, so any unit on an operation or in a
			// shown status triggers a full rebuild.
			if(showUnit(unit, null)){
				createControl(StatusController.getInstance().getListOfStatusGroups(), this.keyword, false, null);
			}
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			return;
		}
		boolean found = false;
		// The search also writes the new status at once, using IGNORE when no priority is given.
		for (StatusUnit u : mapOfEntries.keySet()) {
			if(u.equals(unit)){
				mapOfEntries.get(unit).setStatus(status, prio == null ? EPriority.IGNORE : prio , unit.isEinsatz(), unit.getStatusChanged());
				found = true;
				break;
			}
		}
		
		if(!found){
			// A unit that was not on screen forces a rebuild if it is now visible. In both cases
			// the change is logged.
			if(showUnit(unit, null)){
				createControl(StatusController.getInstance().getListOfStatusGroups(), this.keyword, false, null);
			}
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			return;
		}else if(status == EStatus.STATUS_1 || status == EStatus.STATUS_2){
			// only the first unit with this address in each group is reset
			for (StatusGroup g : listOfGroups) {
				for (StatusUnit s : g.getUnits()) {
					if(s.getAddress().equals(unit.getAddress())){
						s.setStatus(status, false);
						s.setPriority(EPriority.IGNORE);
						break;
					}
				}
			}
			createControl(StatusController.getInstance().getListOfStatusGroups(), this.keyword, false, null);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			return;
		}
		
		// For any other status, this call overwrites the one made during the search. When prio is
		// null, it keeps the unit's own priority instead of IGNORE.
		for (StatusUnit u : mapOfEntries.keySet()) {
			if(u.equals(unit)){
				mapOfEntries.get(unit).setStatus(status, prio == null ? unit.getPriority() : prio, unit.isEinsatz(), unit.getStatusChanged());
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
				break;
			}
		}
		
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregisters from the controller so that it stops sending status and blink calls to a
		// disposed view.
		StatusController.getInstance().unregisterStatusView(this);
		StatusController.getInstance().unregisterBlinkInterface(this);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void unitAddressChanged(StatusUnit unit, String oldAddress, String newAddress) {
	}

	@Override
	public StatusEntry getStatusEntry(StatusUnit unit) {
		// Returns null until the unit has been built into an entry, and after a rebuild in which
		// the unit was not shown.
		return mapOfEntries.get(unit);
	}

	@Override
	public boolean hasStatusEntryForStatusUnit(StatusUnit unit) {
		return mapOfEntries.containsKey(unit);
	}

}
