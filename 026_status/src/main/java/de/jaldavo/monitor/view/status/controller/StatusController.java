/*
 * Keeps the status board of vehicles, units, headers and spacers, sorted into ordered groups, and
 * drives every change to it. A map from each single code to its unit lets incoming alarms find
 * units quickly; an address such as "1234;5678" puts two keys into that map for the same unit.
 * getInstance builds the single instance and runs loadData, which reads preferences and the JSON
 * state files and then creates the blink helper; setStatus and the blink registration methods
 * depend on that helper. Incoming alarms go from handleAlarm to setStatus, which updates the unit,
 * redraws the registered views on the SWT display thread, informs the AAO and reset controllers
 * and the extension contributions, and tracks which vehicles are not yet back in status 2 so that
 * a cancel thread can be started. save writes the groups and the current statuses back to the
 * state location.
 */
package de.jaldavo.monitor.view.status.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EStatusAlignment;
import de.jaldavo.monitor.view.status.data.EStatusDirection;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.status.views.helper.BlinkHelper;
import de.jaldavo.monitor.view.status.views.helper.IBlinkInterface;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The class represents the status of the vehicles or other units.
 * 
 */
public class StatusController {

	/**
	 * The shared instance, created lazily by getInstance and never replaced afterwards.
	 */
	private static StatusController instance;

	/**
	 * Synchronized so that concurrent first callers create only one instance. loadData runs inside
	 * the lock, so callers get the instance only after preferences and stored state have been
	 * loaded.
	 */
	public static synchronized StatusController getInstance() {
		if (instance == null) {
			instance = new StatusController();
			instance.loadData();
		}
		return instance;
	}

	/**
	 * Entry height, 50 by default. loadData sets 35, 50 or 75 from the height preference and
	 * leaves it unchanged for any other preference value.
	 */
	private int height = 50;

	/**
	 * A map that relates the address and the unit itself. This is simply needed
	 * for a faster access to units
	 */
	private final Map<String, StatusUnit> mapOfUnits;

	/**
	 * Groups in display order. The field is not final because loadData replaces it with the
	 * deserialized list. Both getters return this live list, so callers see and can change the
	 * real order.
	 */
	private List<StatusGroup> listOfGroups;

	/**
	 * Alarms received since the last null alarm. handleAlarm clears the list on a null alarm.
	 * handleAutomaticCancelling starts the cancel thread only while this list is not empty.
	 */
	private final List<AlarmData> concurrentAlarmData;

	/**
	 * Views that are redrawn on the display thread after changes. Registration ignores duplicates.
	 */
	private final List<IStatusView> registeredStatusViews;

	/**
	 * The last ALARM-type data passed to handleAlarm. It stops the same object from being queued
	 * twice, and setLastAlarm does nothing further while it is null.
	 */
	private AlarmData lastAlarm;

	private EStatusAlignment alignment;

	/**
	 * When true, setStatus silently drops STATUS_F, and drops STATUS_E when its direction is
	 * KFZ_ILS.
	 */
	private boolean hideStatusF;

	/**
	 * Codes of units counted as not yet back in status 2. Statuses 3, 4 and C add a code. Other
	 * statuses remove it, depending on preferences. Once the list is empty while alarms are
	 * pending, a ManualCancelThread is started.
	 */
	private final List<String> codesOfVehiclesNotInStatus2;

	private boolean useFixedFontSize;

	/**
	 * Defaults to 14 and is kept when the font size preference cannot be parsed. It is used only
	 * when useFixedFontSize is set.
	 */
	private int fixedFontSize;

	/**
	 * Only sets defaults and reads no preferences or files; getInstance calls loadData afterwards.
	 * blinkHelper stays null until initHelper runs.
	 */
	public StatusController() {
		this.listOfGroups = new ArrayList<StatusGroup>();
		this.mapOfUnits = new HashMap<String, StatusUnit>();
		this.concurrentAlarmData = Collections.synchronizedList(new ArrayList<AlarmData>());
		this.registeredStatusViews = new ArrayList<IStatusView>();
		this.lastAlarm = null;
		this.alignment = EStatusAlignment.CENTER;
		this.hideStatusF = false;
		this.codesOfVehiclesNotInStatus2 = new ArrayList<String>();
		this.useFixedFontSize = false;
		this.fixedFontSize = 14;
	}

	/**
	 * Empties the code map and the groups, but leaves the list of vehicles not in status 2 and the
	 * registered views untouched.
	 */
	public void clear() {
		mapOfUnits.clear();
		listOfGroups.clear();
	}

	/**
	 * Synchronized like the other accessors of the list. Adding a code that is already listed does
	 * nothing, so the count reflects distinct codes.
	 */
	synchronized void addVehicleWhoIsNotInStatus2(final String address) {
		if (!codesOfVehiclesNotInStatus2.contains(address)) {
			codesOfVehiclesNotInStatus2.add(address);
		}
	}

	synchronized void removeVehicleWhoIsNotInStatus2(final String address) {
		codesOfVehiclesNotInStatus2.remove(address);
	}

	/**
	 * Logs the current count and the listed codes at INFO level on every call, then returns the
	 * count. handleAutomaticCancelling uses this as its empty test.
	 */
	private synchronized int getNbrOfVehiclesNotInStatus2() {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", String //$NON-NLS-1$
				.format(Messages.StatusController_NumberOfActiveUnits, codesOfVehiclesNotInStatus2.size(), Arrays.toString((codesOfVehiclesNotInStatus2.toArray())))));
		return codesOfVehiclesNotInStatus2.size();
	}

	/**
	 * Adds a new vehicle to the given group. If the group does not exist then
	 * the group will automatically be added.
	 * 
	 * @param fromCSV
	 * @param group
	 * @throws StatusException
	 */
	public StatusUnit addUnit(final StatusUnit fromCSV, final String group) throws StatusException {
		final String[] addresses = fromCSV.getAddress().split(";"); //$NON-NLS-1$
		for (final String adr : addresses) {
			if (mapOfUnits.containsKey(adr)) {
				throw new StatusException(NLS.bind(Messages.StatusController_UnitCodeExists, fromCSV.getAddress()));
			}
		}
		for (final String adr : addresses) {
			mapOfUnits.put(adr, fromCSV);
		}
		boolean groupFound = false;
		for (final StatusGroup s : listOfGroups) {
			if (s.getName().equals(group)) {
				s.addUnit(fromCSV);
				groupFound = true;
				break;
			}
		}
		// addGroup appends the new group at the end, and the loop below finds it again to insert
		// the unit. addGroup cannot throw here because no group with this name was found.
		if (!groupFound) {
			addGroup(group);
			for (final StatusGroup s : listOfGroups) {
				if (s.getName().equals(group)) {
					s.addUnit(fromCSV);
					break;
				}
			}
		}

		// Each AAO keyword receives the new unit with -1 as its second argument, in the same way
		// as the standard-group overload of addUnit.
		for (final AAOKeyword keyword : AaoController.getInstance().getAAOKeywords()) {
			keyword.addUnit(fromCSV, -1);
		}

		return fromCSV;
	}

	/**
	 * Adds a new vehicle to the given group. If the group does not exist then
	 * the group will automatically be added.
	 * 
	 * @param address
	 * @param name
	 * @param group
	 * @throws StatusException
	 */
	public StatusUnit addUnit(final String address, final String name, final String group, final boolean isVehicle) throws StatusException {
		final String[] addresses = address.split(";"); //$NON-NLS-1$
		for (final String adr : addresses) {
			if (mapOfUnits.containsKey(adr)) {
				throw new StatusException(NLS.bind(Messages.StatusController_UnitCodeExists, address));
			}
		}
		final StatusUnit unit = new StatusUnit(address, name, getStatusAtStartUp());
		unit.setUnitType(isVehicle ? EUnitType.VEHICLE : EUnitType.UNIT);
		for (final String adr : addresses) {
			mapOfUnits.put(adr, unit);
		}
		boolean groupFound = false;
		for (final StatusGroup s : listOfGroups) {
			if (s.getName().equals(group)) {
				s.addUnit(unit);
				groupFound = true;
				break;
			}
		}
		if (!groupFound) {
			addGroup(group);
			for (final StatusGroup s : listOfGroups) {
				if (s.getName().equals(group)) {
					s.addUnit(unit);
					break;
				}
			}
		}
		return unit;
	}

	/**
	 * Headers get a synthetic address built from the name and the current time. For example, name
	 * "A" at millisecond 1000 gives "TRENNER_A_1000". If that key already exists, a random
	 * non-negative int is appended. The result is not checked a second time.
	 */
	public void addHeaderUnit(final String name, final String group) throws StatusException {
		String address = NLS.bind("TRENNER_{0}_{1}", name, System.currentTimeMillis()); //$NON-NLS-1$
		if (mapOfUnits.containsKey(address)) {
			address += new Random().nextInt(Integer.MAX_VALUE);
		}
		final StatusUnit unit = new StatusUnit(address, name);
		unit.setUnitType(EUnitType.HEADER);
		mapOfUnits.put(address, unit);
		boolean groupFound = false;
		for (final StatusGroup s : listOfGroups) {
			if (s.getName().equals(group)) {
				s.addUnit(unit);
				groupFound = true;
				break;
			}
		}
		if (!groupFound) {
			addGroup(group);
			for (final StatusGroup s : listOfGroups) {
				if (s.getName().equals(group)) {
					s.addUnit(unit);
					break;
				}
			}
		}
	}

	/**
	 * Spacers use the same scheme as headers, for example "SPACER_1000", with a random suffix when
	 * that key is already taken. Every spacer is named with the same placeholder text.
	 */
	public void addSpacerUnit(final String group) throws StatusException {
		String address = NLS.bind("SPACER_{0}", System.currentTimeMillis()); //$NON-NLS-1$
		if (mapOfUnits.containsKey(address)) {
			address += new Random().nextInt(Integer.MAX_VALUE);
		}
		final StatusUnit unit = new StatusUnit(address, Messages.StatusController_Placeholder);
		unit.setUnitType(EUnitType.SPACER);
		mapOfUnits.put(address, unit);
		boolean groupFound = false;
		for (final StatusGroup s : listOfGroups) {
			if (s.getName().equals(group)) {
				s.addUnit(unit);
				groupFound = true;
				break;
			}
		}
		if (!groupFound) {
			addGroup(group);
			for (final StatusGroup s : listOfGroups) {
				if (s.getName().equals(group)) {
					s.addUnit(unit);
					break;
				}
			}
		}
	}

	/**
	 * Adds a new vehicle to the "standard" group. If the group does not exist
	 * then the group will automatically be added.
	 * 
	 * @param address
	 * @param name
	 * @throws StatusException
	 */
	public StatusUnit addUnit(String address, final String name, final boolean isVehicle) throws StatusException {
		if (mapOfUnits.containsKey(address)) {
			throw new StatusException(NLS.bind(Messages.StatusController_UnitCodeExists, address));
		}
		for (final String adr : address.split(";")) { //$NON-NLS-1$
			if (mapOfUnits.containsKey(adr)) {
				throw new StatusException(NLS.bind(Messages.StatusController_UnitCodeExists, address));
			}
		}

		final StatusUnit unit = new StatusUnit(address, name);
		unit.setUnitType(isVehicle ? EUnitType.VEHICLE : EUnitType.UNIT);
		for (final String adr : address.split(";")) { //$NON-NLS-1$
			mapOfUnits.put(adr, unit);
		}
		boolean added = false;
		for (final StatusGroup s : listOfGroups) {
			if (s.getName().equals(Messages.StatusController_Standard)) {
				s.addUnit(unit);
				added = true;
				break;
			}
		}
		if (!added) {
			if (listOfGroups.size() == 0) {
				listOfGroups.add(new StatusGroup(Messages.StatusController_Standard));
				for (final StatusGroup s : listOfGroups) {
					if (s.getName().equals(Messages.StatusController_Standard)) {
						s.addUnit(unit);
						break;
					}
				}
			} else {
				listOfGroups.get(0).addUnit(unit);
			}
		}
		for (final AAOKeyword keyword : AaoController.getInstance().getAAOKeywords()) {
			keyword.addUnit(unit, -1);
		}
		return unit;
	}

	/**
	 * Adds a new group to the controller.
	 * 
	 * @param name
	 *            the name of the group
	 * @throws StatusException
	 */
	public void addGroup(final String name) throws StatusException {
		for (final StatusGroup g : listOfGroups) {
			if (g.getName().equals(name)) {
				throw new StatusException(NLS.bind(Messages.StatusController_GroupExists, name));
			}
		}
		listOfGroups.add(new StatusGroup(name));
	}

	/**
	 * Edits a vehicle. It executes the method for both - vehicles and units.
	 * 
	 * @param address
	 * @param name
	 * @throws StatusException
	 */
	public void editUnit(final String address, final String name) throws StatusException {
		if (!mapOfUnits.containsKey(address)) {
			boolean found = false;
			for (final String adr : address.split(";")) { //$NON-NLS-1$
				if (mapOfUnits.containsKey(adr)) {
					found = true;
					break;
				}
			}
			if (!found) {
				throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, address));
			}
		}
		StatusUnit unit = mapOfUnits.get(address);
		if (unit == null) {
			for (final String adr : address.split(";")) { //$NON-NLS-1$
				if (mapOfUnits.containsKey(adr)) {
					unit = mapOfUnits.get(adr);
					break;
				}
			}
		}
		unit.setName(name);
		unit.setStatus(getStatusAtStartUp(), false);
	}

	/**
	 * The parameters arrive as new address then old address, and the views receive them as old
	 * address then new address.
	 */
	public void notifyViewsAboutUnitChange(final StatusUnit unit, final String newAddress, final String oldAddress) {
		for (final IStatusView view : registeredStatusViews) {
			view.unitAddressChanged(unit, oldAddress, newAddress);
		}
	}

	/**
	 * Renaming a group to its own name does nothing. A target name that is already in use throws
	 * before anything changes. Every group carrying the old name is renamed.
	 */
	public void editGroup(final String oldName, final String newName) throws StatusException {
		if (oldName.equals(newName)) {
			return;
		}
		for (final StatusGroup g : listOfGroups) {
			if (g.getName().equals(newName)) {
				throw new StatusException(NLS.bind(Messages.StatusController_GroupExists, newName));
			}
		}
		for (final StatusGroup g : listOfGroups) {
			if (g.getName().equals(oldName)) {
				g.setName(newName);
			}
		}
	}

	/**
	 * Removes a unit from the list of units.
	 * 
	 * @param unit
	 * @throws StatusException
	 */
	public void removeUnit(final StatusUnit unit) throws StatusException {
		if (!mapOfUnits.containsKey(unit.getAddress())) {
			boolean found = false;
			for (final String adr : unit.getAddress().split(";")) { //$NON-NLS-1$
				if (mapOfUnits.containsKey(adr)) {
					found = true;
					break;
				}
			}
			if (!found) {
				throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, unit.getName()));
			}
		}
		for (final StatusGroup s : listOfGroups) {
			if (s.getUnits().contains(unit)) {
				s.getUnits().remove(unit);
				for (final String adr : unit.getAddress().split(";")) { //$NON-NLS-1$
					mapOfUnits.remove(adr);
				}
				break;
			}
		}

		// An AtomicBoolean because the lambda can only capture effectively final variables. The
		// AAO is saved once if at least one keyword reports a change, rather than once per
		// keyword.
		final AtomicBoolean aaoNeedsToBeSaved = new AtomicBoolean(false);

		AaoController.getInstance().getAAOKeywords().forEach(keyword -> {
			final boolean needsToBeSaved = keyword.removeUnit(unit);
			if (needsToBeSaved) {
				aaoNeedsToBeSaved.set(true);
			}
		});
		if (aaoNeedsToBeSaved.get()) {
			AaoController.getInstance().save();
		}

		// Any other unit whose alternative address equals the full address of the removed unit
		// loses that reference.
		for (final StatusUnit u : getListOfStatusUnits()) {
			if (u.hasAlternativeUnit()) {
				if (u.getAlternativeAddress().equals(unit.getAddress())) {
					u.setAlternativeAddress(null);
				}
			}
		}
	}

	/**
	 * Removes a group from the list of units.
	 * 
	 * @param group
	 * @throws StatusException
	 */
	public void removeGroup(final StatusGroup group) throws StatusException {
		if (!listOfGroups.contains(group)) {
			throw new StatusException(NLS.bind(Messages.StatusController_GroupDoesNotExist, group.getName()));
		}
		final List<StatusUnit> toRemove = new ArrayList<StatusUnit>();
		for (final StatusUnit unit : group.getUnits()) {
			toRemove.add(unit);
		}
		for (final StatusUnit unit : toRemove) {
			removeUnit(unit);
		}
		listOfGroups.remove(group);
	}

	/**
	 * A preference value equal to the auto id gives STATUS_2. Otherwise only the last character is
	 * compared with each status string; for example, a value ending in "3" selects the status
	 * whose string is "3". When nothing matches, STATUS_2 is returned.
	 */
	private static EStatus getStatusAtStartUp() {
		String status = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.status.start"); //$NON-NLS-1$
		if (status.equals("de.jaldavo.monitor.view.status.startid.auto")) { //$NON-NLS-1$
			return EStatus.STATUS_2;
		}
		status = status.substring(status.length() - 1);
		for (final EStatus s : EStatus.values()) {
			if (s.getStatus().equals(status)) {
				return s;
			}
		}
		return EStatus.STATUS_2;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<StatusGroup> getListOfStatusGroups() {
		return listOfGroups;
	}

	public EStatusAlignment getAlignment() {
		return alignment;
	}

	public boolean isHideStatusF() {
		return hideStatusF;
	}

	public void setHideStatusF(final boolean hideStatusF) {
		this.hideStatusF = hideStatusF;
	}

	/**
	 * A new list that follows group order and then unit order within each group. Changing it does
	 * not change the groups.
	 */
	public List<StatusUnit> getListOfStatusUnits() {
		final List<StatusUnit> units = new ArrayList<StatusUnit>();
		for (final StatusGroup group : listOfGroups) {
			units.addAll(group.getUnits());
		}
		return units;
	}

	public AAOKeyword getCurrentAAO() {
		return AaoController.getInstance().getCurrentAAO();
	}

	/**
	 * Registering a view that is already registered does nothing.
	 */
	public void registerStatusView(final IStatusView view) {
		if (!registeredStatusViews.contains(view)) {
			registeredStatusViews.add(view);
		}
	}

	public void unregisterStatusView(final IStatusView view) {
		if (registeredStatusViews.contains(view)) {
			registeredStatusViews.remove(view);
		}
	}

	/**
	 * Created or updated only by initHelper. registerBlinkInterface, unregisterBlinkInterface,
	 * setStatus and updateViewsWithNewAao depend on it.
	 */
	private BlinkHelper blinkHelper;

	public void registerBlinkInterface(final IBlinkInterface view) {
		blinkHelper.addListener(view);
	}

	public void unregisterBlinkInterface(final IBlinkInterface view) {
		blinkHelper.removeListener(view);
	}

	/**
	 * Clears only the groups. The code map keeps its entries, so lookups by address still find the
	 * units.
	 */
	public void reset() {
		listOfGroups.clear();
	}

	/**
	 * A unit swaps places with its predecessor. If the unit is first in its group, it moves
	 * through addUnit into the previous group, and nothing happens in the first group. A group
	 * swaps with the group before it, and index 0 is left unchanged.
	 */
	public void moveUp(final Object o) throws StatusException {
		if (o instanceof StatusUnit) {
			final StatusUnit unit = (StatusUnit) o;
			if (!mapOfUnits.containsKey(unit.getAddress())) {
				final String[] arrCodes = unit.getAddress().split(";"); //$NON-NLS-1$
				boolean found = false;
				for (final String code : arrCodes) {
					if (mapOfUnits.containsKey(code)) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, unit.getAddress()));
				}
			}
			for (final StatusGroup group : listOfGroups) {
				final List<StatusUnit> unitsOfGroup = group.getUnits();
				if (unitsOfGroup.contains(unit)) {
					final int index = unitsOfGroup.indexOf(unit);
					if (index == 0) {
						final int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == 0) {
							return;
						} else {
							unitsOfGroup.remove(index);
							listOfGroups.get(indexGroup - 1).addUnit(unit);
							return;
						}
					}
					final StatusUnit old = unitsOfGroup.get(index - 1);
					unitsOfGroup.set(index - 1, unit);
					unitsOfGroup.set(index, old);
					return;
				}
			}
		} else if (o instanceof StatusGroup) {
			final StatusGroup group = (StatusGroup) o;
			if (!listOfGroups.contains(group)) {
				throw new StatusException(NLS.bind(Messages.StatusController_GroupDoesNotExist, group.getName()));
			}
			final int index = listOfGroups.indexOf(group);
			if (index > 0) {
				final StatusGroup old = listOfGroups.get(index - 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index - 1, group);
			}
		}
	}

	/**
	 * Mirrors moveUp. A unit that is last in its group moves to the top of the next group through
	 * addUnitToTop, and nothing happens in the last group. A group swaps with the group after it.
	 */
	public void moveDown(final Object o) throws StatusException {
		if (o instanceof StatusUnit) {
			final StatusUnit unit = (StatusUnit) o;
			if (!mapOfUnits.containsKey(unit.getAddress())) {
				final String[] arrCodes = unit.getAddress().split(";"); //$NON-NLS-1$
				boolean found = false;
				for (final String code : arrCodes) {
					if (mapOfUnits.containsKey(code)) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, unit.getAddress()));
				}
			}
			for (final StatusGroup group : listOfGroups) {
				final List<StatusUnit> units = group.getUnits();
				if (units.contains(unit)) {
					final int index = units.indexOf(unit);
					if (index == units.size() - 1) {
						final int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == listOfGroups.size() - 1) {
							return;
						} else {
							final StatusGroup lowerGroup = listOfGroups.get(indexGroup + 1);
							units.remove(index);
							lowerGroup.addUnitToTop(unit);
							return;
						}
					}
					final StatusUnit old = units.get(index + 1);
					units.set(index + 1, unit);
					units.set(index, old);
					return;
				}
			}
		} else if (o instanceof StatusGroup) {
			final StatusGroup group = (StatusGroup) o;
			if (!listOfGroups.contains(group)) {
				throw new StatusException(NLS.bind(Messages.StatusController_GroupDoesNotExist, group.getName()));
			}
			final int index = listOfGroups.indexOf(group);
			if (index < listOfGroups.size() - 1) {
				final StatusGroup old = listOfGroups.get(index + 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index + 1, group);
			}
		}
	}

	/**
	 * Steps run in this order: display preferences, groups from statusSettings.txt, and stored
	 * statuses from status.txt, which is read only when the start preference is auto. Then come
	 * the static StatusEntry flags, the status of each code and the unit names sent to the
	 * extension contributions, and finally the blink helper. Later steps rely on the code map that
	 * the group step fills in.
	 */
	public void loadData() {
		// preferences
		final IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		String tmp = pref.getString("de.jaldavo.monitor.view.status.height"); //$NON-NLS-1$
		if (tmp.equals("de.jaldavo.monitor.view.status.height.small")) { //$NON-NLS-1$
			setEntryHeight(35);
		} else if (tmp.equals("de.jaldavo.monitor.view.status.height.medium")) { //$NON-NLS-1$
			setEntryHeight(50);
		} else if (tmp.equals("de.jaldavo.monitor.view.status.height.large")) { //$NON-NLS-1$
			setEntryHeight(75);
		}

		// A fixed font size is used unless the preference value ends with "auto".
		setUseFixedFontSize(!pref.getString("de.jaldavo.monitor.view.status.font.height").endsWith("auto")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// An unparsable value is logged, and the previous size (14 by default) is kept.
			setFixedFontSize(Integer.parseInt(pref.getString("de.jaldavo.monitor.view.status.font.height.value").trim())); //$NON-NLS-1$
		} catch (final NumberFormatException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", NLS.bind( //$NON-NLS-1$
					Messages.StatusController_WrongFontSize, pref.getString("de.jaldavo.monitor.view.status.font.height.value"))));//$NON-NLS-1$
		}

		hideStatusF = pref.getBoolean("de.jaldavo.monitor.view.status.F.hide"); //$NON-NLS-1$

		// Center is matched with endsWith and left with equals. Any other value keeps the current
		// alignment, which is CENTER by default.
		tmp = pref.getString("de.jaldavo.monitor.view.status.alignment"); //$NON-NLS-1$
		if (tmp.endsWith("de.jaldavo.monitor.view.status.alignment.center")) { //$NON-NLS-1$
			alignment = EStatusAlignment.CENTER;
		} else if (tmp.equals("de.jaldavo.monitor.view.status.alignment.left")) { //$NON-NLS-1$
			alignment = EStatusAlignment.LEFT;
		}
		setStatusAsString(pref.getBoolean("de.jaldavo.monitor.view.status.string")); //$NON-NLS-1$

		// status
		IPath stateLocation = Activator.getDefault().getStateLocation();
		// Only the first line is read. It must hold the whole JSON array of groups, written in
		// Cp1252 the same way save writes it.
		File stateFile = stateLocation.append("statusSettings.txt").toFile(); //$NON-NLS-1$
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
			final String json = reader.readLine();
			final Type collectionType = new TypeToken<List<StatusGroup>>() {
			}.getType();
			// Gson returns null for null input, which readLine yields for an empty file, so the
			// list is replaced by an empty one.
			listOfGroups = Helper.gson.fromJson(json, collectionType);
			if (listOfGroups == null) {
				listOfGroups = new ArrayList<StatusGroup>();
			}
			// When the start status is not auto, every unit is reset to the start status. Units
			// that are in Einsatz are reset in either case. Priorities are always cleared on load.
			boolean resetStatusAtLoad = !Activator.getDefault().getPreferenceStore()
					.getString("de.jaldavo.monitor.view.status.start").endsWith("auto"); //$NON-NLS-1$ //$NON-NLS-2$
			for (final StatusGroup g : listOfGroups) {
				for (final StatusUnit unit : g.getUnits()) {
					unit.setPriority(EPriority.NONE);
					if (resetStatusAtLoad || unit.isEinsatz()) {
						unit.setStatus(getStatusAtStartUp(), false);
					}
					// Units stored without a type get one derived from isVehicle.
					if (unit.getUnitType() == null) {
						unit.setUnitType(unit.isVehicle() ? EUnitType.VEHICLE : EUnitType.UNIT);
					}
					// Rebuilds the code map from the loaded units. Each code of a multi-code
					// address points to the same unit.
					for (final String adr : unit.getAddress().split(";")) { //$NON-NLS-1$
						mapOfUnits.put(adr, unit);
					}
				}
			}
			Activator.getDefault().getLog().log(
					new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_StatusSettingsLoaded)); //$NON-NLS-1$
		} catch (final FileNotFoundException e) {
		} catch (final Exception e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
							Messages.StatusController_StatusSettingsCouldNotBeLoad, e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
				}
			}
		}

		// load stored status
		tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.status.start"); //$NON-NLS-1$
		// status.txt maps codes to status strings, as written by save. Each key is tried as a
		// whole first, then split on ";", and the first registered code wins. Values that
		// stringToEStatus cannot translate are skipped.
		if (tmp.equals("de.jaldavo.monitor.view.status.startid.auto")) { //$NON-NLS-1$
			stateFile = stateLocation.append("status.txt").toFile(); //$NON-NLS-1$
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
				final String json = reader.readLine();
				final Type collectionType = new TypeToken<Map<String, String>>() {
				}.getType();
				final Map<String, String> tmpStatus = Helper.gson.fromJson(json, collectionType);
				for (final String key : tmpStatus.keySet()) {
					final EStatus st = stringToEStatus(tmpStatus.get(key));
					if (st != null && mapOfUnits.containsKey(key)) {
						mapOfUnits.get(key).setStatus(st, false);
					} else {
						if (st != null) {
							for (final String c : key.split(";")) { //$NON-NLS-1$
								if (mapOfUnits.containsKey(c)) {
									mapOfUnits.get(c).setStatus(st, false);
									break;
								}
							}
						}
					}
				}
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_AAOLoaded)); //$NON-NLS-1$
			} catch (final FileNotFoundException e) {
			} catch (final Exception e) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
								Messages.StatusController_CouldNotLoadAAO, e));
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (final IOException e) {
					}
				}
			}
		}

		// These preferences are stored in static fields of StatusEntry, so they apply to every
		// entry.
		StatusEntry.FULL_STATUS_COLOR = pref.getBoolean("de.jaldavo.monitor.view.status.full"); //$NON-NLS-1$
		StatusEntry.SHOW_STATUS_RIGHT = pref.getBoolean("de.jaldavo.monitor.view.status.onRightSight"); //$NON-NLS-1$
		StatusEntry.SHOW_PRIO = !pref.getString("de.jaldavo.monitor.view.status.prio.design").endsWith("none"); //$NON-NLS-1$ //$NON-NLS-2$
		StatusEntry.SHOW_STATUS_TIME = pref.getBoolean("de.jaldavo.monitor.view.status.time"); //$NON-NLS-1$

		// EPs
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", "EPs Status bekannt geben...")); //$NON-NLS-1$ //$NON-NLS-2$
		// Every contribution receives every code in the map with that code's status string.
		// SafeRunner logs an exception from one contribution without stopping the others. A
		// CoreException while creating a contribution ends the whole loop.
		final IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor("de.jaldavo.monitor.view.status.extension"); //$NON-NLS-1$
		try {
			for (final IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
				if (o instanceof IStatusExtensionPoint) {
					for (final String address : mapOfUnits.keySet()) {
						final EStatus status = mapOfUnits.get(address).getStatus();
						final ISafeRunnable runnable = new EPStatusRunnable(o, address, status.getStatus());
						SafeRunner.run(runnable);
					}
				}
			}
		} catch (final CoreException ex) {
			Activator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusController_ErrorEP, ex)); //$NON-NLS-1$
		}
		updateUnitNamesToExtensionPoints();
		initHelper();
	}

	/**
	 * On first use this creates the helper from the two blink preferences. Later calls only update
	 * the existing helper, so its registered listeners are kept.
	 */
	public void initHelper() {
		final IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		if (blinkHelper != null) {
			blinkHelper.setBlinkOnStatusC(pref.getBoolean("de.jaldavo.monitor.view.status.blink")); //$NON-NLS-1$
			blinkHelper.setBlinkOnStatus5(pref.getBoolean("de.jaldavo.monitor.view.status.5.blink")); //$NON-NLS-1$
		} else {
			blinkHelper = new BlinkHelper(pref.getBoolean("de.jaldavo.monitor.view.status.blink"), //$NON-NLS-1$
					pref.getBoolean("de.jaldavo.monitor.view.status.5.blink")); //$NON-NLS-1$
		}
	}

	public void save() {
		save(true);
	}

	/**
	 * The groups go to statusSettings.txt and the status of each code goes to status.txt. Each
	 * file has its own error handling, so a failure on the first file does not prevent the second.
	 * Errors are shown to the user and logged. Unit names reach the extension contributions only
	 * when transmitChangeToEP is true.
	 */
	public void save(final boolean transmitChangeToEP) {
		File stateFile;
		PrintWriter writer;
		// save status settings
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		stateFile = stateLocation.append("statusSettings.txt").toFile(); //$NON-NLS-1$
		writer = null;
		try {
			writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			final String json = Helper.gson.toJson(listOfGroups);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_StatusSaved)); //$NON-NLS-1$
		} catch (final Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), //$NON-NLS-1$
					StatusManager.SHOW | StatusManager.LOG);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		stateFile = stateLocation.append("status.txt").toFile(); //$NON-NLS-1$
		writer = null;
		try {
			writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			final Map<String, String> currentStatus = new HashMap<String, String>();
			// One entry per code, so "1234;5678" writes two entries. loadData can then look each
			// key up directly.
			for (final String key : mapOfUnits.keySet()) {
				currentStatus.put(key, mapOfUnits.get(key).getStatus().getStatus());
			}
			final String json = Helper.gson.toJson(currentStatus);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_StatuusSaved)); //$NON-NLS-1$
		} catch (final Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), //$NON-NLS-1$
					StatusManager.SHOW | StatusManager.LOG);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}

		if (transmitChangeToEP) {
			updateUnitNamesToExtensionPoints();
		}
	}

	/**
	 * A method to write the status-description-mapping to a file
	 * 
	 * @param mapping
	 *            the automatically created mapping that contains the status and
	 *            its description
	 */
	public void saveStatusMapping(final Map<String, String> mapping) {
		// save status settings
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File stateFile = stateLocation.append("statusDescription.txt").toFile(); //$NON-NLS-1$
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			// write json to file
			final String json = Helper.gson.toJson(mapping);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_StatusDescSaved)); //$NON-NLS-1$
		} catch (final Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), //$NON-NLS-1$
					StatusManager.SHOW | StatusManager.LOG);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public void setEntryHeight(final int height) {
		this.height = height;
	}

	/**
	 * The found keywords are always cleared, even when there is no last alarm. Each code is
	 * visited, so a unit with several codes is handled once per code: its priority is cleared,
	 * units in Einsatz leave the not-in-status-2 list, and units whose Einsatz status came from
	 * the AAO are reset. The views are then rebuilt without a keyword.
	 */
	public void setLastAlarm() {
		AaoController.getInstance().clearAllFoundKeywords();
		if (lastAlarm == null) {
			return;
		}
		for (final String address : mapOfUnits.keySet()) {
			final StatusUnit unit = mapOfUnits.get(address);
			unit.setPriority(EPriority.NONE);
			if (unit.getStatus() == null) {
				continue;
			}
			if (unit.isEinsatz()) {
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			if (unit.isEinsatz() && unit.isStatusSetByAAO()) {
				try {
					// The key is a single code from the map, so the exact lookup in resetStatus
					// finds it.
					resetStatus(address);
				} catch (final StatusException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.status", e.getLocalizedMessage())); //$NON-NLS-1$
				}
			}
		}

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (final IStatusView view : registeredStatusViews) {
					view.createControl(listOfGroups, null, false, null);
				}
			}
		});
	}

	public void setStatus(final String address, final EStatus status, final EStatusDirection direction, final AlarmData ad)
			throws StatusException {
		setStatus(address, status, false, null, direction, ad);
	}

	public void setStatus(final String address, final EStatus status, final EStatusDirection direction)
			throws StatusException {
		setStatus(address, status, false, null, direction, null);
	}

	public void setAlignment(final EStatusAlignment align) {
		alignment = align;
	}

	public void setStatus(final String address, final EStatus status, final boolean setStatusByAAO,
			final EPriority priority, final EStatusDirection direction) throws StatusException {
		setStatus(address, status, setStatusByAAO, priority, direction, null);
	}

	/**
	 * Other setStatus overloads delegate here. For an address containing ";", each registered code
	 * contributes its unit, so a unit listed under two of the codes is processed twice. When no
	 * unit is found, the method throws.
	 */
	public void setStatus(final String address, final EStatus status, boolean setStatusByAAO,
			EPriority priority, final EStatusDirection direction, final AlarmData ad)
			throws StatusException {
		if (address.equals("N/A")) { //$NON-NLS-1$
			return;
		}
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		if (hideStatusF && status == EStatus.STATUS_F) {
			return;
		}
		if (hideStatusF && status == EStatus.STATUS_E && direction == EStatusDirection.KFZ_ILS) {
			return;
		}

		final List<StatusUnit> foundStatusUnits = new ArrayList<StatusUnit>();
		final ILog logger = Activator.getDefault().getLog();
		if (address.contains(";")) { //$NON-NLS-1$
			for (final String adr : address.split(";")) { //$NON-NLS-1$
				if (mapOfUnits.containsKey(adr)) {
					final StatusUnit u = mapOfUnits.get(adr);
					logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind( //$NON-NLS-1$
							Messages.StatusController_FoundUnit, adr, u.getName())));
					foundStatusUnits.add(u);
				}
			}
		} else {
			final StatusUnit u = mapOfUnits.get(address);
			if (u != null) {
				logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind( //$NON-NLS-1$
						Messages.StatusController_FoundUnit, address, u.getName())));
				foundStatusUnits.add(u);
			}
		}

		if (foundStatusUnits.isEmpty()) {
			throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, address));
		}

		for (final StatusUnit unit : foundStatusUnits) {
			// An explicit priority wins. Without one, status C sets PRIORITY_1 and status 2 sets
			// NONE, and both mark the status as set by the AAO. These reassigned values carry over
			// to later units in the same call.
			if (priority != null) {
				unit.setPriority(priority);
			} else if (status == EStatus.STATUS_C) {
				priority = EPriority.PRIORITY_1;
				unit.setPriority(priority);
				setStatusByAAO = true;
			} else if (status == EStatus.STATUS_2) {
				priority = EPriority.NONE;
				unit.setPriority(priority);
				setStatusByAAO = true;
			}
			final EStatus oldStatus = unit.getStatus();
			unit.setStatus(status, setStatusByAAO, true);

			// syncExec blocks the calling thread until every view has shown the new status.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					for (final IStatusView view : registeredStatusViews) {
						view.setStatus(unit, unit.getStatus(), unit.getPriority(), ad);
					}
				}

			});

			// Only when a priority is known, an AAO is current and the hide preference is on: a
			// copy of the current keyword gets the unit again with 6 minus the priority's prio
			// value. That copy becomes the current AAO, and the views are rebuilt with it.
			if (priority != null
					&& AaoController.getInstance().hasCurrentAAO()
					&& store.getBoolean("de.jaldavo.monitor.view.status.hide")) { //$NON-NLS-1$
				final AAOKeyword newKeyword = AaoController.getInstance().getCurrentAAO().deepCopy();
				newKeyword.removeUnit(unit);
				newKeyword.addUnit(unit, 6 - priority.prio);
				AaoController.getInstance().setCurrentAAO(newKeyword);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						for (final IStatusView view : registeredStatusViews) {
							view.createControl(getListOfStatusGroups(), newKeyword, true, null);
						}
					}
				});
			}

			// With the new alarm contributor preferences, the status2 flag decides. With the old
			// ones, automatic canceling in status 2 applies when the automatic flag is off.
			boolean isAutomaticCancelingInStatus2 = false;
			final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE,
					"de.jaldavo.monitor.alarmcontributor"); //$NON-NLS-1$
			if (pref.getBoolean("de.jaldavo.monitor.contributor.newPrefs")) { //$NON-NLS-1$
				isAutomaticCancelingInStatus2 = pref.getBoolean("de.jaldavo.monitor.contributor.status2"); //$NON-NLS-1$
			} else {
				isAutomaticCancelingInStatus2 = !pref.getBoolean("de.jaldavo.monitor.contributor.automatic"); //$NON-NLS-1$
			}
			if (isAutomaticCancelingInStatus2) {
				handleAutomaticCancelling(unit);
			}

			// StatusResetController receives the address exactly as passed in, together with the
			// status from before this update.
			StatusResetController.getInstance().handleStatusReset(address, unit, oldStatus, status);
		}

		// EPs
		Activator.getDefault().getLog()
				.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", "EPs Status bekannt geben...")); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike loadData, the contributions get the address exactly as passed in, once per call,
		// with the requested status.
		final IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"de.jaldavo.monitor.view.status.extension"); //$NON-NLS-1$
		try {
			for (final IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
				if (o instanceof IStatusExtensionPoint) {
					final ISafeRunnable runnable = new EPStatusRunnable(o, address, status.getStatus());
					SafeRunner.run(runnable);
				}
			}
		} catch (final CoreException ex) {
			Activator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusController_ErrorEP, ex)); //$NON-NLS-1$
		}

		// Blinking is rechecked over each distinct unit after all updates.
		blinkHelper.checkBlinking(getListOfUnitsCurrentlyDisplayed());
	}

	/**
	 * Statuses 3, 4 and C always count a unit as not in status 2. Statuses 1, 2, 6, 7 and 8 remove
	 * it only when the matching preference is on. Whenever the list is empty while alarms are
	 * pending, a new ManualCancelThread is started; this check runs on every call.
	 */
	private void handleAutomaticCancelling(final StatusUnit unit) {
		final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE,
				"de.jaldavo.monitor.alarmcontributor"); //$NON-NLS-1$
		switch (unit.getStatus()) {
		case STATUS_1:
			if (pref.getBoolean("de.jaldavo.monitor.contributor.automatic.stat1")) { //$NON-NLS-1$
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			break;
		case STATUS_2:
			if (pref.getBoolean("de.jaldavo.monitor.contributor.automatic.stat2")) { //$NON-NLS-1$
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			break;
		case STATUS_3:
			addVehicleWhoIsNotInStatus2(unit.getAddress());
			break;
		case STATUS_4:
			addVehicleWhoIsNotInStatus2(unit.getAddress());
			break;
		case STATUS_6:
			if (pref.getBoolean("de.jaldavo.monitor.contributor.automatic.stat6")) { //$NON-NLS-1$
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			break;
		case STATUS_7:
			if (pref.getBoolean("de.jaldavo.monitor.contributor.automatic.stat7")) { //$NON-NLS-1$
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			break;
		case STATUS_8:
			if (pref.getBoolean("de.jaldavo.monitor.contributor.automatic.stat8")) { //$NON-NLS-1$
				removeVehicleWhoIsNotInStatus2(unit.getAddress());
			}
			break;
		case STATUS_C:
			addVehicleWhoIsNotInStatus2(unit.getAddress());
			break;
		default:
			break;
		}
		if (getNbrOfVehiclesNotInStatus2() == 0 && !concurrentAlarmData.isEmpty()) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
					Messages.StatusController_AllInStatus2));
			final ManualCancelThread t = new ManualCancelThread();
			t.start();
		}
	}

	/**
	 * Needs an exact key match without splitting on ";", and "N/A" is ignored. The views are
	 * updated asynchronously with no priority and no alarm data.
	 */
	private void resetStatus(final String address) throws StatusException {
		if (address.equals("N/A")) { //$NON-NLS-1$
			return;
		}
		if (!mapOfUnits.containsKey(address)) {
			throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, address));
		}
		final StatusUnit unit = mapOfUnits.get(address);
		unit.resetStatus();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (final IStatusView view : registeredStatusViews) {
					view.setStatus(unit, unit.getStatus(), null, null);
				}
			}
		});
	}

	/**
	 * Rebuilds every registered view without a keyword, then refreshes it, on the display thread.
	 */
	public void createControl() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (final IStatusView view : registeredStatusViews) {
					view.createControl(listOfGroups, null, false, null);
					view.updateUI();
				}
			}
		});
	}

	/**
	 * Get the height of each entry or line.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Result of an alarm from the alarm view.
	 * 
	 * @param ad
	 */
	public void handleAlarm(final AlarmData ad) {
		if (ad == null) {
			setLastAlarm();
			lastAlarm = null;
			AaoController.getInstance().clearCurrentAAO();
			concurrentAlarmData.clear();
		} else if (ad.getAlarmType() == EAlarmType.ALARM || ad.getAlarmType() == EAlarmType.STATUS) {
			if (!ad.isRepeated()) {
				try {
					// A status that cannot be translated falls back to STATUS_EINSATZ, which is
					// marked as set by the AAO. Direction "1" maps to ILS_KFZ, any other non-empty
					// value maps to KFZ_ILS, and an empty value maps to UNKNOWN.
					EStatus status = stringToEStatus(ad.getParameter("status")); //$NON-NLS-1$
					if (status == null) {
						status = EStatus.STATUS_EINSATZ;
						setStatus(ad.getAddress(), status, true, null, EStatusDirection.UNKNOWN, ad);
					} else {
						EStatusDirection direction = EStatusDirection.UNKNOWN;
						if (!ad.getParameter("direction").equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
							direction = ad.getParameter("direction").equals("1") ? EStatusDirection.ILS_KFZ //$NON-NLS-1$
									: EStatusDirection.KFZ_ILS;
						}
						setStatus(ad.getAddress(), status, direction, ad);
					}
				} catch (final StatusException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage())); //$NON-NLS-1$
				}

			}
			if (ad.isSilent()) {
				return;
			}
			if (ad.getAlarmType() == EAlarmType.ALARM && ad != lastAlarm) {
				concurrentAlarmData.add(ad);
				AaoController.getInstance().handleAao(ad);
				lastAlarm = ad;
			}
		}
	}
	public void setStatusAsString(final boolean showStatusAsString) {
		StatusEntry.SHOW_STATUS_STRING = showStatusAsString;
	}

	/**
	 * Translates the String describing the status into the enum value.
	 * 
	 * @param status
	 * @return
	 */
	private static EStatus stringToEStatus(String status) {
		for (final EStatus e : EStatus.values()) {
			if (e.getStatus().equals(status)) {
				return e;
			}
		}
		try {
			final int i = Integer.parseInt(status);
			status = Integer.toString(i, 16).toUpperCase();
			for (final EStatus e : EStatus.values()) {
				if (e.getStatus().equals(status)) {
					return e;
				}
			}
		} catch (final Exception e) {
		}
		return null;
	}

	public int getFixedFontSize() {
		return fixedFontSize;
	}

	public void setFixedFontSize(final int fixedFontSize) {
		this.fixedFontSize = fixedFontSize;
	}

	public boolean isUseFixedFontSize() {
		return useFixedFontSize;
	}

	public void setUseFixedFontSize(final boolean useFixedFontSize) {
		this.useFixedFontSize = useFixedFontSize;
	}

	/**
	 * Compares whole address strings only and skips u itself by identity. For example, "1234" is
	 * not reported as existing when another unit has "1234;5678".
	 */
	public boolean doesUnitAddressExist(final StatusUnit u, final String unitAddress) {
		int cnt = 0;
		for (final StatusUnit unit : getListOfStatusUnits()) {
			if (unit == u) {
				continue;
			}
			if (unit.getAddress().equals(unitAddress)) {
				cnt++;
			}
		}

		if (cnt != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The map from each code to its unit name is built once and passed to every contribution
	 * through EPUnitRunnable. SafeRunner keeps a failing contribution from stopping the rest.
	 */
	private void updateUnitNamesToExtensionPoints() {
		Activator.getDefault().getLog()
				.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusController_EPsSendDesc));//$NON-NLS-1$
		final IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"de.jaldavo.monitor.view.status.extension");//$NON-NLS-1$
		try {
			final Map<String, String> units = new HashMap<String, String>();
			for (final String address : mapOfUnits.keySet()) {
				units.put(address, mapOfUnits.get(address).getName());
			}
			for (final IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
				if (o instanceof IStatusExtensionPoint) {
					final ISafeRunnable runnable = new EPUnitRunnable(o, units);
					SafeRunner.run(runnable);
				}
			}
		} catch (final CoreException ex) {
			Activator.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusController_ErrorEPNames, ex));//$NON-NLS-1$
		}
	}

	/**
	 * Moves the single key from the old code to the new one, and a listed code is replaced at the
	 * end of the not-in-status-2 list. The unit's own address is not changed here.
	 */
	public void updateUnitCode(final String oldCode, final String newCode) {
		if (codesOfVehiclesNotInStatus2.contains(oldCode)) {
			codesOfVehiclesNotInStatus2.remove(oldCode);
			codesOfVehiclesNotInStatus2.add(newCode);
		}
		if (mapOfUnits.containsKey(oldCode)) {
			final StatusUnit unit = mapOfUnits.get(oldCode);
			mapOfUnits.remove(oldCode);
			mapOfUnits.put(newCode, unit);
		}
	}

	/**
	 * Exact key lookup without splitting on ";". Unknown codes throw instead of returning null.
	 */
	public EStatus getStatusFromUnit(final String address) throws StatusException {
		if (!mapOfUnits.containsKey(address)) {
			throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, address));
		}
		return mapOfUnits.get(address).getStatus();
	}

	/**
	 * Same exact lookup rule as getStatusFromUnit.
	 */
	public boolean isUnitInEinsatz(final String address) throws StatusException {
		if (!mapOfUnits.containsKey(address)) {
			throw new StatusException(NLS.bind(Messages.StatusController_UnitDoesNotExist, address));
		}
		return mapOfUnits.get(address).isEinsatz();
	}

	/**
	 * Returns null for unknown codes.
	 */
	public StatusUnit getStatusUnitFromString(final String address) {
		return mapOfUnits.get(address);
	}

	public boolean hasStatusUnitWithString(final String address) {
		return mapOfUnits.containsKey(address);
	}

	public void resetAaoForUnits() {
	}

	/**
	 * Returns the same live list as getListOfStatusGroups.
	 */
	public List<StatusGroup> getListOfGroups() {
		return listOfGroups;
	}

	/**
	 * Both the redraw and the blink check run later on the display thread, so the blink check sees
	 * the views after they have been rebuilt.
	 */
	public void updateViewsWithNewAao(final AAOKeyword keyword, final AlarmData ad) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (final IStatusView view : registeredStatusViews) {
					view.createControl(listOfGroups, keyword, true, ad);
				}
				blinkHelper.checkBlinking(getListOfUnitsCurrentlyDisplayed());
			}
		});
	}

	/**
	 * @return the distinct units contained in the status map
	 */
	private ArrayList<StatusUnit> getListOfUnitsCurrentlyDisplayed() {
		// The HashSet collapses units that are registered under several codes, so the order of the
		// result is not defined.
		return new ArrayList<StatusUnit>(new HashSet<StatusUnit>(mapOfUnits.values()));
	}

}
