/*
 * Chooses an AAO keyword for an incoming alarm and applies it to the status units. A singleton,
 * created on first use, holds the keyword list, the preference flags read by reload and three
 * engines. handleAao clears all priorities and picks one keyword from the cached or list match,
 * the default keyword and the two other engines. It caches that keyword per alarm and works on a
 * deep copy that ranks units by priority index, swapping in alternatives for units in status 6. It
 * can also set units to the Einsatz status before passing the copy to the status controller's
 * views.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.engines.AaoFromAlarmDataEngine;
import de.jaldavo.monitor.view.status.controller.engines.AaoFromFieldEngine;
import de.jaldavo.monitor.view.status.controller.engines.AaoFromList;
import de.jaldavo.monitor.view.status.controller.engines.IAaoEngine;
import de.jaldavo.monitor.view.status.controller.helper.AaoPersistanceHelper;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class AaoController {

private static AaoController instance;
	
	/**
	 * Creates the instance on the first call and runs load before returning it, so the first
	 * caller gets a controller whose preferences and keywords are already read.
	 */
	public static AaoController getInstance() {
		if (instance == null) {
			instance = new AaoController();
			instance.load();
		}
		return instance;
	}
	private final AaoPersistanceHelper persistanceHelper;
	private List<IAaoEngine> engines = new ArrayList<IAaoEngine>();
	private StatusController statusController;
	private List<AAOKeyword> aaoKeywords = new ArrayList<AAOKeyword>();
	/**
	 * Cache from alarm data to the keyword chosen for it; handleAao uses it in place of the list
	 * engine, and clearAllFoundKeywords empties it.
	 */
	private final Map<AlarmData, AAOKeyword> foundKeywords = new HashMap<AlarmData, AAOKeyword>();
	/**
	 * Keyword of the last handled alarm: after handleAao it is a deep copy whose unit lists hold
	 * only the units kept per priority, or null when nothing matched.
	 */
	private AAOKeyword currentAAO;
	
	/**
	 * Flags read from the preference store in reload; checkForExactMatch is only exposed through
	 * its getter here, and the other three steer handleAao.
	 */
	private boolean checkForExactMatch;
	private boolean ignoreUnitsInStatus6;
	private boolean setStatusC;
	private boolean preferExternalAAO;
	
	public AaoController() {
		persistanceHelper = new AaoPersistanceHelper();
		/* Engines are accessed by index: list, alarm data, field */
		engines.add(new AaoFromList());
		engines.add(new AaoFromAlarmDataEngine());
		engines.add(new AaoFromFieldEngine());
	}
	
	public void save() {
		persistanceHelper.save(aaoKeywords);
	}
	
	/**
	 * The status controller must be set before handleAao runs; preferences and engine settings are
	 * read before the persisted list replaces the current keywords.
	 */
	public void load() {
		statusController = StatusController.getInstance();
		reload();
		aaoKeywords = persistanceHelper.load();
	}
	
	/**
	 * Rereads the four flags and lets every engine read its own settings from the same store; the
	 * keyword list is not reloaded here.
	 */
	public void reload() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		checkForExactMatch = store.getBoolean("de.jaldavo.monitor.view.status.match");
		ignoreUnitsInStatus6 = store.getBoolean("de.jaldavo.monitor.view.status.prio.ignore6");
		setStatusC = store.getBoolean("de.jaldavo.monitor.view.status.prio.setC");
		preferExternalAAO = store.getBoolean("de.jaldavo.monitor.view.status.prio.extern");
		for (IAaoEngine engine : engines) {
			engine.load(store);
		}
	}
	
	/**
	 * Synchronized so that two alarms cannot interleave resets and priority assignments on the
	 * shared units and on currentAAO.
	 */
	public synchronized void handleAao(final AlarmData ad) {
		
		for (final StatusUnit unit : statusController.getListOfStatusUnits()) {
			unit.setPriority(EPriority.NONE);
		}

		// Reset status on all vehicles that are in Einsatz
		final List<StatusUnit> resettedUnits = new ArrayList<>();
		for (final StatusGroup g : statusController.getListOfGroups()) {

			for (final StatusUnit u : g.getUnits()) {
				u.setPriority(EPriority.NONE);

				/*
				 * In Status c muss sofort gesetzt werden koennen, auch wenn vorher der Status
				 * geaendert wurde. Daher den Status bereits hier zurueckaendern. Ebenso muss
				 * das Fahrzeug ggfs. wieder auf die "Verwerfen" Liste, wenn es nicht mehr im
				 * Einsatz ist.
				 */
				if (u.isEinsatz() && u.isVehicle()) {
					statusController.removeVehicleWhoIsNotInStatus2(u.getAddress());
					u.resetStatus();
					resettedUnits.add(u);
				}
			}
		}
		// Cleared first, so each currentAAO == null test below reflects only this alarm; in the
		// external branch those tests are therefore always true.
		currentAAO = null;
		AAOKeyword aaoDefault = null;
		AAOKeyword aaoFromList = null;;
		AAOKeyword aaoFromVehicleParameter = null;
		AAOKeyword aaoFromAlarmData = null;
		boolean foundAAOFromCache = false;
		
		// A cached keyword stands in for the list engine, while the other two engines run on every
		// call.
		if(!this.foundKeywords.containsKey(ad)) {
			aaoFromList = this.engines.get(0).find(ad);
		} else {
			aaoFromList = this.foundKeywords.get(ad);
			foundAAOFromCache = true;
		}
		
		log(IStatus.INFO, NLS.bind(Messages.StatusController_AAOFromCache, foundAAOFromCache?Messages.StatusController_Yes : Messages.StatusController_No));
		
		aaoFromVehicleParameter = this.engines.get(1).find(ad);
		aaoFromAlarmData = this.engines.get(2).find(ad);
		aaoDefault = getDefaultAAO();
		
		// With external preference the order is engine 1, then engine 2, then the list or cache
		// result; otherwise it is list or cache, the default keyword, engine 2, then engine 1.
		if (preferExternalAAO) {
			if (aaoFromVehicleParameter != null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromAlarm);
				this.currentAAO = aaoFromVehicleParameter;
			} else if (aaoFromAlarmData != null && this.currentAAO == null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromField);
				this.currentAAO = aaoFromAlarmData;
			} else if (this.currentAAO == null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromDict);
				this.currentAAO = aaoFromList;
			}
		} else {
			
			this.currentAAO = aaoFromList;
			if (this.currentAAO != null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromDict);
			}
			
			if (this.currentAAO == null && aaoDefault != null) {
				this.currentAAO = aaoDefault;
				log(IStatus.INFO, Messages.StatusController_TakeDefaultAAO);
			}
			
			if (this.currentAAO == null && aaoFromAlarmData != null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromField);
				this.currentAAO = aaoFromAlarmData;
			} 
			
			if (this.currentAAO == null && aaoFromVehicleParameter != null) {
				log(IStatus.INFO, Messages.StatusController_UsingAAOFromAlarm);
				this.currentAAO = aaoFromVehicleParameter;
			}
			
		}
		
		// The non-external branch has already tried the default, so this fallback only adds a step
		// after the external order.
		if (this.currentAAO == null && aaoDefault != null) {
			this.currentAAO = aaoDefault;
			log(IStatus.INFO, Messages.StatusController_TakeDefaultAAO);
		}
		
		if (this.currentAAO == null) {
			log(IStatus.INFO, Messages.StatusController_NoAAO);
			return;
		}
		// The cache stores the keyword before it is copied, so later alarms with the same key
		// reuse the stored keyword and not the trimmed copy.
		this.foundKeywords.put(ad, this.currentAAO);
		log(IStatus.INFO, String.format(Messages.StatusController_AAO_Found, this.currentAAO, currentAAO.getValidTimeStart(), currentAAO.getValidTimeEnd(),
				currentAAO.validDaysToString()));
		// Working on a copy keeps the stored keyword's unit lists intact when they are replaced
		// per priority below.
		currentAAO = currentAAO.deepCopy();
	
		final List<StatusUnit> currentReplacements = new ArrayList<>();
		// An index into the units array maps to EPriority.values()[index]; the log shows index+1,
		// so index 0 is reported as priority 1.
		for (int priority = 0; priority < currentAAO.getUnits().length; priority++) {
			final EPriority currentPriority = EPriority.values()[priority];
			List<StatusUnit> newUnits = new ArrayList<StatusUnit>();
			final List<StatusUnit> unitsWithPriority = currentAAO.getUnits()[priority];
			for (StatusUnit unit : unitsWithPriority) {
				
				// A unit in status 6 is replaced by its alternative when one exists; otherwise it
				// is dropped when ignoreUnitsInStatus6 is set, and else it is handled like any
				// other unit.
				if (unit.getStatus() == EStatus.STATUS_6) {
					boolean replacementFound = updateUnitWithAlternativeIfNecessary(unit, currentPriority, currentReplacements, newUnits);
					if (replacementFound) {
						continue;
					}
					if (ignoreUnitsInStatus6) {
						log(IStatus.WARNING, String.format(Messages.StatusController_Status6Ignored, unit.toString()));
						continue;
					}
				}

				// Only units at a real priority go into newUnits, so at NONE the rebuilt list for
				// that index stays empty.
				if (currentPriority != EPriority.NONE) {
					unit.setPriority(currentPriority);
					newUnits.add(unit);

					boolean isSetToStatusEinsatz = false;
					// Any of the three checks can set the Einsatz status, and the flag passed to
					// the reset controller is true if at least one did. Example: a repeated alarm
					// served from the cache, for a unit that was not reset above and is not marked
					// as set by AAO, gives false.
					if (setStatusC) {
						// First check if unit was reset before
						if (resettedUnits.contains(unit)) {
							isSetToStatusEinsatz = setStatusEinsatz(unit);
						}
						
						if (unit.isStatusSetByAAO()) {
							isSetToStatusEinsatz = setStatusEinsatz(unit);
						}
						
						/*
						 * And if this alarm is not repeated or the AAO was not taken from the cache.
						 */
						if (!ad.isRepeated() || !foundAAOFromCache) {
							isSetToStatusEinsatz = setStatusEinsatz(unit);
						}
						StatusResetController.getInstance().handleStatusResetFromAAO(unit, isSetToStatusEinsatz);
					}

					log(IStatus.INFO, NLS.bind(Messages.StatusController_AAO_Change, unit.getName(), Integer.valueOf(priority+1)));
				} else {
					if (!currentReplacements.contains(unit) && !unit.hasPriority()) {
						unit.setPriority(EPriority.NONE);
					}
				}
			}
			// Puts the filtered list into the copy, so the views see replacements in place of
			// status 6 units and none of the skipped units.
			currentAAO.getUnits()[priority] = newUnits;
		}
		statusController.updateViewsWithNewAao(currentAAO, ad);
	}


	/**
	 * Sets the unit to Einsatz and adds its address to the not-in-status-2 list; it always returns
	 * true so that callers can record that the status was set.
	 */
	private boolean setStatusEinsatz(final StatusUnit unit) {
		unit.setStatus(EStatus.STATUS_EINSATZ, true);
		statusController.addVehicleWhoIsNotInStatus2(unit.getAddress());
		return true;
	}

	/**
	 * Returns true only when the unit has an alternative address and a status unit with that
	 * address exists; that replacement gets the priority, joins the priority's list and
	 * currentReplacements, and with setStatusC is set to Einsatz. IGNORE and NONE never replace,
	 * and an unmatched alternative address is logged as an error and returns false.
	 */
	private boolean updateUnitWithAlternativeIfNecessary(StatusUnit unit, EPriority currentPriority,
			final List<StatusUnit> currentReplacements, final List<StatusUnit> allUnitsForPriority) {
		switch (currentPriority) {
		case IGNORE: // Priority Ignore
		case NONE: // No Priority
			return false;
		default:
			if (unit.hasAlternativeUnit()) {
				StatusUnit replacement = null;
				// Linear search over all status units; the first unit whose address equals the
				// alternative address is used.
				for (StatusUnit rep : statusController.getListOfStatusUnits()) {
					if (rep.getAddress().equals(unit.getAlternativeAddress())) {
						replacement = rep;
						break;
					}
				}
				if (replacement != null) {
					log(IStatus.INFO, String.format(Messages.StatusController_Status6, unit.toString(), replacement.toString()));
					replacement.setPriority(currentPriority);
					allUnitsForPriority.add(replacement);
					currentReplacements.add(replacement);
					if (setStatusC) {
						setStatusEinsatz(replacement);
						StatusResetController.getInstance().handleStatusResetFromAAO(replacement, true);
					}
				} else {
					log(IStatus.ERROR, String.format(Messages.StatusController_Status6NoAlternative, unit.toString(), unit.getAlternativeAddress()));
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the first keyword flagged as default in list order, or null when none is flagged.
	 */
	private AAOKeyword getDefaultAAO() {
		for(AAOKeyword defaultKeyword : aaoKeywords) {
			if(defaultKeyword.isDefault())
				return defaultKeyword;
		}
		
		return null;
	}

	/**
	 * Replaces the list reference itself, so save and export then write this list.
	 */
	public void setAAO(List<AAOKeyword> aaoKeywords) {
		this.aaoKeywords = aaoKeywords;
	}
	
	public List<AAOKeyword> getAAOKeywords() {
		return this.aaoKeywords;
	}

	public AAOKeyword getCurrentAAO() {
		return this.currentAAO;
	}
	
	public boolean isCheckForExactMatch() {
		return this.checkForExactMatch;
	}
	
	private void log(final int level, final String text) {
		Activator.getDefault().getLog().log(new Status(level, "de.jaldavo.monitor.view.status", text));
	}
	
	/**
	 * Once the cache is empty, the next handleAao call asks the list engine again for every alarm.
	 */
	public void clearAllFoundKeywords() {
		this.foundKeywords.clear();
	}

	public void clearCurrentAAO() {
		this.currentAAO = null;
	}
	
	public boolean hasCurrentAAO() {
		if(currentAAO != null)
			return true;

		return false;
	}

	public void setCurrentAAO(AAOKeyword newKeyword) {
		this.currentAAO = newKeyword;
	}
	
	public void export(final String path) {
		persistanceHelper.export(aaoKeywords, path);
	}
	
}
