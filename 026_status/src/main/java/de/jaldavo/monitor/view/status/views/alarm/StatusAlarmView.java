/*
 * An Eclipse view lists status units in grouped columns, can hide units with no alarm, and labels
 * each unit with text taken from its alarm data. createPartControl builds a scrolled container and
 * loads the view's options from a settings file, or else from the memento. It then adds menu
 * actions, registers with StatusController, and schedules the first build on the UI thread. The
 * controller calls createControl to rebuild every widget and setStatus to update one entry. Alarm
 * data is kept in two maps keyed by unit address, and the status-based map wins over the
 * keyword-based one when both hold a unit.
 */
package de.jaldavo.monitor.view.status.views.alarm;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.alarmparams.KeywordTitleDialog;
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
import de.jaldavo.monitor.view.status.views.SpacerEntry;
import de.jaldavo.monitor.view.status.views.adapters.ResizeStatusListener;
import de.jaldavo.monitor.view.status.views.c.DeepCopy;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class StatusAlarmView extends ViewPart implements IStatusView {

	/**
	 * Kept so createControl and updateUI can lay out and redraw the whole view, not just the inner
	 * composite.
	 */
	private Composite parent;
	/**
	 * Holds the GridLayout whose column count createControl recomputes on every build.
	 */
	private Composite statusComposite;
	private ScrolledComposite scrolledComposite;
	private Action actionOneColumn;
	private Action actionHide;
	private IMemento memento;
	/**
	 * Widgets from the last build, keyed by copies of the shown units; createControl disposes and
	 * clears them before rebuilding, and setStatus finds an entry through StatusUnit.equals.
	 */
	private final Map<StatusUnit, StatusAlarmEntry> mapOfEntries = new HashMap<StatusUnit, StatusAlarmEntry>();
	/**
	 * Alarm data keyed by unit address, filled when createControl gets both a keyword and alarm
	 * data; cleared only when createControl gets neither.
	 */
	private final Map<String, AlarmData> mapOfAlarmDataByAAO = new HashMap<String, AlarmData>();
	/**
	 * Alarm data keyed by unit address, set by setStatus and removed when a unit reports STATUS_1
	 * or STATUS_2; createControl checks it before the keyword-based map.
	 */
	private final Map<String, AlarmData> mapOfAlarmDataByStatus = new HashMap<String, AlarmData>();
	/**
	 * In single-column mode the one shared GroupingComposite is added once per shown group, so the
	 * disposal loop checks isDisposed to skip repeats.
	 */
	private final List<GroupingComposite> listOfGroupingComposite = new ArrayList<GroupingComposite>();
	/**
	 * Deep copy from the last build; its priorities are carried by position into the next copy.
	 */
	private List<StatusGroup> listOfGroups;
	/**
	 * Last keyword passed to createControl, reused when setStatus triggers a rebuild.
	 */
	private AAOKeyword keyword;

	/**
	 * Parameter key, or keys joined with "+", whose values setAd shows on each entry.
	 */
	private String field = "keyword";
	private boolean singleColumn = false;
	/**
	 * When true, showUnit filters units by status, Einsatz flag and priority.
	 */
	private boolean hideWithNoAlarm = true;
	

	/**
	 * Used by the duplicate action to open another instance of this view.
	 */
	public static final String ID = "de.jaldavo.monitor.view.status.view.alarm";
	
	@Override
	public void createPartControl(Composite parentComp) {
		parent = parentComp;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// Both scroll directions are enabled; expand flags make the content fill the viewport when
		// it is smaller than the view.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);

		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		statusComposite.setLayout(new GridLayout());
		statusComposite.addControlListener(new ResizeStatusListener(statusComposite, scrolledComposite));
		
		
		scrolledComposite.setContent(statusComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// A settings file takes precedence: the memento stored by init is read only when no file
		// was loaded.
		boolean loadedFromSettingsFile = loadViewSettings();

		if (!loadedFromSettingsFile && memento != null && memento.getChild("statusAlarmView") != null) {
			field = memento.getChild("statusAlarmView").getString("field");
			// getBoolean returns null for a missing key, so missing values keep the defaults: true
			// for hiding and false for single column.
			hideWithNoAlarm = memento.getChild("statusAlarmView").getBoolean("hideWithNoAlarm") == null ? true : memento.getChild("statusAlarmView").getBoolean("hideWithNoAlarm");
			singleColumn = memento.getChild("statusAlarmView").getBoolean("singleColumn") == null ? false : memento.getChild("statusAlarmView").getBoolean("singleColumn");
		}
		
		// Dark theme uses system black; otherwise the shared background colour is applied to every
		// layer and the shell.
		if(ThemeManager.THEME == ETheme.DARK) {
			final Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			parentComp.setBackground(black);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		} else {
			final Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND");
			parentComp.setBackground(background);
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}
		
		final IActionBars bars = getViewSite().getActionBars();
		// Each copy gets the current time in milliseconds as its secondary id, so it saves and
		// loads its own settings_alarm_<id>.xml file.
		final Action duplicate = new Action(){
			@Override
			public void run() {
				final IWorkbench wb = PlatformUI.getWorkbench();
				final IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				final IWorkbenchPage page = win.getActivePage();
				try {
					page.showView(ID, System.currentTimeMillis() + "", IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusView_CouldNotDuplicate, e));
				}
			}
		};
		duplicate.setText(Messages.StatusView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.status", "icons/copy_edit_co.gif"));
		bars.getMenuManager().add(duplicate);
		

		// Toggling rebuilds with no keyword and no alarm data, which also resets the copied
		// priorities and clears the keyword-based alarm map.
		actionOneColumn = new Action(Messages.StatusAlarmView_SingleColumn, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				singleColumn = actionOneColumn.isChecked();
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
					}
				});
				saveViewSettings();
			}

		};
		bars.getMenuManager().add(actionOneColumn);
		// Checked after loading so the menu matches the restored setting.
		actionOneColumn.setChecked(singleColumn);

		actionHide = new Action(Messages.StatusAlarmView_Hide, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				hideWithNoAlarm = actionHide.isChecked();
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
					}
				});
				saveViewSettings();
			}

		};
		bars.getMenuManager().add(actionHide);
		actionHide.setChecked(hideWithNoAlarm);

		// Only stores and saves the new key; existing entries show it once they are rebuilt or
		// updated through setAd.
		final Action actionChooseField = new Action(Messages.StatusAlarmView_ChooseField, Action.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), field);
				if(dlg.open() == Window.OK) {
					field = dlg.getKey();
					saveViewSettings();
				}
			}
		};
		actionChooseField.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.status", "icons/types.gif"));
		bars.getMenuManager().add(actionChooseField);


		// From here on the controller may call createControl and setStatus on this view.
		StatusController.getInstance().registerStatusView(this);

		// build the initial view delayed, once the controller has its groups
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// If the thread is interrupted during the sleep, the initial build is skipped.
					Thread.sleep(1000);
					Display.getDefault().syncExec(new Runnable() {
						
						@Override
						public void run() {
							createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
						}
					});
				} catch (InterruptedException e) {
				}
				
			}
		});
		t.start();
		
	}
	
	/**
	 * Writes the three options under the plugin state location, in settings_alarm.xml or
	 * settings_alarm_<secondaryId>.xml for duplicated views; save errors are logged, not thrown.
	 */
	private void saveViewSettings() {
		DialogSettings dialogSettings = new DialogSettings("de.jaldavo.monitor.view.status");
		dialogSettings.put("field", field);
		dialogSettings.put("singleColumn", singleColumn);
		dialogSettings.put("hideWithNoAlarm", hideWithNoAlarm);
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings_alarm.xml";
		if(secondaryId != null)
			fileName = String.format("settings_alarm_%s.xml", secondaryId);
		final File settingsPath = stateLocation.append(fileName).toFile();
		try {
			dialogSettings.save(settingsPath.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusView_ErrorSavingSettings, e));
		}
	}
	
	/**
	 * Returns true only when the per-view file exists and loads. A missing boolean key parses as
	 * false, so hideWithNoAlarm defaults to false here, unlike the memento path.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings_alarm.xml";
		if(secondaryId != null)
			fileName = String.format("settings_alarm_%s.xml", secondaryId);
		
		final File settingsPath = stateLocation.append(fileName).toFile();
		if(settingsPath.exists() && settingsPath.isFile()) {
			DialogSettings dialogSettings = new DialogSettings("de.jaldavo.monitor.view.status");
			try {
				dialogSettings.load(settingsPath.getAbsolutePath());
				field = dialogSettings.get("field");
				singleColumn = Boolean.parseBoolean(dialogSettings.get("singleColumn"));
				hideWithNoAlarm = Boolean.parseBoolean(dialogSettings.get("hideWithNoAlarm"));
				return true;
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusAlarmView_ErrorLoadingSettings, e));
			}
		}
		return false;
	}

	/**
	 * Runs before createPartControl, which reads the stored memento.
	 */
	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		this.memento = mem;
		super.init(site, mem);
	}
	

	@Override
	public void createControl(List<StatusGroup> lstOfGroups, AAOKeyword keyword, boolean alarm, AlarmData ad) {
		// Without alarm data, priorities and Einsatz flags on the previous copy are reset, so the
		// merge below carries none of them over.
		if(ad == null) {
			if(listOfGroups != null) {
				for(StatusGroup group : listOfGroups) {
					for(StatusUnit unit : group.getUnits()) {
						unit.setPriority(EPriority.NONE);	
						unit.setIsEinsatz(false);
					}
				}
			}
			if(keyword == null) {
				mapOfAlarmDataByAAO.clear();
			}
		}
		
		// Every unit in the keyword's list is mapped by address to this alarm data; entries for
		// other units remain.
		if(keyword != null && ad != null) {
			for(StatusUnit unit : keyword.getUnitsInAAO()){
				mapOfAlarmDataByAAO.put(unit.getAddress(), ad);
			}
		}
		
		// Works on a deep copy of the controller's groups. Priorities are merged by position only
		// when the group count matches, and only onto a unit without a priority. Example: if old
		// group 0, unit 2 had a priority and the new unit 2 has none, the new unit takes that
		// priority and its Einsatz flag.
		final List<StatusGroup> copy = DeepCopy.copy(lstOfGroups);
		if(listOfGroups != null && copy.size() == listOfGroups.size()) {
			for(int i = 0; i < copy.size(); i++) {
				StatusGroup g1 = copy.get(i);
				StatusGroup g2 = listOfGroups.get(i);
				for(int ii = 0 ; ii < g1.getUnits().size(); ii++) {
					StatusUnit u1 = g1.getUnits().get(ii);
					if(g2.getUnits().size() > ii) {
						StatusUnit u2 = g2.getUnits().get(ii);
						if(u2.hasPriority() && !u1.hasPriority()) {
							u1.setPriority(u2.getPriority());
							u1.setIsEinsatz(u2.isEinsatz());
						}
					}
				}
			}
		}
		listOfGroups = copy;
		this.keyword = keyword;
		
		
		// Old widgets are removed before the new ones are created in the same parent.
		for(GroupingComposite g : listOfGroupingComposite) {
			if(!g.isDisposed())
				g.dispose();
		}
		listOfGroupingComposite.clear();
		for(StatusUnit unit : mapOfEntries.keySet()) {
			StatusAlarmEntry e = mapOfEntries.get(unit);
			if(!e.isDisposed())
				e.dispose();
		}
		mapOfEntries.clear();

		// Counts the groups with at least one shown unit to get the column count; for shown counts
		// 2, 0 and 5, nbrOfGroups is 2.
		int nbrOfMaxUnitsOfAllGroups = 0;
		int nbrOfGroups = 0;
		for (StatusGroup group : listOfGroups) {
			boolean countAdded = false;
			int tmp = 0;
			for (StatusUnit unit : group.getUnits()) {
				if (showUnit(unit)) {
					if (!countAdded) {
						nbrOfGroups++;
						countAdded = true;
					}
					tmp++;
				}
			}
			if (tmp > nbrOfMaxUnitsOfAllGroups)
				nbrOfMaxUnitsOfAllGroups = tmp;
		}
		
		final IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		boolean showGroupname = pref.getBoolean("de.jaldavo.monitor.view.status.groupname");
		// Returns after the maps, listOfGroups and keyword are updated but before any widget is
		// created.
		if (statusComposite.isDisposed()) {
			return;
		}
		
		// The cast relies on the GridLayout set in createPartControl.
		final GridLayout lay = (GridLayout) statusComposite.getLayout();
		if (singleColumn)
			lay.numColumns = 1;
		else
			lay.numColumns = nbrOfGroups;

		lay.makeColumnsEqualWidth = true;
		
		// Unit rows use this height; the group name row uses half of it.
		int height = StatusController.getInstance().getHeight();

		
		GroupingComposite inst = null;

		for (int i = 0; i < listOfGroups.size(); i++) {
			final StatusGroup group = listOfGroups.get(i);
			boolean hasSomeonePrioInThisGroup = false;
			for (final StatusUnit unit : group.getUnits()) {
				if (showUnit(unit)) {
					hasSomeonePrioInThisGroup = true;
					break;
				}
			}
			
			if (hasSomeonePrioInThisGroup) {
				// Single column puts every shown group into one composite created on first use;
				// otherwise each shown group gets its own.
				if (singleColumn) {
					if (inst == null) {
						inst = new GroupingComposite(statusComposite);
					}
				} else {
					inst = new GroupingComposite(statusComposite);
				}

				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				inst.setLayoutData(gridData);
				listOfGroupingComposite.add(inst);
				
				boolean firstEntry = true;

				List<StatusUnit> units = group.getUnits();
				List<StatusUnit> unitsSorted = new ArrayList<>();
				for (StatusUnit unit : units) {
					if (!showUnit(unit))
						continue;
					// Copies become the keys of mapOfEntries, so setStatus matches units through
					// equals rather than identity.
					unitsSorted.add(unit.copy());
				}
				
				// With a keyword, units are reordered by the keyword's priority lists 1 to 5, or 1
				// to 6 when the hide preference is off, and units in none of those lists are
				// dropped. Example: hide on gives prio 1..5, reading array indices 0..4. Without a
				// keyword, StatusUnit's natural order is used.
				if(pref.getBoolean("de.jaldavo.monitor.view.status.order")) {
					if(keyword != null) {
						List<StatusUnit> tmp = new ArrayList<>();
						for(int prio = 1; prio < 6+(pref.getBoolean("de.jaldavo.monitor.view.status.hide") ? 0 : 1) ; prio++) {
							List<StatusUnit> unitsForPrio = keyword.getUnits()[prio-1];
							for(StatusUnit unit : unitsForPrio) {
								if(unitsSorted.contains(unit)) {
									tmp.add(unitsSorted.get(unitsSorted.indexOf(unit)));
								}
							}
						}
						unitsSorted.clear();
						unitsSorted.addAll(tmp);
					}else 
						Collections.sort(unitsSorted);
				}
				
				
				// Spacers are left out in single-column mode, where groups share one composite.
				for (StatusUnit unit : unitsSorted) {
					if(unit.getUnitType() == EUnitType.SPACER && singleColumn)
						continue;
					// The group name row goes before the first listed unit, once per group, and
					// only in multi-column mode when the preference is set.
					if (showGroupname && firstEntry && !singleColumn) {
						PrioComposite comp = new PrioComposite(inst);
						GroupNameEntry nameEntry = new GroupNameEntry(comp, height / 2, SWT.NONE);
						nameEntry.setName(group.getName());
						GridData data = new GridData();
						data.grabExcessHorizontalSpace = true;
						data.horizontalAlignment = GridData.FILL;
						data.heightHint = height / 2;
						nameEntry.setLayoutData(data);
						data = new GridData();
						data.grabExcessHorizontalSpace = true;
						data.horizontalAlignment = GridData.FILL;
						data.heightHint = height / 2;
						comp.setLayoutData(data);
						firstEntry = false;
					}
					switch(unit.getUnitType()) {
					// Inside the switch, continue moves on to the next unit, so headers get no
					// widget.
					case HEADER: continue;
					case SPACER: 
						final SpacerEntry spacer = new SpacerEntry(inst, height, SWT.NONE);
						GridData data = new GridData();
						data.grabExcessHorizontalSpace = true;
						data.horizontalAlignment = GridData.FILL;
						data.heightHint = height;
						spacer.setLayoutData(data);
						break;
					default:
						final StatusAlarmEntry entry = new StatusAlarmEntry(inst, height, SWT.NONE);
						entry.setName(unit.getName());
						entry.setAddress(unit.getAddress());
						entry.setIsExternal(unit.isExternal());
						entry.setStatus(unit.getStatus(), unit.getPriority(), unit.isEinsatz());
						entry.setIsVehicle(unit.isVehicle());
						
						
						// Status-based alarm data overrides keyword-based data for the same
						// address.
						AlarmData adForEntry = null;
						if(mapOfAlarmDataByStatus.containsKey(unit.getAddress())) {
							adForEntry = mapOfAlarmDataByStatus.get(unit.getAddress());
						}
						if(adForEntry == null && mapOfAlarmDataByAAO.containsKey(unit.getAddress())) {
							adForEntry = mapOfAlarmDataByAAO.get(unit.getAddress());
						}
						
						if(adForEntry != null) {
							setAd(adForEntry, entry);
						}
						
						GridData data1 = new GridData();
						data1.grabExcessHorizontalSpace = true;
						data1.horizontalAlignment = GridData.FILL;
						data1.heightHint = height;
						entry.setLayoutData(data1);
						mapOfEntries.put(unit, entry);
						break;
					}
				}
			}
		}
		// Both composites are laid out again so the new children are sized and the scroll area
		// recalculated.
		parent.redraw();
		parent.layout();
		parent.update();

		statusComposite.redraw();
		statusComposite.layout();
		statusComposite.update();
	}

	private void setAd(AlarmData adForEntry, StatusAlarmEntry entry) {
		// several parameters may be combined with "+"
		if(field.contains("+")) {
			// The "+" is escaped because split takes a regex. Missing parameters are skipped and
			// the rest are joined with spaces; for "a+b" with only b set, the text is b's value.
			final String[] fields = field.split("\\+");
			StringBuffer buf = new StringBuffer();
			for(String s : fields) {
				if(adForEntry.getParameters().get(s) != null) {
					buf.append(adForEntry.getParameters().get(s));
					buf.append(" ");
				}
			}
			entry.setAd(buf.toString().trim(), adForEntry.getDate());
		} else
			entry.setAd(adForEntry.getParameter(field), adForEntry.getDate());
	}

	/**
	 * With hiding off every unit is shown. Otherwise an Einsatz unit is shown; statuses 3, 4, 5
	 * and C are shown; 1, 2, 6, 7 and 8 are hidden; any other status depends on whether the unit
	 * has a priority.
	 */
	private boolean showUnit(StatusUnit unit) {
		if(!hideWithNoAlarm)
			return true;
		
		if(unit.isEinsatz())
			return true;
		
		switch (unit.getStatus()) {
		case STATUS_1:
			return false;
		case STATUS_2:
			return false;
		case STATUS_3:
			return true;
		case STATUS_4:
			return true;
		case STATUS_5:
			return true;
		case STATUS_6:
			return false;
		case STATUS_7:
			return false;
		case STATUS_8:
			return false;
		case STATUS_C:
			return true;
		}
		
		if (unit.hasPriority())
			return true;

		return false;
	}
	
	
	@Override
	public void unitAddressChanged(StatusUnit unit, String oldAddress, String newAddress) {
	}

	/**
	 * Redraws and relayouts without rebuilding entries.
	 */
	@Override
	public void updateUI() {
		
		parent.redraw();
		parent.layout();
		parent.update();
		statusComposite.redraw();
		
		
	}
	
	/**
	 * Updates the matching entry in place when it exists. STATUS_C or STATUS_EINSATZ with alarm
	 * data stores the data and shows it, while STATUS_1 or STATUS_2 removes it. A unit without an
	 * entry triggers a full rebuild if it should now be shown.
	 */
	@Override
	public void setStatus(final StatusUnit unit, final EStatus status, final EPriority prio, AlarmData ad) {
		if (mapOfEntries == null) {
			if(showUnit(unit))
				createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, false, null);
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			return;
		}
		
		boolean found = false;
		for (StatusUnit u : mapOfEntries.keySet()) {
			if (u.equals(unit)) {
				StatusAlarmEntry en = mapOfEntries.get(unit);
				// A missing priority becomes IGNORE on this first update.
				en.setStatus(status, (prio == null ? EPriority.IGNORE : prio), unit.isEinsatz());
				if(ad != null && (status == EStatus.STATUS_C || EStatus.STATUS_EINSATZ == status)) {
					mapOfAlarmDataByStatus.put(unit.getAddress(), ad);
					setAd(ad, en);
				}							
				if(status == EStatus.STATUS_1 || status == EStatus.STATUS_2) {
					mapOfAlarmDataByStatus.remove(unit.getAddress());
					en.clearAd();
				}
				found = true;
				break;
			}
		}
		
		if(!found) {
			if (showUnit(unit)) {
				if(ad != null) {
					// Stored before the rebuild so the new entry finds its alarm data in the
					// status map.
					mapOfAlarmDataByStatus.put(unit.getAddress(), ad);
				}
				createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, false, null);
			}
			Activator.getDefault().getLog()
			.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			return;
		}
		
		// When hiding is on, a unit going to status 1 or 2 is updated in the local copy and the
		// view is rebuilt, so the filter is applied again.
		if(hideWithNoAlarm && (status == EStatus.STATUS_1 || status == EStatus.STATUS_2)) {
			for (StatusGroup g : listOfGroups) {
				for (StatusUnit s : g.getUnits()) {
					if (s.getAddress().equals(unit.getAddress())) {
						s.setStatus(status, false);
						s.setPriority(EPriority.IGNORE);
						break;
					}
				}
			}
			createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, false, null);
			Activator.getDefault().getLog()
			.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
			
		} else {
			for (StatusUnit u : mapOfEntries.keySet()) {
				if (u.equals(unit)) {
					// Here a missing priority falls back to the unit's own priority rather than
					// IGNORE.
					mapOfEntries.get(unit).setStatus(status, (prio == null ? unit.getPriority() : prio), unit.isEinsatz());
					Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
					
					break;
				}
			}
		}
	}

	/**
	 * Sets a shown unit's entry to the given status with IGNORE priority; does nothing if the unit
	 * has no entry.
	 */
	public void resetStatus(final StatusUnit unit, final EStatus status) {
		if (mapOfEntries == null || mapOfEntries.get(unit) == null) 
			return;

		mapOfEntries.get(unit).setStatus(status, EPriority.IGNORE, unit.isEinsatz());
		Activator.getDefault().getLog()
		.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
	}
	
	@Override
	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Undoes the registration made in createPartControl.
		StatusController.getInstance().unregisterStatusView(this);
	}

}
