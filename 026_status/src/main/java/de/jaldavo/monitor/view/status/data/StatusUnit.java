package de.jaldavo.monitor.view.status.data;

import de.jaldavo.monitor.view.utils.EStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * Status for a status'ed unit.
 */
public class StatusUnit implements Comparable<StatusUnit>, Serializable {

  private static final long serialVersionUID = 1L;
  private String address;
  private String name;
  private String imagePath;
  
  private EUnitType unitType = EUnitType.VEHICLE;
  
  private boolean isUnit = false;
  private boolean isEinsatz = false;
  private boolean isExternal = false;
  private boolean isStatusSetByAAO = false;
  private boolean hideIfIsNotInEinsatz = false;
  
  private EStatus status = de.jaldavo.monitor.view.utils.EStatus.STATUS_2;
  private long statusChanged = 0L;
  private EPriority priority = EPriority.NONE;
  private String alternativeAddress;

  /**
   * 
   * @param address
   * @param name
   * @param status
   */
  public StatusUnit(String address, String name, EStatus status) {
	this(address, name);
	this.status = status;
  }
  
  /**
   * 
   * @param address
   * @param name
   */
  public StatusUnit(String address, String name) {
    this.address = address;
    this.name = name;
  }

  /**
   * 
   * @return True if the unit has a status, false else.
   */
  public boolean useStatus() {
    if (status != null) {
      return true;
    }
    return false;
  }
  
  /**
   * 
   * @return The status of the unit.
   */
  public EStatus getStatus() {
	  return status;
  }
  
  /**
   * 
   * @return The path to the unit image.
   */
  public String getImagePath(){
	  return imagePath;
  }
  
  /**
   * 
   * @return If the status of this unit is set by an AAO
   */
  public boolean isStatusSetByAAO() {
	  return isStatusSetByAAO;
  }
  
  /**
   * 
   * @return The name of the unit.
   */
  public String getName() {
	  return name;
  }
  
  /**
   * 
   * @return The priority of unit.
   */
  public EPriority getPriority() {
	  return priority;
  }
  
  /**
   * Sets the status of the unit.
   * @param stat
   */
  public void setStatus(EStatus stat, boolean isStatusSetByAAO, boolean updateStatusTime) {
	  this.isStatusSetByAAO = isStatusSetByAAO;
	  // STATUS_EINSATZ is never stored in status. It only raises the isEinsatz flag, so the
	  // previous status stays visible underneath.
	  if (stat != EStatus.STATUS_EINSATZ) {
		 status = stat;
	  }
	  // Any other status clears the Einsatz flag, whatever it was before.
	  this.isEinsatz = stat == EStatus.STATUS_EINSATZ;
	  // The timestamp moves only on request, so replayed or copied states can keep their original
	  // change time.
	  if (updateStatusTime) {
	      statusChanged = System.currentTimeMillis();
	  }
  }
  
  public void setStatus(EStatus stat, boolean isStatusSetByAAO) {
      // This overload never touches the status change time.
      setStatus(stat, isStatusSetByAAO, false);
  }
  
  /**
   * Sets the address of this unit.
   * @param address
   */
  public void setAddress(String address) {
	this.address = address;
  }
  
  /**
   * Sets the priority of this unit.
   * @param priority
   */
  public void setPriority(EPriority priority){
	  this.priority = priority;
  }
  
  /**
   * Sets the name of this unit.
   * @param name
   */
  public void setName(String name){
	  this.name = name;
  }
 
  /**
   * 
   * @return The address of this status unit.
   */
  public String getAddress() {
    return this.address;
  }
  
  public boolean hasMultipleAddresses() {
	  // The address field may hold several addresses separated by ';'. It must not be null here.
	  return address.contains(";");
  }
  
  public String[] getAddresses() {
	  // An address without ';' yields a one-element array. For example, "12;34" yields {"12",
	  // "34"}.
	  return address.split(";");
  }
  
  /**
   * Get the date this unit had its status changed.
   * @return The date of the last status change, or the current date if none is known.
   */
  public Date getStatusChanged(){
	  // Zero means the change time is unknown, so the current time is reported instead.
	  if (statusChanged == 0) {
		  return new Date();
	  }
	  return new Date(statusChanged);
  }
  
  /**
   * Set's the status changed time.
   * @param statusChanged
   */
  public void setStatusChangedTime(long statusChanged){
	  this.statusChanged = statusChanged;
  }
  
  @Override
  public String toString() {
	  if (isEinsatz) {
		  // Units in Einsatz are wrapped in >> << so they stand out in the text.
		  return String.format(">>%s (%s - %s - %d)<<", this.name, this.address, status.getStatus(), priority.prio);
	  }
	  return String.format("%s (%s - %s - %d)", this.name, this.address, status.getStatus(), priority.prio);
  }

  public void resetStatus(){
    // Only the Einsatz flag is cleared. The status that was kept underneath becomes current again.
    isEinsatz = false;
  }

  public boolean isEinsatz() {
    return isEinsatz;
  }
  
  public void setUnitType(EUnitType type){
	  this.unitType = type;
	  // isUnit is derived from the type. setUnitType(null) gives isUnit true, so isVehicle then
	  // returns false.
	  this.isUnit = type != EUnitType.VEHICLE;
  }

  /**
   * 
   * @return True if the unit has any priority
   */
  public boolean hasPriority() {
    // A priority counts only when its prio is above zero.
    if (priority.prio > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isVehicle(){
	  // The isUnit flag is used only when no type is set.
	  if(unitType == null){
		  return !isUnit;
	  }
	  if(unitType == EUnitType.VEHICLE){
		  return true;
	  }
	  return false;
  }
  
  /**
   * 
   * @return The type of the unit.
   */
  public EUnitType getUnitType(){
	  return unitType;
  }

  public void setImage(String path) {
	  // An empty path is stored as null, so "no image" has a single representation.
	  if ((path == null) || (path.equals(""))) {
		  imagePath = null;
	  } else {
		  imagePath = path;
	  }
  }
  
  public int compareTo(StatusUnit o) {
    // Orders by descending prio, so a unit with prio 3 sorts before one with prio 1. Units with
    // equal prio compare as 0, even if equals says they differ.
    if (o.getPriority().prio > priority.prio) {
      return 1;
    } else if (o.getPriority().prio < priority.prio) {
      return -1;
    } else {
      return 0;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
	if (obj instanceof StatusUnit) {
		StatusUnit u = (StatusUnit) obj;
		// Address and name must be non-null. A vehicle and a unit with the same address and name
		// are not equal.
		if ((!u.address.equals(address)) || (!u.name.equals(name)) || (u.isUnit != isUnit)) {
			return false;
		} else {
			return true;
		}
	}
	return false;
  }
  
  @Override
  public int hashCode() {
	  // Uses only address and name, which equal objects always share, so it stays consistent with
	  // equals.
	  return address.hashCode() + name.hashCode();
  }
  
  /**
   * 
   * @return A copy of this unit.
   */
  public StatusUnit copy() {
	  StatusUnit u = new StatusUnit(address, name);
	  u.setImage(imagePath);
	  u.setPriority(priority);
	  // isUnit is recomputed from the type rather than copied.
	  u.setUnitType(unitType);
	  u.setStatusChangedTime(statusChanged);
	  // The Einsatz state goes through setStatus, so the copy's status field is not overwritten by
	  // STATUS_EINSATZ.
	  if (isEinsatz) {
		  u.setStatus(de.jaldavo.monitor.view.utils.EStatus.STATUS_EINSATZ, isStatusSetByAAO, false);
	  } else {
		  u.setStatus(status, isStatusSetByAAO, false);
	  }
	  u.setExternal(isExternal);
	  u.setHideIfIsNotInEinsatz(hideIfIsNotInEinsatz);
	  u.setIsEinsatz(isEinsatz);
	  u.setAlternativeAddress(alternativeAddress);
	  return u;
  }

  /**
   * 
   * @param isEinsatz
   */
  public void setIsEinsatz(boolean isEinsatz) {
    this.isEinsatz = isEinsatz;
  }

  /**
   * 
   * @return True if this units should be hidden if it is not in einsatz.
   */
  public boolean isHideIfIsNotInEinsatz() {
    return hideIfIsNotInEinsatz;
  }

  /**
   * 
   * @param hideIfIsNotInEinsatz
   */
  public void setHideIfIsNotInEinsatz(boolean hideIfIsNotInEinsatz) {
    this.hideIfIsNotInEinsatz = hideIfIsNotInEinsatz;
  }

  public boolean hasAlternativeUnit() {
    // A null or empty alternative address both count as none.
    if ((alternativeAddress != null) && !alternativeAddress.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 
   * @return The alternative address.
   */
  public String getAlternativeAddress() {
    return alternativeAddress;
  }
  
  /**
   * 
   * @param alternativeAddress
   */
  public void setAlternativeAddress(String alternativeAddress) {
    this.alternativeAddress = alternativeAddress;
  }

  /**
   * 
   * @return True if is an external unit.
   */
  public boolean isExternal() {
    return isExternal;
  }

  /**
   * 
   * @param isExternal
   */
  public void setExternal(boolean isExternal) {
    this.isExternal = isExternal;
  }
  
  /**
   * Has the unit an status which uses must be displayed on a view.
   * @return True if the unit is to be displayed.
   */
  public boolean isShown() {
    // The hide flag filters a unit out only when it is neither in Einsatz nor in one of these
    // statuses.
    if (isHideIfIsNotInEinsatz()) {
      if (status == EStatus.STATUS_EINSATZ) {
        return true;
      }
      if (status == EStatus.STATUS_AAO) {
        return true;
      }
      if (status == EStatus.STATUS_C) {
        return true;
      }
      if (isEinsatz) {
        return true;
      }
      return false;
    } else {
      return true;
    }
  }
}
