/*
 * Base for map views shown in an embedded browser. createHtmlPage reads an HTML template and
 * replaces placeholders with generated JavaScript calls for traffic road blocks, KML points, user
 * markers and WMS layers, lets the subclass rewrite each line, and writes the result to the state
 * location as <id>.html. setURL then loads that file with query parameters for home position,
 * zoom, marker image, alarm coordinates and optional Wasserkarte data. The view registers with the
 * road block and marker controllers when built and unregisters in dispose; their change callbacks
 * rebuild the page only while no alarm is shown.
 */
package de.jaldavo.monitor.view.googlemaps.views;

import de.jaldavo.firemergency.alarmmonitor.data.MarkerTransferable;
import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.KmlController;
import de.jaldavo.monitor.view.googlemaps.controller.MarkerController;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.controller.WmsController;
import de.jaldavo.monitor.view.googlemaps.data.KmlFile;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.data.WmsEndpoint;
import de.jaldavo.monitor.view.googlemaps.enums.EHtmlVariable;
import de.jaldavo.monitor.view.googlemaps.enums.EMapMarkerImage;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMapsView;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMarkerUpdated;
import de.jaldavo.monitor.view.googlemaps.interfaces.IRoadBlocksUpdated;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public abstract class MapsHtmlView extends ViewPart implements IRoadBlocksUpdated, IMarkerUpdated, IMapsView{

	/**
	 * Null until createBrowser runs; every use checks it through hasBrowser or an equal
	 * null-and-disposed test.
	 */
	private Browser browser;
	private URL templatePath;
	private IPath stateLocation;
	/**
	 * Current millis plus a random 0 to 99, e.g. 1000 + 42 gives "1042", used as the name of the
	 * HTML file this view writes.
	 */
	private final String id;
	
	/**
	 * These flags are read when the page is built or its URL is set, so a change shows only after
	 * the next rebuild.
	 */
	protected int zoomLevel = 15;
	protected boolean showWasserkarteInfo;
	protected boolean showHomeMarker;
	protected boolean showTrafficIncidens = true;
	protected boolean showMarker = true;
	
	/**
	 * Set by handleAlarm; while true, road block and marker callbacks do not rebuild the page.
	 */
	protected boolean hasAlarm = false;
	
	protected EMapMarkerImage markerImage = EMapMarkerImage.FIRE;
	
	/**
	 * Registration happens here, so the controllers call back into this view until dispose removes
	 * it.
	 */
	public MapsHtmlView(URL templatePath, IPath stateLocation) {
		this.templatePath = templatePath;
		this.stateLocation = stateLocation;
		this.id = "" + (System.currentTimeMillis()+new Random().nextInt(100)); //$NON-NLS-1$
		RoadBlockController.getInstance().registerView(this);
		MarkerController.getInstance().registerView(this);
	}

	public Browser createBrowser(Composite parent) {
		browser = WebUtil.getBrowser(parent);
		return browser;
	}
	
	/**
	 * Returns an empty string when traffic is hidden. Each active road block becomes one JS line:
	 * a route shape of any size but 1 becomes addTrafficShape with a nested array, a single point
	 * becomes addTrafficMarker. Locale.US keeps dots as decimal marks; for points (48.1, 11.5) and
	 * (48.2, 11.6) the shape argument reads [[48.100000, 11.500000],[48.200000, 11.600000]].
	 */
	private String createTrafficIncidentsOnMap() {
		if(!showTrafficIncidens)
			return ""; //$NON-NLS-1$
		
		StringBuffer codeToInject = new StringBuffer();
		List<RoadBlock> roadblocks = RoadBlockController.getInstance().getRoadBlocks().getActive();
		for(RoadBlock roadblock : roadblocks) {
			if(roadblock.getRouteShape().size() != 1) {
				StringBuffer routeShapeAsString = new StringBuffer("["); //$NON-NLS-1$
				for(int i = 0; i < roadblock.getRouteShape().size(); i++) {
					Double point[] = roadblock.getRouteShape().get(i);
					routeShapeAsString.append(String.format(Locale.US, "[%f, %f]", point[0], point[1])); //$NON-NLS-1$
					if(i<roadblock.getRouteShape().size()-1)
						routeShapeAsString.append(","); //$NON-NLS-1$
				}
				routeShapeAsString.append("]"); //$NON-NLS-1$
				codeToInject.append(String.format(Locale.US, "addTrafficShape(%s, '%s');", routeShapeAsString, roadblock.getType().name())); //$NON-NLS-1$
			} else {
				Double[] waypoint = roadblock.getRouteShape().get(0);
				codeToInject.append(String.format(Locale.US, "addTrafficMarker(%f, %f, '%s');", waypoint[0], waypoint[1], roadblock.getType().name())); //$NON-NLS-1$
			}
			codeToInject.append("\n"); //$NON-NLS-1$
		}
		return codeToInject.toString();
	}
	
	/**
	 * A null alarm selects the home view KML files, otherwise the files for that alarm; each
	 * coordinate of each file becomes an addMarker call with the file's icon URL.
	 */
	private String createKMLOnMap(AlarmData ad) {
		StringBuffer codeToInject = new StringBuffer();
		List<KmlFile> kmlFiles;
		if(ad == null)
			kmlFiles = KmlController.getInstance().getKmlFilesForHomeView();
		else
			kmlFiles = KmlController.getInstance().getKmlFilesForAlarmView(ad);
		
		for(KmlFile file : kmlFiles) {
			List<double[]> coordinates = KmlController.getInstance().getCoordinates(file.getKmlPath());
			for(double[] coordinate : coordinates) {
				codeToInject.append(String.format(Locale.US, "addMarker(%f, %f, '%s');", coordinate[0], coordinate[1], file.getIconUrl())); //$NON-NLS-1$
				codeToInject.append("\n"); //$NON-NLS-1$
			}
		}
		return codeToInject.toString();
	}
	
	/**
	 * One addWMSLayer call per configured endpoint, passing its URL and layers as quoted strings.
	 */
	private String createWMSOnMap() {
		StringBuffer codeToInject = new StringBuffer();
		for (WmsEndpoint endpoint : WmsController.getInstance().getWmsEndpoints()) {
			codeToInject.append(String.format(Locale.US, "addWMSLayer('%s', '%s');", endpoint.getUrl(), endpoint.getLayers())); //$NON-NLS-1$
			codeToInject.append("\n"); //$NON-NLS-1$
		}
		return codeToInject.toString();
	}

	/**
	 * Reads the template with the platform default charset; on each line only the first occurrence
	 * of each placeholder is replaced. Returns the absolute path of the written file, and wraps
	 * any exception in MapsCreationException.
	 */
	protected String createHtmlPage(AlarmData ad) throws MapsCreationException {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			reader = new BufferedReader(new InputStreamReader(templatePath.openStream()));
			String line;
			while((line = reader.readLine()) != null) {
				// generated code is inserted literally, '$' and '\' must not be interpreted
				if(line.contains(EHtmlVariable.TRAFFIC.variable))
					line = line.replaceFirst(EHtmlVariable.TRAFFIC.variable, Matcher.quoteReplacement(createTrafficIncidentsOnMap()));

				if(line.contains(EHtmlVariable.KML.variable))
					line = line.replaceFirst(EHtmlVariable.KML.variable, Matcher.quoteReplacement(createKMLOnMap(ad)));
				
				// With markers hidden the placeholder stays in the line as it is and reaches
				// customReplacement unchanged.
				if(line.contains(EHtmlVariable.MARKER.variable) && showMarker)
					line = line.replaceFirst(EHtmlVariable.MARKER.variable, Matcher.quoteReplacement(createMarkerOnMap()));

				if(line.contains(EHtmlVariable.WMS.variable))
					line = line.replaceFirst(EHtmlVariable.WMS.variable, Matcher.quoteReplacement(createWMSOnMap()));

				// Runs on every line after the built-in substitutions, so subclasses see the
				// generated code already in place.
				line = customReplacement(line);
				buf.append(line + "\n"); //$NON-NLS-1$
			}

			// The file name depends only on id, so each rebuild of this view overwrites the same
			// file.
			File html = stateLocation.append(NLS.bind("{0}.html", id)).toFile(); //$NON-NLS-1$
			writer = new PrintWriter( html );
			writer.println(buf.toString());
			writer.flush();
			return html.getAbsolutePath();
		}
		catch (Exception e){
			throw new MapsCreationException(e);
		}
		finally {
			try{
				if(reader != null)
					reader.close();
				if(writer != null)
					writer.close();
			} catch (IOException e) {
				//Do nothing
			}
		}
	}
	
	/**
	 * Serializes each marker to JSON with the shared GSON; LINE and POLYGON both become
	 * addMarkerPolygon, POINT becomes addPoiMarker, and any other path type adds nothing.
	 */
	private String createMarkerOnMap() {
		StringBuffer codeToInject = new StringBuffer();
		List<MarkerTransferable> markers = MarkerController.getInstance().getMarker();
		for(MarkerTransferable marker : markers) {
			String json = MarkerController.GSON.toJson(marker);
			switch(marker.getPathType()) {
			case LINE:
			case POLYGON:
				codeToInject.append(String.format(Locale.US, "addMarkerPolygon(%s);\n", json)); //$NON-NLS-1$
				break;
			case POINT:
				codeToInject.append(String.format(Locale.US, "addPoiMarker(%s);\n", json)); //$NON-NLS-1$
				break;
			}
		}
		return codeToInject.toString();
	}
		
	protected abstract String customReplacement(String line);
	
	protected abstract StringBuffer addCustomQueryParameters(StringBuffer buf);

	protected abstract void saveViewSettings();
	
	protected Browser getBrowser(){
		return browser;
	}
	
	/**
	 * Saves settings first, then rebuilds without alarm data, so the home view KML is used and no
	 * alarm coordinates are sent; errors are logged, not thrown.
	 */
	protected void updateWebsite() {
		saveViewSettings();
		try {
			createPageAndDisplayOnBrowser();
		} catch (MapsCreationException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.MapsHtmlView_CouldNotCreateWebsite, e)); //$NON-NLS-1$
		}
	}
	
	protected boolean hasBrowser(){
		if(browser != null && !browser.isDisposed())
			return true;
		else
			return false;
	}
	
	protected void createPageAndDisplayOnBrowser() throws MapsCreationException {
		createPageAndDisplayOnBrowser(null);
	}
	
	/**
	 * hasAlarm is set before the subclass runs, so a null alarm clears it and re-enables
	 * controller-driven rebuilds.
	 */
	@Override
	public void handleAlarm(AlarmData ad) throws MapsCreationException {
		hasAlarm = (ad != null);
		handleAlarmInternal(ad);
	}

	protected abstract void handleAlarmInternal(AlarmData ad) throws MapsCreationException;
	
	/**
	 * Without a live browser nothing is generated, so no HTML file is written.
	 */
	protected void createPageAndDisplayOnBrowser(AlarmData ad) throws MapsCreationException {
		if(!hasBrowser()){
			return;
		}
		
		String url = createHtmlPage(ad);
		setURL(url, ad);
	}
	
	/**
	 * Appends the query string to the file path; with home 48.1/11.5, zoom 15 and defaults it
	 * reads ...1042.html?homeLat=48.1&homeLng=11.5&zoom=15&showHome=false&marker=FIRE. Alarm
	 * lat/lng follow only when the alarm has coordinates.
	 */
	protected void setURL(String url, AlarmData ad) {
		if(browser != null && !browser.isDisposed()){
			StringBuffer buf = new StringBuffer(url);
			
			IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
			double lat = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lat"); //$NON-NLS-1$
			double lng = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lng"); //$NON-NLS-1$
			buf.append("?homeLat=" + Double.toString(lat)); //$NON-NLS-1$
			buf.append("&homeLng=" + Double.toString(lng)); //$NON-NLS-1$
			buf.append("&zoom=" + zoomLevel); //$NON-NLS-1$
			buf.append("&showHome=" + showHomeMarker); //$NON-NLS-1$
			buf.append("&marker=" + markerImage.name()); //$NON-NLS-1$
			
			if(ad != null && ad.hasCoordinates()) {
				double[] coordinates = ad.getCoordinates();
				buf.append("&lat=" + Double.toString(coordinates[0])); //$NON-NLS-1$
				buf.append("&lng=" + Double.toString(coordinates[1])); //$NON-NLS-1$
				
				// Wasserkarte parameters need both alarm coordinates and a non-empty token; an
				// empty token is logged and the parameters are left out.
				if(showWasserkarteInfo) {
					String token = pref.getString("de.jaldavo.monitor.view.googlemaps.wasserkarte.token"); //$NON-NLS-1$
					int numItems = pref.getInt("de.jaldavo.monitor.view.googlemaps.wasserkarte.max"); //$NON-NLS-1$
					int distance = pref.getInt("de.jaldavo.monitor.view.googlemaps.wasserkarte.distance"); //$NON-NLS-1$
					if(token.isEmpty()){
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.MapsHtmlView_CouldNotFindWasserkarteInfoKey)); //$NON-NLS-1$
					} else {
						buf.append("&wkToken=" + token); //$NON-NLS-1$
						buf.append("&wkNbr=" + numItems); //$NON-NLS-1$
						buf.append("&wkDistance=" + distance); //$NON-NLS-1$
					}
				}
			}
			
			// Subclass parameters come last, after all base parameters.
			addCustomQueryParameters(buf);
			
			browser.setUrl(buf.toString());
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		RoadBlockController.getInstance().removeView(this);
		MarkerController.getInstance().removeView(this);
	}
	
	/**
	 * The holder is not used; the whole page is rebuilt from the controller's current state.
	 */
	@Override
	public void updateRoadBlocks(RoadBlockHolder holder) {
		if(!hasAlarm) {
			if(hasBrowser() && showTrafficIncidens) {
				updateWebsite();
			}
		}
	}
	
	/**
	 * Same rule as road blocks: rebuild only with no alarm, a live browser and markers shown.
	 */
	@Override
	public void updateMarker(List<MarkerTransferable> markers) {
		if(!hasAlarm) {
			if(hasBrowser() && showMarker) {
				updateWebsite();
			}
		}
	}
	
	protected String getID() {
		return id;
	}
	
}
