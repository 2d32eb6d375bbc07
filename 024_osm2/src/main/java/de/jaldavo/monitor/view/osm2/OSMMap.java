/*
 * An Eclipse workbench view that shows a map in an embedded SWT browser, built from an HTML
 * template in this plugin, with view-menu actions for tile layer, marker image, zoom level and
 * several overlay toggles. createPartControl builds the actions first. It then restores their
 * state, first from a per-view XML file under the plugin state location and otherwise from the
 * workbench memento handed to init. Finally it checks the matching menu items and draws the page.
 * Each action updates a field and then either redraws via updateWebsite or persists via
 * saveViewSettings. A preference listener enables the Wasserkarte toggle only while a token is
 * configured, and dispose removes that listener.
 */
package de.jaldavo.monitor.view.osm2;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.enums.EMapMarkerImage;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;
import de.jaldavo.monitor.view.googlemaps.views.MapsHtmlView;
import de.jaldavo.monitor.view.osm2.enums.EMapLayer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OSMMap extends MapsHtmlView {

	private IPreferenceStore preferenceStore;
	private IPropertyChangeListener preferenceListener;
	
	private EMapLayer mapType = EMapLayer.OSM;
	private boolean showOpenFireMap = false;
	private boolean showTrafficIncidents = false;
	
	private Action actionShowOpenFireMap;
	private Action actionShowHomeIcon;
	private Action actionShowWasserkarte;
	private Action actionShowIncidents;
	private Action actionShowMarkers;
	
	private Action actionOsm;
	private Action actionOpenTopoMap;
	private Action actionTopPlusOpen;
	
	private Action actionMarkerAccident;
	private Action actionMarkerFire;
	private Action actionMarkerFirstAid;
	private Action actionMarkerRescue;
	private Action actionMarkerWorkshop;

	private IMemento memento;
	
	/**
	 * Hands the superclass the template URL inside this plugin and this plugin's state location.
	 */
	public OSMMap() throws MalformedURLException, IllegalStateException {
		super(new URL("platform:/plugin/de.jaldavo.monitor.view.osm2/html/osm.template.html"), Activator.getDefault().getStateLocation());
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());

		// Grabbing excess space and filling both ways makes the browser take the whole view area.
		final Browser browser = createBrowser(parent);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		browser.setLayoutData(gridData);
		browser.setBackground(parent.getBackground());

		IActionBars bars = getViewSite().getActionBars();
		
		// Opens one more instance of this view, using the current time in milliseconds as the
		// secondary ID. Each copy then gets its own settings file in saveViewSettings and
		// loadViewSettings. A failure to open is logged, not thrown.
		Action duplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			    IWorkbenchPage page = win.getActivePage();
			    try {
			    	page.showView("de.jaldavo.monitor.view.osm2.OSMMap", "" + System.currentTimeMillis(), IWorkbenchPage.VIEW_VISIBLE);
			    } catch(PartInitException e) {
			    	Activator.getDefault().getLog().log(new org.eclipse.core.runtime.Status(IStatus.ERROR, "de.jaldavo.monitor.view.osm2", Messages.OSMMap_CouldNotDuplicate, e));
			    }
			}
		};
		duplicate.setText(Messages.OSMMap_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.osm2", "icons/copy_edit_co.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(duplicate);
		
		// The radio actions created here must exist before the switch statements below call
		// setChecked on them, or those calls would fail.
		createLayerSwitcher(bars);
		createMarkerSwitcher(bars);
		
		Action actionZoomLevel = new Action(Messages.OSMMap_ZoomLevel, IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				
				final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Zoom-Level",
						Messages.OSMMap_ZoomLevelHint,
						"" + zoomLevel, //$NON-NLS-1$
						new IInputValidator() {
							
							@Override
							public String isValid(String newText) {
								// Accepts only whole numbers from 1 to 18. For example "0" and
								// "19" are rejected, "18" passes, and "abc" lands in the catch
								// through NumberFormatException. Because OK is only possible with
								// valid input, the parse after OK cannot fail.
								try {
									int i = Integer.parseInt(newText);
									if(i > 0 && i <= 18) {
										return null;
									} else {
										return Messages.OSMMap_InvalidZoomLevel;
									}
								} catch(Exception e) {
									return Messages.OSMMap_InvalidZoomLevel;
								}
							}
						});
				
				if (dlg.open() == Window.OK) {
					zoomLevel = Integer.parseInt(dlg.getValue());
					updateWebsite();
				}
				
					
			}
		};
		actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.osm2", "icons/insp_sbook.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(actionZoomLevel);
		
		actionShowOpenFireMap = new Action(Messages.OSMMap_ShowOpenFireMap, IAction.AS_CHECK_BOX) { 
			@Override
			public void run() {
				showOpenFireMap = actionShowOpenFireMap.isChecked();
				updateWebsite();
			}
		};
		
		// Unlike the other toggles this one only persists its state and does not call
		// updateWebsite.
		actionShowWasserkarte = new Action(Messages.OSMMap_ShowWasserkarte, IAction.AS_CHECK_BOX) { 
			@Override
			public void run() {
				showWasserkarteInfo = actionShowWasserkarte.isChecked();
				saveViewSettings();
			}
		};
		
		actionShowHomeIcon = new Action(Messages.OSMMap_ShowMarker, IAction.AS_CHECK_BOX) { 
			@Override
			public void run() {
				showHomeMarker = actionShowHomeIcon.isChecked();
				updateWebsite();
			}
		};
		
		// Sets the inherited flag, then copies the checkbox into this class's own
		// showTrafficIncidents field, then redraws.
		actionShowIncidents = new Action(Messages.OSMMap_ShowTraffic, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				showTrafficIncidens = actionShowIncidents.isChecked();
				showTrafficIncidents();
				updateWebsite();
			}};
		
		actionShowMarkers = new Action(Messages.OSMMap_ShowMarkers, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				showMarker = actionShowMarkers.isChecked();
				updateWebsite();
			}};
			
			
		bars.getMenuManager().add(actionShowOpenFireMap);
		bars.getMenuManager().add(actionShowWasserkarte);
		bars.getMenuManager().add(actionShowIncidents);
		bars.getMenuManager().add(actionShowHomeIcon);
		bars.getMenuManager().add(actionShowMarkers);
		
		
		
		// The settings file has priority. The memento is read only when no file could be loaded,
		// and only if it has an "osm" child written by saveState.
		boolean loadedFromSettingsFile = loadViewSettings();
		
		if(!loadedFromSettingsFile && memento != null && memento.getChild("osm") != null) { //$NON-NLS-1$
			IMemento child = memento.getChild("osm");
			zoomLevel = child.getInteger("zoomLevel"); //$NON-NLS-1$
			if(child.getString("mapType") != null) {
				mapType = EMapLayer.parse(child.getString("mapType"));
			}
			if(child.getString("markerImage") != null) {
				markerImage = EMapMarkerImage.valueOf(child.getString("markerImage"));
			}
			
			// A missing entry falls back to a default: false for OpenFireMap and Wasserkarte, true
			// for the home marker and traffic incidents. The memento has no showMarker entry, so
			// that flag keeps its current value on this path.
			showOpenFireMap = child.getBoolean("ofm") == null ? false : child.getBoolean("ofm"); //$NON-NLS-1$
			showWasserkarteInfo = child.getBoolean("wasserkarte") == null ? false : child.getBoolean("wasserkarte"); //$NON-NLS-1$
			showHomeMarker = child.getBoolean("homeMarker") == null ? true : child.getBoolean("homeMarker"); //$NON-NLS-1$
			showTrafficIncidens = child.getBoolean("incidents") == null ? true : child.getBoolean("incidents"); //$NON-NLS-1$
		}
		
		actionShowOpenFireMap.setChecked(showOpenFireMap);
		actionShowWasserkarte.setChecked(showWasserkarteInfo);
		actionShowHomeIcon.setChecked(showHomeMarker);
		actionShowIncidents.setChecked(showTrafficIncidens);
		actionShowMarkers.setChecked(showMarker);
		
		// Any layer other than the two topographic ones checks the OpenStreetMap item.
		switch(mapType) {
		case OPENTOPOMAP:
			actionOpenTopoMap.setChecked(true);
			break;
		case TOPPLUSOPEN:
			actionTopPlusOpen.setChecked(true);
			break;
		default:
			actionOsm.setChecked(true);
		}
		// Only these five marker values check a radio item; for any other value none is checked.
		switch(markerImage) {
		case ACCIDENT:
			actionMarkerAccident.setChecked(true);break;
		case FIRE:
			actionMarkerFire.setChecked(true);break;
		case FIRSTAID:
			actionMarkerFirstAid.setChecked(true);break;
		case RESCUE:
			actionMarkerRescue.setChecked(true);break;
		case WORKSHOP:
			actionMarkerWorkshop.setChecked(true);break;
		}
		
		OSMController.getInstance().registerView(OSMMap.this);
		
		// Reads the token from the googlemaps plugin's instance-scope preferences, so the setting
		// is shared with that plugin. The store is kept in a field so dispose can detach the
		// listener from it.
		IPreferenceStore pref = preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
		boolean hasToken = !pref.getString("de.jaldavo.monitor.view.googlemaps.wasserkarte.token").isEmpty(); //$NON-NLS-1$
		actionShowWasserkarte.setEnabled(hasToken);
		
		pref.addPropertyChangeListener(preferenceListener = new IPropertyChangeListener() {	
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String source = event.getProperty();
	            // Three cases. If the token becomes empty or null, the toggle is disabled and
	            // switched off. If it goes from none to some value, the toggle is switched on
	            // automatically. If a token existed before and after, the user's current choice is
	            // kept. Every token change is then written to the settings file.
	            if (source.equals("de.jaldavo.monitor.view.googlemaps.wasserkarte.token")) { //$NON-NLS-1$
	            	Object newToken = event.getNewValue();
	            	boolean hasToken = newToken != null && !((String)newToken).isEmpty();
	            	actionShowWasserkarte.setEnabled(hasToken);
	            	
	            	if (!hasToken) {
						actionShowWasserkarte.setChecked(false);
						showWasserkarteInfo = false;
					} else {
						Object oldToken = event.getOldValue();
						boolean hadTokenBefore = oldToken != null && !((String)oldToken).isEmpty();
						if (!hadTokenBefore) {
							actionShowWasserkarte.setChecked(true);
							showWasserkarteInfo = true;
						}
					}
	            	
	            	saveViewSettings();
	            }
			}
		});
		updateWebsite();
	}

	/**
	 * Builds the "marker image" submenu of radio items. Each item only stores the chosen image and
	 * persists it, without redrawing the page.
	 */
	private void createMarkerSwitcher(IActionBars bars) {
		IMenuManager markerImageMenu = new MenuManager(Messages.OSMMap_MarkerImage);
		actionMarkerAccident = new Action(Messages.OSMMap_Accident, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				markerImage = EMapMarkerImage.ACCIDENT;
				saveViewSettings();
			}};
		actionMarkerFire = new Action(Messages.OSMMap_Fire, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				markerImage = EMapMarkerImage.FIRE;
				saveViewSettings();
			}};
		actionMarkerFirstAid = new Action(Messages.OSMMap_RedCross, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				markerImage = EMapMarkerImage.FIRSTAID;
				saveViewSettings();
			}};
		actionMarkerRescue = new Action(Messages.OSMMap_Help, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				markerImage = EMapMarkerImage.RESCUE;
				saveViewSettings();
			}};
		actionMarkerWorkshop = new Action(Messages.OSMMap_TechnicalHelp, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				markerImage = EMapMarkerImage.WORKSHOP;
				saveViewSettings();
			}};
		markerImageMenu.add(actionMarkerAccident);
		markerImageMenu.add(actionMarkerFire);
		markerImageMenu.add(actionMarkerFirstAid);
		markerImageMenu.add(actionMarkerRescue);
		markerImageMenu.add(actionMarkerWorkshop);
		bars.getMenuManager().add(markerImageMenu);
	}

	/**
	 * Builds the map type submenu. Each radio item sets mapType and redraws, so the new layer
	 * reaches the page through addCustomQueryParameters.
	 */
	private void createLayerSwitcher(IActionBars bars) {
		IMenuManager typeMenu = new MenuManager(Messages.OSMMap_Type);
		actionOsm = new Action(Messages.OSMMap_OpenStreetMap, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				mapType = EMapLayer.OSM;
				updateWebsite();
			}};
		typeMenu.add(actionOsm);
		
		actionOpenTopoMap = new Action(Messages.OSMMap_OpenTopoMap, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				mapType = EMapLayer.OPENTOPOMAP;
				updateWebsite();
			}};
		typeMenu.add(actionOpenTopoMap);
		
		actionTopPlusOpen = new Action(Messages.OSMMap_TopPlusOpen, IAction.AS_RADIO_BUTTON) { 
			@Override
			public void run() {
				mapType = EMapLayer.TOPPLUSOPEN;
				updateWebsite();
			}};
		typeMenu.add(actionTopPlusOpen);
		
		bars.getMenuManager().add(typeMenu);
	}
	
	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		this.memento = mem;
		super.init(site, mem);
	}

	/**
	 * Writes the same keys that createPartControl reads back from the "osm" child, apart from
	 * showMarker, which is not stored here.
	 */
	@Deprecated
	@Override
	public void saveState(IMemento mem) {
		IMemento storedSelection = mem.createChild("osm"); //$NON-NLS-1$
		storedSelection.putInteger("zoomLevel", zoomLevel); //$NON-NLS-1$
		storedSelection.putBoolean("ofm", actionShowOpenFireMap.isChecked()); //$NON-NLS-1$
		storedSelection.putBoolean("wasserkarte", actionShowWasserkarte.isChecked()); //$NON-NLS-1$
		storedSelection.putBoolean("incidents", actionShowIncidents.isChecked()); //$NON-NLS-1$
		storedSelection.putBoolean("homeMarker", actionShowHomeIcon.isChecked()); //$NON-NLS-1$
		storedSelection.putString("mapType", mapType.name()); //$NON-NLS-1$
		storedSelection.putString("markerImage", markerImage.name()); //$NON-NLS-1$
		super.saveState(mem);
	}

	/**
	 * Does nothing while no browser exists. Otherwise it mirrors the checkbox into this class's
	 * field, which is separate from the inherited showTrafficIncidens flag.
	 */
	private void showTrafficIncidents() {
		if(!hasBrowser()) return;
		showTrafficIncidents = actionShowIncidents.isChecked();
	}

	/**
	 * The file name must be derived exactly as in loadViewSettings. The first view uses
	 * settings.xml, and a copy with secondary ID "42" uses settings_42.xml. An I/O failure is only
	 * logged, so the in-memory state stays as it is.
	 */
	protected void saveViewSettings() {
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.osm2"); //$NON-NLS-1$
		settings.put("zoomLevel", zoomLevel); //$NON-NLS-1$
		settings.put("wasserkarte", actionShowWasserkarte.isChecked()); //$NON-NLS-1$
		settings.put("incidents", actionShowIncidents.isChecked()); //$NON-NLS-1$
		settings.put("homeMarker", actionShowHomeIcon.isChecked()); //$NON-NLS-1$
		settings.put("ofm", actionShowOpenFireMap.isChecked()); //$NON-NLS-1$
		settings.put("mapType", mapType.name()); //$NON-NLS-1$
		settings.put("showMarker", showMarker); //$NON-NLS-1$
		settings.put("markerImage", markerImage.name()); //$NON-NLS-1$
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		
		String secondaryId = getViewSite().getSecondaryId();
		
		String fileName = "settings.xml"; //$NON-NLS-1$
		if(secondaryId != null) {
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		}
		
		File path = stateLocation.append(fileName).toFile();
		
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new org.eclipse.core.runtime.Status(IStatus.ERROR, "de.jaldavo.monitor.view.osm2", Messages.OSMMap_CouldNotSaveSettings, e));
		}
	}
	
	/**
	 * Returns true only when the file exists and every value was read. Any exception, such as an
	 * unknown markerImage name, is logged and returns false so the memento fallback runs. Fields
	 * assigned before the failure keep their new values.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		
		String secondaryId = getViewSite().getSecondaryId();
		
		String fileName = "settings.xml"; //$NON-NLS-1$
		if(secondaryId != null) {
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		}
		
		File path = stateLocation.append(fileName).toFile();
		
		if(path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.osm2"); //$NON-NLS-1$
			
			try {
				settings.load(path.getAbsolutePath());
				// getInt would fail on a missing key, so zoomLevel is read only when present.
				// DialogSettings.getBoolean yields false for missing keys, so those flags need no
				// check.
				if(settings.get("zoomLevel") != null) { //$NON-NLS-1$
					zoomLevel = settings.getInt("zoomLevel"); //$NON-NLS-1$
				}
				
				showWasserkarteInfo = settings.getBoolean("wasserkarte"); //$NON-NLS-1$
				showOpenFireMap = settings.getBoolean("ofm"); //$NON-NLS-1$
				showTrafficIncidens = settings.getBoolean("incidents"); //$NON-NLS-1$
				showHomeMarker = settings.getBoolean("homeMarker"); //$NON-NLS-1$
				
				mapType = EMapLayer.parse(settings.get("mapType")); //$NON-NLS-1$
				showMarker = settings.getBoolean("showMarker"); //$NON-NLS-1$
				markerImage = EMapMarkerImage.valueOf(settings.get("markerImage")); //$NON-NLS-1$
				
				return true;
			} catch (Exception e) {
				Activator.getDefault().getLog().log(new org.eclipse.core.runtime.Status(IStatus.ERROR, "de.jaldavo.monitor.view.osm2", Messages.OSMMap_CouldNotLoadSettings, e));
				return false;
			}
			
			
		} else {
			return false;
		}
	}

	@Override
	public void dispose() {
		// Detaching the listener stops the shared preference store from calling into a disposed
		// view. Clearing the field makes a second dispose skip this step.
		if (preferenceListener != null) {
			preferenceStore.removePropertyChangeListener(preferenceListener);
			preferenceListener = null;
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		// Before createPartControl has built the browser there is nothing to focus.
		if(hasBrowser()) {
			getBrowser().forceFocus();
		}
	}
	
	@Override
	public void reset() {
	}

	@Override
	public void handleAlarmInternal(AlarmData ad) throws MapsCreationException {
		// Alarms with coordinates are drawn at the alarm location. A null alarm or one without
		// coordinates gets the page built without alarm data.
		if (ad != null && ad.hasCoordinates()) {
			createPageAndDisplayOnBrowser(ad);
		} else {
			createPageAndDisplayOnBrowser();
		}
	}

	@Override
	protected String customReplacement(String line) {
		return line;
	}

	@Override
	protected StringBuffer addCustomQueryParameters(StringBuffer url) {
		url.append("&layer=" + mapType.name()); //$NON-NLS-1$
		url.append("&showOFM=" + showOpenFireMap); //$NON-NLS-1$
		return url;
	}

	/**
	 * Token changes are handled by the preference listener in createPartControl, so this override
	 * has no body.
	 */
	@Override
	public void updateWasserkarteInfoToken(boolean hasToken) {}
}
