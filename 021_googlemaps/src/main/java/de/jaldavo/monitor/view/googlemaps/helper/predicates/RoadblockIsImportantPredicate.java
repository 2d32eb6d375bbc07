package de.jaldavo.monitor.view.googlemaps.helper.predicates;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;

import java.util.function.Predicate;

public class RoadblockIsImportantPredicate implements Predicate<RoadBlock> {

  private final boolean filterForImportance;

  public RoadblockIsImportantPredicate(boolean filterForImportance) {
    this.filterForImportance = filterForImportance;
  }

  /**
   * Return true, if filter is turned off or roadblock is important
   * 
   * @return true, if filter is turned off or roadblock is important
   */
  public boolean test(RoadBlock roadblock) {
    if (roadblock == null) {
      return false;
    }
    if (this.filterForImportance) {
      return roadblock.isImportant();
    }
    return true;
  }
}
