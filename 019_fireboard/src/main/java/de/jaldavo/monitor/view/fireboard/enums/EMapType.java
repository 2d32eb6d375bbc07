package de.jaldavo.monitor.view.fireboard.enums;

/**
 * Map styles, with the value used in the board URL.
 */
public enum EMapType {
    GMAPS("gm"),
    OSM("osm"),
    OSM_SW("osm-sw");
    
    public String value;
    
    EMapType(String value) {
        this.value = value;
    }
}
