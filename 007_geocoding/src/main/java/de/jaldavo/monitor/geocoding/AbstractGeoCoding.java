/*
 * Base class for geocoding backends. It holds the API key that requests send and declares an
 * address lookup and a route lookup, each taking the provider to use on every call.
 */
package de.jaldavo.monitor.geocoding;

import de.jaldavo.monitor.geocoding.data.Address;
import de.jaldavo.monitor.geocoding.data.GeoRoute;

public abstract class AbstractGeoCoding {

	/**
	 * Empty by default, so hasApiKey is false and lookups fail until setApiID stores a non-empty
	 * key.
	 */
	protected String staticMapsApiKey = "";
	
	public void setApiID(String apiKey) {
		this.staticMapsApiKey=apiKey;
	}
	
	public boolean hasApiKey(){
		if(staticMapsApiKey==null || staticMapsApiKey.isEmpty()) return false;
		return true;
	}
	
	public abstract Address addressToCoordinates(final String address, EGeocodeProvider provider) throws GeoCodingException;
	
	public abstract GeoRoute getRoute(final Address start, final Address end, EGeocodeProvider provider) throws GeoCodingException;
}
