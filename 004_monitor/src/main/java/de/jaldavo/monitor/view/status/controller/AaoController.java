/*
 * Picks an alarm response keyword (AAO) for each incoming alarm and applies it to the status
 * units. handleAao clears all priorities and resets vehicles in Einsatz, asks three engines for a
 * keyword, and chooses one by a fixed order of precedence. It caches that choice per alarm,
 * assigns priorities to the units of a copy of the keyword, and hands the result to the
 * StatusController's views. The instance is created lazily with load, which needs StatusController
 * and the preference store to be ready; currentAAO and the foundKeywords cache persist between
 * alarms.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.EAlarmDataStatus;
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
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class AaoController {

	private static AaoController instance;
	/**
	 * The first call builds the instance and runs load before returning it, so every caller gets a
	 * controller whose keywords are already resolved against the live units.
	 */
	public static AaoController getInstance() {
		if (instance == null) {
			instance = new AaoController();
			instance.load();
		}
		return instance;
	}
	
	private final AaoPersistanceHelper persistanceHelper = new AaoPersistanceHelper();
	private List<IAaoEngine> engines = new ArrayList<>();
	
	private StatusController statusController;
	private List<AAOKeyword> aaoKeywords = new ArrayList<>();
	private final Map<AlarmData, AAOKeyword> foundKeywords = new HashMap<>();
	private AAOKeyword currentAAO;
	
	private boolean checkForExactMatch;
	private boolean ignoreUnitsInStatus6;
	private boolean setStatusC;
	
	/**
	 * handleAao reads the engines by index (0, 1, 2), so changing this order changes which engine
	 * feeds which precedence step.
	 */
	public AaoController() {
		engines.add(new AaoFromList());
		engines.add(new AaoFromAlarmDataEngine());
		engines.add(new AaoFromFieldEngine());
	}
	
	public void save() {
		persistanceHelper.save(aaoKeywords);
	}
	
	/**
	 * The order matters: statusController must be set before updateVehiclesInAAO, and reload gives
	 * the engines their preferences before any alarm is handled.
	 */
	public void load() {
		this.statusController = StatusController.getInstance();
		reload();
		aaoKeywords = persistanceHelper.load();
		updateVehiclesInAAO();
	}

	/**
	 * Replaces every priority list of every keyword with a new list. Units whose address and name
	 * both no longer match a known unit are dropped, and the rest are swapped for the
	 * StatusController's live instances.
	 */
	private void updateVehiclesInAAO() {
		aaoKeywords.forEach(k -> {
	        for(int i = 0; i < k.getUnits().length; i++){
	            List<StatusUnit> listOfUnits = k.getUnits()[i];
	            k.getUnits()[i] =  listOfUnits.stream().filter(s -> doesUnitExist(s.getAddress(), s.getName())).map(this::updateStatusUnit).collect(Collectors.toList());
	        }
        });
    }

  
    /**
     * Looks up by address first and then by name, and falls back to the stored unit. For example,
     * a stored unit whose address has changed but whose name is unchanged resolves to the live
     * unit with the new address.
     */
    private StatusUnit updateStatusUnit(StatusUnit toUpdate) {
		StatusUnit result = statusController.getStatusUnitFromString(toUpdate.getAddress());
        if(result != null) return result;

        Optional<StatusUnit> resultOpt = statusController.getListOfStatusUnits().stream().filter(x -> x.getName().equals(toUpdate.getName())).findAny();
        if(resultOpt.isPresent()) return resultOpt.get();

        return toUpdate;
        
    }

    /***
     * Checks whether the unit exists (either name or address)
     * @param address
     * @param name
     * @return true, if a unit with the address or the name exists
     */
    private boolean doesUnitExist(String address, String name) {
        StatusUnit result = statusController.getStatusUnitFromString(address);
        if(result!= null) return true;

       return statusController.getListOfStatusUnits().stream().filter(x -> x.getName().equals(name)).findAny().isPresent();
    }
    
	/**
	 * Can be called alone after preferences change; it refreshes the three flags and each engine
	 * from the same store.
	 */
	public void reload() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		this.checkForExactMatch = store.getBoolean(PreferenceConstants.AAO_CHECK_FOR_STATUS_MATCH);
		this.ignoreUnitsInStatus6 = store.getBoolean(PreferenceConstants.AAO_IGNORE_STATUS_6);
		this.setStatusC = store.getBoolean(PreferenceConstants.AAO_PRIO_SET_STATUS_C);
		for(IAaoEngine engine : engines) engine.load(store);
	}

	/**
	 * Tries to find the correct AAO and put its units to the priority columns.
	 * Vehicles in Einsatz are reset first.
	 * @param ad
	 */
	public synchronized void handleAao(final AlarmData ad) {
        // Reset
        for(StatusUnit unit : statusController.getListOfStatusUnits()) unit.setPriority(EPriority.NONE);

        // Collects vehicles that were in Einsatz before they are reset, so that the setStatusC
        // branch below can put them back into Einsatz if the new AAO still lists them.
        List<StatusUnit> resettedUnits = new ArrayList<StatusUnit>();
        for(StatusGroup g : statusController.getListOfGroups()) {
            for(StatusUnit u : g.getUnits()) {
                u.setPriority(EPriority.NONE);
                if(u.isEinsatz() && u.isVehicle()) {
                	statusController.removeVehicleWhoIsNotInStatus2(u.getAddress());
                    u.resetStatus();
                    resettedUnits.add(u);
                }
            }
        }
        // Starts the precedence chain empty, so a keyword from an earlier alarm is never carried
        // over.
        this.currentAAO = null;
		
		AAOKeyword aaoDefault = null;
		AAOKeyword aaoFromList = null;
		AAOKeyword aaoFromVehicleParameter = null;
		AAOKeyword aaoFromAlarmData = null;
		
		boolean foundAAOFromCache = false;
		// The cache is a HashMap keyed by AlarmData, so a hit depends on AlarmData's equals and
		// hashCode. A hit only replaces the list engine's result, and engines 1 and 2 are still
		// queried on every call.
		if(!foundKeywords.containsKey(ad)) {
			aaoFromList = engines.get(0).find(ad);
		} else {
			aaoFromList = foundKeywords.get(ad);
			foundAAOFromCache = true;
		}
	
		log(IStatus.INFO, NLS.bind(Messages.StatusController_AAOFromCache,(foundAAOFromCache ? Messages.StatusController_Yes : Messages.StatusController_No)));
		aaoFromVehicleParameter = engines.get(1).find(ad);
		aaoFromAlarmData = engines.get(2).find(ad);
		aaoDefault = getDefaultAAO();
		
  
        // Precedence is engine 1, then engine 2, then the list or cached result, then the default
        // keyword. For example, if engine 1 returns null and engine 2 returns K, then K is used
        // even when the cache holds another keyword.
        if(aaoFromVehicleParameter != null){
            //AAO from Alarm properties(1.)
            log(IStatus.INFO, Messages.StatusController_UsingAAOFromAlarm);
            currentAAO = aaoFromVehicleParameter;
        }else if(aaoFromAlarmData != null && currentAAO == null){
            //AAO from one of the fields (2.)
            log(IStatus.INFO, Messages.StatusController_UsingAAOFromField);
            currentAAO = aaoFromAlarmData;
        }else if(aaoFromList != null && currentAAO == null) {
            // AAO from List (3.)
            log(IStatus.INFO, Messages.StatusController_UsingAAOFromDict);
            currentAAO = aaoFromList;
        }else if(currentAAO == null && aaoDefault != null){
            // Take default AAO (4.)
        	log(IStatus.INFO, Messages.StatusController_TakeDefaultAAO);
            currentAAO = aaoDefault;
        } 
        if(currentAAO == null) {
        	log(IStatus.INFO, Messages.StatusController_NoAAO);
        	statusController.updateViewsWithNewAao(null, ad);
        	return;
        }
        // The final choice is cached, whichever step produced it. On a repeat of the same alarm it
        // comes back in the list slot (step 3).
        foundKeywords.put(ad, currentAAO);
        
        log(IStatus.INFO,String.format(Messages.StatusController_AAO_Found, currentAAO, currentAAO.getValidTimeStart(), currentAAO.getValidTimeEnd(), currentAAO.validDaysToString()));

        // From here on, list replacements go into the object returned by deepCopy. That object is
        // passed to the views and kept as currentAAO.
        currentAAO = currentAAO.deepCopy();
		List<StatusUnit> currentReplacements = new ArrayList<StatusUnit>();
		// The array index becomes EPriority.values()[index], so the units array must not have more
		// entries than EPriority has constants. Index 0 is logged as priority 1.
		for(int priority = 0; priority < currentAAO.getUnits().length; priority++) {
			EPriority currentPriority = EPriority.values()[priority];
			
			List<StatusUnit> newUnits = new ArrayList<StatusUnit>();
			List<StatusUnit> unitsWithPriority = currentAAO.getUnits()[priority];
			for(StatusUnit unit : unitsWithPriority) {
				
				// For a unit in status 6, an alternative unit takes its place if one is found.
				// Otherwise the unit is dropped when ignoreUnitsInStatus6 is set, or else kept as
				// it is.
				if(unit.getStatus() == EStatus.STATUS_6) {
					boolean replacementFound = updateUnitWithAlternativeIfNecessary(unit, currentPriority, currentReplacements, newUnits, ad);
					if(replacementFound) {
						continue;
					} else if(ignoreUnitsInStatus6) {
						log(IStatus.WARNING, String.format(Messages.StatusController_Status6Ignored, unit.toString()));
						continue;
					}
				} 
				
				// Units at NONE are never added to newUnits, so that list is left empty.
				// Replacements and units that already have a priority keep it.
				if(currentPriority == EPriority.NONE) {
					if(!currentReplacements.contains(unit) && !unit.hasPriority()) unit.setPriority(EPriority.NONE);
					continue;
				}
				unit.setPriority(currentPriority);
				newUnits.add(unit);

				// There are three chances to set Einsatz: the unit was reset above, its status was
				// set by an AAO earlier, or the alarm is not both repeated and served from the
				// cache.
				boolean isSetToStatusEinsatz = false;
				if(setStatusC) {
					if (resettedUnits.contains(unit)) {
						isSetToStatusEinsatz = setStatusEinsatz(unit, Optional.of(ad)); 
					}
					if (!isSetToStatusEinsatz && unit.isStatusSetByAAO()) {
						isSetToStatusEinsatz = setStatusEinsatz(unit, Optional.of(ad));
					}
					if (!isSetToStatusEinsatz && (!ad.isRepeated() || !foundAAOFromCache)){
						isSetToStatusEinsatz = setStatusEinsatz(unit, Optional.of(ad));
					}

					StatusResetController.getInstance().handleStatusResetFromAAO(unit, isSetToStatusEinsatz);
				}
				log(IStatus.INFO, NLS.bind(Messages.StatusController_AAO_Change,unit.getName(), priority + 1));
			}
			// Only units that were actually assigned, plus any replacements, remain in this
			// priority's list.
			currentAAO.getUnits()[priority] = newUnits;
		}
	
		statusController.updateViewsWithNewAao(currentAAO, ad);
		
		
		
	}
	

	/**
	 * For alarms whose initial state is UPDATE, only units in status 1 or 2 are switched, and
	 * other units return false. An empty Optional skips this check.
	 */
	private boolean setStatusEinsatz(StatusUnit unit, Optional<AlarmData> alarmData) {
		if (alarmData.isPresent() && alarmData.get().getInitialDataState() == EAlarmDataStatus.UPDATE) {
			switch(unit.getStatus()) {
				case STATUS_1:
				case STATUS_2:
					break;
				default:
					return false;
			}
		}
		unit.setStatus(EStatus.STATUS_EINSATZ, true);
		statusController.addVehicleWhoIsNotInStatus2(unit.getAddress());
		return true;
	}

	/**
	 * Updates the unit with the an alternative unit if the conditions are met
	 * - currentPriority must not be NONE or IGNORE
	 * - Unit has to have an alternativeUnit
	 * - Alternative unit has to be found
	 * - Unit has to have status 6
	 * @param unit
	 * @param currentPriority
	 * @param currentReplacements
	 * @param allUnitsForPriority
	 * @return true, if a replacement could be found
	 */
	private boolean updateUnitWithAlternativeIfNecessary(StatusUnit unit, EPriority currentPriority,List<StatusUnit> currentReplacements, List<StatusUnit> allUnitsForPriority, AlarmData ad) {
		// Returns true only when a unit with the alternative address exists among all known units.
		// That replacement gets this priority, and with setStatusC it goes to the reset controller
		// as set to Einsatz whatever setStatusEinsatz returned.
		switch(currentPriority) {
			case NONE:
			case IGNORE:
				return false;
			default:
				if(unit.hasAlternativeUnit()) {
	                StatusUnit replacement = null;
	                for(StatusUnit rep : statusController.getListOfStatusUnits()) {
	                    if(rep.getAddress().equals(unit.getAlternativeAddress())) {
	                        replacement = rep;
	                        break;
	                    }
	                }
	                if(replacement != null) {
	                    log(IStatus.INFO, String.format(Messages.StatusController_Status6, unit.toString(), replacement.toString()));
	                    replacement.setPriority(currentPriority);
	                    allUnitsForPriority.add(replacement);
	                    currentReplacements.add(replacement);
	                    if(setStatusC) {
	                    	setStatusEinsatz(replacement, Optional.of(ad));
	                		StatusResetController.getInstance().handleStatusResetFromAAO(replacement, true); //Always handled as set to Einsatz
	                	}
	                	return true;
	                } else {
	                    log(IStatus.ERROR, String.format(Messages.StatusController_Status6NoAlternative, unit.toString(), unit.getAlternativeAddress()));
	                    return false;
	                }
	            }
				return false;
			
		}
	}
	
	/**
	 * If more than one keyword is marked default, the first in list order wins.
	 */
	private AAOKeyword getDefaultAAO() {
		for (AAOKeyword defaultKeyword : aaoKeywords) {
			if (defaultKeyword.isDefault()) return defaultKeyword;
		}
		return null;
	}

	/**
	 * Replaces the list reference as given; its units are not resolved against live units, and
	 * nothing is persisted until save is called.
	 */
	public void setAAO(List<AAOKeyword> aaoKeywords){
		this.aaoKeywords = aaoKeywords;
	}
	
	public List<AAOKeyword> getAAOKeywords() {
		return aaoKeywords;
	}

	public AAOKeyword getCurrentAAO() {
		return currentAAO;
	}
	
	public boolean isCheckForExactMatch() {
		return checkForExactMatch;
	}
	
	private void log(int level, String text) {
		// Logs under the plugin id of the status view bundle.
		Activator.getDefault().getLog().log(new Status(level, "de.jaldavo.monitor.view.status", text));
	}

	/**
	 * After clearing, the next handleAao for any alarm queries the list engine again instead of
	 * reading the cache.
	 */
	public void clearAllFoundKeywords() {
		foundKeywords.clear();
	}

	public void clearCurrentAAO() {
		this.currentAAO = null;
	}

	public boolean hasCurrentAAO() {
		if(currentAAO != null) {
			return true;
		}
		return false;
	}

	public void setCurrentAAO(AAOKeyword newKeyword) {
		this.currentAAO = newKeyword;
		
	}
}
