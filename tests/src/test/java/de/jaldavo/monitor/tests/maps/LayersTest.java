package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.importFile;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.maps.MapsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.ImportWizard;
import de.jaldavo.monitor.view.googlemaps.KMLImportWizard;
import de.jaldavo.monitor.view.googlemaps.controller.KmlController;
import de.jaldavo.monitor.view.googlemaps.controller.MarkerController;
import de.jaldavo.monitor.view.googlemaps.controller.WmsController;
import de.jaldavo.monitor.view.googlemaps.data.KmlFile;
import de.jaldavo.monitor.view.googlemaps.prefs.wms.WmsAddWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * What the interactive map shows besides the alarm: FE2's markers, points of KML files (with their
 * wizards and preference page) and WMS layers (with their wizard and preference page).
 */
public class LayersTest {

	private final File state = Activator.getDefault().getStateLocation().toFile();

	@After
	public void clear() throws Exception {
		KmlController.getInstance().clear();
		KmlController.getInstance().save();
		WmsController.getInstance().clear();
		configure(EConfigMessageType.MARKER_MESSAGE, "{\"marker\":[]}");
	}

	@Test
	public void webViewPageCarriesMarkersKmlPointsWmsLayersAndTheAlarm() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue("de.jaldavo.monitor.view.maps.google.api", "g-key");
		WmsController.getInstance().addWmsEndpoint("http://wms.example/wms", "hydranten");
		KmlController.getInstance().addKmlFile(kml("<Point><coordinates>10.91,48.31,0</coordinates></Point>"), "http://icons.example/h.png", null, null);
		configure(EConfigMessageType.MARKER_MESSAGE, "{\"marker\":[{\"name\":\"Sammelplatz\",\"pathType\":\"POINT\",\"coordinates\":[[48.32,10.92]]},"
				+ "{\"name\":\"Absperrung\",\"pathType\":\"POLYGON\",\"coordinates\":[[48.3,10.9],[48.31,10.9],[48.31,10.91]]}]}");
		assertEquals(2, MarkerController.getInstance().getMarker().size());
		assertTrue(new File(state, "markers.json").exists());

		long start = System.currentTimeMillis() - 1000;
		IViewPart view = ui(() -> page().showView("de.jaldavo.monitor.view.googlemaps.webview"));
		send(MAPS_RECEIVER, alarm("keyword", "B4", "lat", "48.3003", "lng", "10.9003"));
		waitFor(() -> {
			Browser b = ui(() -> (Browser) field(view, "browser"));
			return b != null && ui(b::getUrl).contains("lat=48.3003");
		});
		String html = newestPage(start);
		assertTrue(html.contains("addWMSLayer('http://wms.example/wms', 'hydranten');"));
		assertTrue(html.contains("addMarker(48.310000, 10.910000, 'http://icons.example/h.png');"));
		assertTrue(html.contains("addPoiMarker({\"name\":\"Sammelplatz\""));
		assertTrue(html.contains("addMarkerPolygon({\"name\":\"Absperrung\""));
		assertTrue(html.contains("g-key") && !html.contains("&YOUR_API_KEY&"));
		store.setToDefault("de.jaldavo.monitor.view.maps.google.api");
		ui(() -> {
			page().hideView(view);
			return null;
		});
	}

	@Test
	public void kmlPointsShowAlwaysOrWhenTheAlarmsFieldHoldsTheKeyword() throws Exception {
		KmlController c = KmlController.getInstance();
		String path = kml("<Point><coordinates>10.9,48.3</coordinates></Point><LineString><coordinates>10.8,48.2 10.7,48.1</coordinates></LineString>");
		c.addKmlFile(path, "http://i/a.png", null, null);
		c.addKmlFile(path, "http://i/b.png", "brand", "keyword");
		c.addKmlFile(path, "http://i/c.png", "augsburg", "city");
		assertEquals(1, c.getKmlFilesForHomeView().size());
		List<KmlFile> files = c.getKmlFilesForAlarmView(alarm("keyword", "B3 Wohnhausbrand", "city", "Friedberg"));
		assertEquals(2, files.size());
		assertEquals("http://i/b.png", files.get(1).getIconUrl());
		List<double[]> points = c.getCoordinates(path);
		assertEquals(3, points.size());
		assertEquals(48.1, points.get(2)[0], 1e-9);
		assertEquals(10.7, points.get(2)[1], 1e-9);
		assertTrue(c.getCoordinates(path + ".fehlt").isEmpty());
	}

	@Test
	public void csvImportAndKmlWizardKeepTheKmlFilesThatThePointsPageLists() throws Exception {
		File csv = File.createTempFile("punkte", ".csv");
		Files.write(csv.toPath(), ("brand;keyword;" + kml("<Point><coordinates>10.9,48.3</coordinates></Point>") + ";http://i/a.png\n"
				+ kml("<Point><coordinates>10.8,48.2</coordinates></Point>") + ";http://i/b.png\nkaputt\n").getBytes("Cp1252"));
		runWizard(new ImportWizard(), page -> importFile(page, csv));
		assertEquals(2, KmlController.getInstance().getKmlFiles().size());
		assertFalse(KmlController.getInstance().getKmlFiles().get(1).hasSource());
		assertTrue(new String(Files.readAllBytes(new File(state, "kml.json").toPath()), "UTF-8").contains("http://i/b.png"));
		KmlFile edited = KmlController.getInstance().getKmlFiles().get(0);
		ui(() -> {
			KMLImportWizard wizard = new KMLImportWizard(edited);
			WizardDialog dlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dlg.setBlockOnOpen(false);
			dlg.open();
			((Text) field(field(wizard, "page1"), "txtParameter")).setText("thl");
			assertTrue(wizard.performFinish());
			dlg.close();
			return null;
		});
		assertEquals("thl", edited.getParameter());
		assertEquals("keyword", edited.getSource());
		ui(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.googlemaps.preferences.points");
			assertEquals(2, find(((PreferencePage) dlg.getSelectedPage()).getControl(), Table.class, t -> true).getItemCount());
			dlg.close();
			return null;
		});
	}

	@Test
	public void wmsWizardAddsALayerThatThePreferencePageSaves() throws Exception {
		ui(() -> {
			WmsAddWizard wizard = new WmsAddWizard();
			WizardDialog dlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dlg.setBlockOnOpen(false);
			dlg.open();
			Object page = field(wizard, "page1");
			((Text) field(page, "txtUrl")).setText("http://wms.example/geo");
			((Text) field(page, "txtLayers")).setText("gewaesser");
			assertTrue(wizard.performFinish());
			dlg.close();
			PreferenceDialog prefs = openPreferences("de.jaldavo.monitor.view.googlemaps.preferences.wms");
			PreferencePage p = (PreferencePage) prefs.getSelectedPage();
			assertEquals(1, find(p.getControl(), Table.class, t -> true).getItemCount());
			assertTrue(p.performOk());
			prefs.close();
			return null;
		});
		String saved = new String(Files.readAllBytes(new File(state, "endpoints.json").toPath()), "UTF-8");
		assertTrue(saved.contains("http://wms.example/geo") && saved.contains("gewaesser"));
	}

	private static String kml(String geometry) throws Exception {
		File f = File.createTempFile("punkte", ".kml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
				+ geometry + "</Placemark></Document></kml>").getBytes("UTF-8"));
		return f.getAbsolutePath();
	}

	private String newestPage(long after) throws Exception {
		File newest = null;
		for (File f : state.listFiles())
			if (f.getName().endsWith(".html") && f.lastModified() >= after && (newest == null || f.lastModified() > newest.lastModified()))
				newest = f;
		assertTrue("no map page written", newest != null);
		return new String(Files.readAllBytes(newest.toPath()), "UTF-8");
	}
}
