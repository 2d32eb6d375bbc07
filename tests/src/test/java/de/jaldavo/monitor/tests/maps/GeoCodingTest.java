package de.jaldavo.monitor.tests.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jaldavo.monitor.geocoding.AbstractGeoCoding;
import de.jaldavo.monitor.geocoding.EGeocodeProvider;
import de.jaldavo.monitor.geocoding.FixedHashtable;
import de.jaldavo.monitor.geocoding.GeoCodingController;
import de.jaldavo.monitor.geocoding.GeoCodingException;
import de.jaldavo.monitor.geocoding.data.Address;
import de.jaldavo.monitor.geocoding.data.GeoRoute;

import org.junit.After;
import org.junit.Test;

/**
 * Geocoding through the maker's maps service (the stand-in in stubs/server): address to coordinates with
 * its cache, the route from the station, and the refusals.
 */
public class GeoCodingTest {

	private final AbstractGeoCoding geo = GeoCodingController.getGeoCoding();

	@After
	public void noKey() {
		geo.setApiID("");
	}

	@Test
	public void addressIsTurnedIntoCoordinatesAndCached() throws Exception {
		geo.setApiID("test-key");
		Address a = geo.addressToCoordinates("Am Rathausplatz 1, 86150 Augsburg", EGeocodeProvider.OSM);
		assertEquals(48.37, a.getLatitude(), 0.02);
		assertEquals(10.90, a.getLongitude(), 0.02);
		assertSame(a, geo.addressToCoordinates("Am Rathausplatz 1, 86150 Augsburg", EGeocodeProvider.OSM));
	}

	@Test
	public void routeFromTheStationHasDistanceAndDuration() throws Exception {
		geo.setApiID("test-key");
		GeoRoute r = geo.getRoute(new Address(48.37421, 10.915193), new Address(48.3705, 10.8978), EGeocodeProvider.GOOGLE);
		assertEquals(1350, r.getDistance(), 100);
		assertTrue(r.getDuration() > 60);
		assertNotNull(r.getDistanceText());
		assertNotNull(r.getDurationText());
	}

	@Test
	public void withoutKeyOrForAnUnknownPlaceThereAreNoCoordinates() throws Exception {
		try {
			geo.addressToCoordinates("Hauptstraße 2, Berlin", EGeocodeProvider.OSM);
			fail("geocoded without key");
		} catch (GeoCodingException expected) {
		}
		geo.setApiID("test-key");
		try {
			geo.addressToCoordinates("Nirgendwo 1, Atlantis", EGeocodeProvider.OSM);
			fail("geocoded an unknown place");
		} catch (GeoCodingException expected) {
		}
	}

	@Test
	public void cacheKeepsItsCapacity() {
		FixedHashtable<String, Integer> cache = new FixedHashtable<>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.put("c", 3);
		assertEquals(2, cache.size());
		assertEquals(Integer.valueOf(3), cache.get("c"));
	}
}
