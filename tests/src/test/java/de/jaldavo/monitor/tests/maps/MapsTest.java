package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.findAll;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.maps.MapsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.GoogleMapsStaticView;
import de.jaldavo.monitor.view.googlemaps.GoogleMapsView;
import de.jaldavo.monitor.view.googlemaps.Messages;
import de.jaldavo.monitor.view.googlemaps.controller.WasserkarteController;
import de.jaldavo.monitor.view.googlemaps.data.WaterSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.junit.After;
import org.junit.Test;

/**
 * The map of an alarm: static maps from the maker's maps service (stand-in), water sources from the
 * Wasserkarte API (stand-in) and the station's coordinates in the preferences.
 */
public class MapsTest {

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@After
	public void reset() {
		store.setToDefault("de.jaldavo.monitor.view.maps.static.api");
		store.setToDefault("de.jaldavo.monitor.view.googlemaps.wasserkarte.token");
		WasserkarteController.getInstance().load();
	}

	@Test
	public void alarmBringsAMapOfTheViewsSizeIntoBothMapViews() throws Exception {
		store.setValue("de.jaldavo.monitor.view.maps.static.api", "test-key");
		ViewPart maps = ui(() -> (ViewPart) page().showView("de.jaldavo.monitor.view.googlemaps.view"));
		ViewPart google = ui(() -> (ViewPart) page().showView("de.jaldavo.monitor.view.googlemaps.static.view"));
		send(MAPS_RECEIVER, alarm("keyword", "B3", "lat", "48.3001", "lng", "10.9001"));

		waitFor(() -> Messages.GoogleMapsView_TitleLoaded.equals(ui(maps::getPartName))
				&& Messages.GoogleMapsView_TitleLoaded.equals(ui(google::getPartName)));
		// a view's title may still say "loaded" from an earlier alarm: wait for both maps to be written
		waitFor(() -> maps(String.format("%f,%f-", 48.3001, 10.9001)).size() >= 2);
		List<File> files = maps(String.format("%f,%f-", 48.3001, 10.9001));
		assertEquals(2, files.size());
		Point size = ui(() -> ((Control) field(maps, "parent")).getSize());
		boolean found = false;
		for (File f : files) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
				in.skipBytes(16);
				found |= in.readInt() == size.x && in.readInt() == size.y;
			}
		}
		assertTrue("no map of " + size, found);
		assertTrue(maps instanceof GoogleMapsView && google instanceof GoogleMapsStaticView);
	}

	@Test
	public void withoutKeyTheMapViewSaysSo() throws Exception {
		ViewPart maps = ui(() -> (ViewPart) page().showView("de.jaldavo.monitor.view.googlemaps.view"));
		send(MAPS_RECEIVER, alarm("keyword", "B2", "lat", "48.3002", "lng", "10.9002"));
		waitFor(() -> Messages.GoogleMapsView_TitleNoApiKey.equals(ui(maps::getPartName)));
		assertTrue(maps(String.format("%f,%f-", 48.3002, 10.9002)).isEmpty());
	}

	@Test
	public void waterSourcesAroundTheAlarmComeWithTheirKind() throws Exception {
		assertTrue(WasserkarteController.getInstance().getHydrants(48.3, 10.9).isEmpty());
		ui(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.googlemaps.preferences.wasserkarte");
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			List<Text> texts = findAll(page.getControl(), Text.class);
			texts.get(0).setText("wk-token");
			assertTrue(page.performOk());
			dlg.close();
			return null;
		});
		List<WaterSource> sources = WasserkarteController.getInstance().getHydrants(48.3, 10.9);
		assertEquals(5, sources.size());
		for (WaterSource w : sources) {
			assertFalse(w.getSourceTypeName().isEmpty());
			assertTrue(w.getDistanceInMetres() <= 2000);
		}
	}

	@Test
	public void stationCoordinatesAreTakenFromThePreferencePage() throws Exception {
		try {
			ui(() -> {
				PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.googlemaps.preferences");
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				List<Text> texts = findAll(page.getControl(), Text.class);
				texts.get(2).setText("48.5");
				texts.get(3).setText("11.25");
				assertTrue(page.performOk());
				assertEquals(48.5, store.getDouble("de.jaldavo.monitor.view.maps.converted.lat"), 1e-9);
				assertEquals(11.25, store.getDouble("de.jaldavo.monitor.view.maps.converted.lng"), 1e-9);
				texts.get(3).setText("elf");
				assertFalse(page.performOk());
				dlg.close();
				return null;
			});
		} finally {
			for (String k : new String[] { "lat", "lng", "lat.str", "lng.str" })
				store.setToDefault("de.jaldavo.monitor.view.maps.converted." + k);
		}
	}

	/** The cached map images of the maps service for the given "lat,lng-" prefix */
	private static List<File> maps(String prefix) {
		List<File> result = new ArrayList<>();
		for (File f : Activator.getDefault().getStateLocation().toFile().listFiles()) {
			String n = f.getName();
			if (n.startsWith("MAP_") && n.endsWith(".png")
					&& new String(Base64.getDecoder().decode(n.substring(4, n.length() - 4))).startsWith(prefix))
				result.add(f);
		}
		return result;
	}
}
