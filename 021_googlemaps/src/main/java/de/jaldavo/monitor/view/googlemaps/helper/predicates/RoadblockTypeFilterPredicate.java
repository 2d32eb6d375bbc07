/*
 * Filters roadblocks by type, returning true for those to keep. Each constructor flag hides one
 * type, a null roadblock is rejected, and any type not named in the switch is kept.
 */
package de.jaldavo.monitor.view.googlemaps.helper.predicates;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.firemergency.alarmmonitor.enums.ERoadblockType;

import java.util.function.Predicate;

public class RoadblockTypeFilterPredicate implements Predicate<RoadBlock> {
  private final boolean hideTypeClosed;
  private final boolean hideTypeIncident;
  private final boolean hideTypeWork;

  /**
   * A true flag hides its type, so (false, true, false) drops incidents only.
   */
  public RoadblockTypeFilterPredicate(boolean hideTypeClosed, boolean hideTypeIncident, boolean hideTypeWork) {
    this.hideTypeClosed = hideTypeClosed;
    this.hideTypeIncident = hideTypeIncident;
    this.hideTypeWork = hideTypeWork;
  }

  @Override
  public boolean test(RoadBlock roadblock) {
    if (roadblock == null) {
      return false;
    }
    switch (roadblock.getType()) {
      case ROAD_WORKS:
        return !hideTypeWork;
      case ROAD_CLOSED:
        return !hideTypeClosed;
      case INCIDENT:
        return !hideTypeIncident;
    }
    // Any type not matched above is kept, whatever the flags are.
    return true;
  }

}
