/*
 * Shows a static map image for an alarm inside an Eclipse workbench view, with menus for map type,
 * display mode, resolution, zoom level, traffic and water source markers. createPartControl builds
 * the image label and actions, restores settings (per-view XML file first, then the workbench
 * memento), picks theme-dependent placeholder images and registers the view with MapsController.
 * handleAlarm turns the current fields and the part's pixel size into a MapRequest, then a
 * background Job optionally fetches water sources, downloads the map and hands the file to the UI
 * thread. Every menu action changes a field and saves the settings file at once, and dispose
 * detaches the preference listener and unregisters the view.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.WasserkarteController;
import de.jaldavo.monitor.view.googlemaps.data.WaterSource;
import de.jaldavo.monitor.view.googlemaps.data.gae.CustomCoordinate;
import de.jaldavo.monitor.view.googlemaps.data.gae.DisplayMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapRequest;
import de.jaldavo.monitor.view.googlemaps.data.gae.Resolution;
import de.jaldavo.monitor.view.googlemaps.enums.EMapSource;
import de.jaldavo.monitor.view.googlemaps.exceptions.InvalidApiKeyException;
import de.jaldavo.monitor.view.googlemaps.exceptions.StaticMapsException;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMapsView;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/** 
 * This ViewPart shows a statically generated map. The map is shown as zoomed image, as route image 
 * or as zoomed route image. If no alarm is shown a default image is displayed, if the map 
 * could not be loaded an error image is displayed.
 * 
 */
public class GoogleMapsView extends ViewPart implements IMapsView{

	/**
	 * Kept so dispose can remove the listener from the same store it was added to.
	 */
	private IPreferenceStore preferenceStore;
	private IPropertyChangeListener preferenceListener;

	private ImageScalingLabel imgLabel;
	private Composite parent;

	/**
	 * Radio actions for the map type; each run sets mapMode and saves, and load checks the one
	 * that matches the restored mapMode.
	 */
	private Action actionStreet, actionHybrid, actionSat, actionTerrain;

	private Action actionZoom, actionRoute, actionRouteZoom;

	private Action actionZoomLevel;

	private Action actionShowWasserkarte;

	private Action actionShowTraffic;

	private Action actionNight;

	private Action actionDpiDefault, actionDpiHiRes, actionDpiUltra;

	private Action actionGray;


	/**
	 * Defaults below apply only when neither a settings file nor the memento supplies a value.
	 */
	private MapMode mapMode = MapMode.ROADMAP_GREY_CARNAV;

	private DisplayMode displayMode = DisplayMode.ZOOM;

	private Resolution resolution = Resolution.DEFAULT;

	/**
	 * Percentage from 1 to 100 as allowed by the zoom dialog; handleAlarm scales it to a 0 to 20
	 * map zoom.
	 */
	private int zoomLevel = 80;

	/**
	 * Passed to downloadStaticMap with every request made by this view instance.
	 */
	private String viewId;

	private boolean showWasserkarte = true;

	private boolean showTraffic = true;
	
	/**
	 * Both stay null if the bundle images cannot be turned into files.
	 */
	private File emptyImage;
	private File errorImage;
		
	/**
	 * Set in init, which the workbench calls before createPartControl, so load can read it.
	 */
	private IMemento memento;	
	
	public GoogleMapsView() {
		// Adds a random 0 to 99 to the current time in milliseconds and keeps it as a string.
		viewId = (System.currentTimeMillis() + new Random().nextInt(100)) + "";
		
	}

	
	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		
		// FillLayout makes the image label take the whole part area.
		parent.setLayout(new FillLayout());
		imgLabel = new ImageScalingLabel(parent, 1024);
		
		
		// Must run before load, because load sets the checked state on the action fields created
		// here.
		initActionBar();
		
		load();
		
		Bundle bundle = Platform.getBundle( "de.jaldavo.monitor.view.googlemaps" );
		Path pathImage, pathErrorImage;
		// Only the BRIGHT theme uses the bright images; every other theme falls back to the dark
		// ones.
		switch (ThemeManager.THEME) {
		case BRIGHT:
			pathImage = new Path("icons/empty_bright.png");
			pathErrorImage = new Path("icons/error_bright.png");
			break;

		default:
			pathImage = new Path("icons/empty_dark.png");
			pathErrorImage = new Path("icons/error_dark.png");
			break;
		}
		URL fileURLEmptyImage = FileLocator.find(bundle, pathImage, null);
		URL fileURLErrorImage = FileLocator.find(bundle, pathErrorImage, null);
		try {
			// toFileURL turns the bundle URL into a file-system URL so a plain File can be built
			// from its path.
			fileURLEmptyImage = FileLocator.toFileURL(fileURLEmptyImage);
			emptyImage = new File(fileURLEmptyImage.getPath());
			fileURLErrorImage = FileLocator.toFileURL(fileURLErrorImage);
			errorImage = new File(fileURLErrorImage.getPath());
		} catch (IOException e) {
			// On failure the image fields stay null and reset simply skips showing the empty
			// image.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsView_CouldNotGenerateDefaultImage, e));
		}
		
		// Runs after the images are resolved so the placeholder is shown right away.
		reset();
		
		MapsController.getInstance().registerView(this);
		final IPreferenceStore pref = preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps");
		// An empty token string means water source markers cannot be requested, so the toggle is
		// disabled.
		boolean hasToken = !pref.getString("de.jaldavo.monitor.view.googlemaps.wasserkarte.token").isEmpty();
		actionShowWasserkarte.setEnabled(hasToken);
		pref.addPropertyChangeListener(preferenceListener = new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				String source = event.getProperty();
				// Only the token key matters; other preference changes are ignored.
				if(source.equals("de.jaldavo.monitor.view.googlemaps.wasserkarte.token")) {
					Object newToken = event.getNewValue();
					boolean hasToken = newToken != null && !((String) newToken).isEmpty();
					actionShowWasserkarte.setEnabled(hasToken);
					// Removing the token unchecks the toggle; setting a token where there was none
					// checks it; replacing one token with another keeps the current check state.
					if(!hasToken)
						actionShowWasserkarte.setChecked(false);
					else {
						Object oldToken = event.getOldValue();
						boolean hadTokenBefore = oldToken != null && !((String) oldToken).isEmpty();
						if(!hadTokenBefore)
							actionShowWasserkarte.setChecked(true);
					}

				}
			}
		});
	}

	/**
	 * A saved settings file takes precedence; the memento is read only when no file was loaded.
	 */
	private void load() {
		boolean loadedFromSettingsFile = loadViewSettings();
		if(!loadedFromSettingsFile && memento != null && memento.getChild("googlemaps") != null) {
			// Memento strings are upper-cased before parsing the enum values.
			mapMode = MapMode.parse(memento.getChild("googlemaps").getString("mapType").toUpperCase());
			displayMode = DisplayMode.parse(memento.getChild("googlemaps").getString("mode").toUpperCase());
			// A missing resolution entry falls back to DEFAULT.
			if(memento.getChild("googlemaps").getString("resolution") != null) {
				resolution = Resolution.parse(memento.getChild("googlemaps").getString("resolution").toUpperCase());
			}else 
				resolution = Resolution.DEFAULT;

			zoomLevel = memento.getChild("googlemaps").getInteger("zoomLevel");

			// Missing boolean entries default to true for both toggles.
			if(memento.getChild("googlemaps").getBoolean("showWasserkarte") != null)
				showWasserkarte = memento.getChild("googlemaps").getBoolean("showWasserkarte");
			else
				showWasserkarte = true;
			if(memento.getChild("googlemaps").getBoolean("showTraffic") != null)
				showTraffic = memento.getChild("googlemaps").getBoolean("showTraffic");
			else
				showTraffic = true;
		}
		
		// Without a token the water source toggle keeps its unchecked state regardless of the
		// saved flag.
		if(WasserkarteController.getInstance().hasToken())
			actionShowWasserkarte.setChecked(showWasserkarte);
		
		actionShowTraffic.setChecked(showTraffic);
		
		// Exactly one radio action per group is checked to mirror the restored field; the groups
		// are filled in initActionBar.
		switch (mapMode) {
		case SATELLITE:
			actionSat.setChecked(true);
			break;
		case HYBRID:
			actionHybrid.setChecked(true);
			break;
		case TERRAIN:
			actionTerrain.setChecked(true);
			break;
		case ROADMAP:
			actionStreet.setChecked(true);
			break;
		case ROADMAP_NIGHT:
			actionNight.setChecked(true);
			break;
		case ROADMAP_GREY_CARNAV:
			actionGray.setChecked(true);
			break;
		default:
			break;
		}

		switch (displayMode) {
		case ZOOM:
			actionZoom.setChecked(true);
			break;
		case ROUTE:
			actionRoute.setChecked(true);
			break;
		case ROUTE_ZOOM:
			actionRouteZoom.setChecked(true);
			break;
		default:
			break;
		}
		
		switch (resolution) {
		case DEFAULT:
			actionDpiDefault.setChecked(true);
			break;
		case HI_RES:
			actionDpiHiRes.setChecked(true);
			break;
		case ULTRA:
			actionDpiUltra.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void initActionBar() {

		actionStreet = new Action(Messages.GoogleMapsView_Street, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.ROADMAP;	
				saveViewSettings();
			}
		};

		actionHybrid = new Action(Messages.GoogleMapsView_Hybrid, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.HYBRID;
				saveViewSettings();
			}
		};

		actionSat = new Action(Messages.GoogleMapsView_Satellite, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.SATELLITE;
				saveViewSettings();
			}
		};
		actionTerrain = new Action(Messages.GoogleMapsView_Terrain, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.TERRAIN;	
				saveViewSettings();		
			}
		};

		actionNight = new Action(Messages.GoogleMapsView_Night, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.ROADMAP_NIGHT;	
				saveViewSettings();		
			}
		};
		actionGray = new Action(Messages.GoogleMapsView_Navigation, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				mapMode = MapMode.ROADMAP_GREY_CARNAV;	
				saveViewSettings();		
			}
		};

		// All actions below go into the view's drop-down menu, not a toolbar.
		IActionBars bars = getViewSite().getActionBars();

		// Opens another instance of this view with the current time as secondary id, so each copy
		// gets its own settings file name in saveViewSettings.
		Action duplicate = new Action() {

			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView(
							"de.jaldavo.monitor.view.googlemaps.view",
							System.currentTimeMillis() + "", 
							IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsView_CouldNotOpenMaps, e));
				}
			}
		};
		duplicate.setText(Messages.GoogleMapsView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"de.jaldavo.monitor.view.googlemaps", "icons/copy_edit_co.gif"));
		bars.getMenuManager().add(duplicate);

		// Submenu order here decides the menu order, independent of the order the actions were
		// created in.
		MenuManager maptypeMenu = new MenuManager(Messages.GoogleMapsView_Maptype);

		maptypeMenu.add(actionSat);
		maptypeMenu.add(actionHybrid);
		maptypeMenu.add(actionTerrain);
		maptypeMenu.add(actionStreet);
		maptypeMenu.add(actionGray);
		maptypeMenu.add(actionNight);

		bars.getMenuManager().add(maptypeMenu);

		MenuManager modeMenu = new MenuManager(Messages.GoogleMapsView_View);

		actionZoom = new Action(Messages.GoogleMapsView_Zoom, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				displayMode = DisplayMode.ZOOM;
				saveViewSettings();
			}
		};

		modeMenu.add(actionZoom);

		actionRoute = new Action(Messages.GoogleMapsView_Route, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				displayMode = DisplayMode.ROUTE;
				saveViewSettings();
			}
		};

		modeMenu.add(actionRoute);

		actionRouteZoom = new Action(Messages.GoogleMapsView_ZoomOnRoute, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				displayMode = DisplayMode.ROUTE_ZOOM;
				saveViewSettings();
			}
		};

		modeMenu.add(actionRouteZoom);

		bars.getMenuManager().add(modeMenu);

		MenuManager dpiMenu = new MenuManager(Messages.GoogleMapsView_Display);

		actionDpiDefault = new Action(Messages.GoogleMapsView_Default, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				resolution = Resolution.DEFAULT;
				saveViewSettings();
			}
		};

		dpiMenu.add(actionDpiDefault);

		actionDpiHiRes = new Action(Messages.GoogleMapsView_LessDetails, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				resolution = Resolution.HI_RES;
				saveViewSettings();
			}
		};

		dpiMenu.add(actionDpiHiRes);


		actionDpiUltra = new Action(Messages.GoogleMapsView_LesserDetails, IAction.AS_RADIO_BUTTON) {

			@Override
			public void run() {
				resolution = Resolution.ULTRA;
				saveViewSettings();
			}
		};

		dpiMenu.add(actionDpiUltra);

		bars.getMenuManager().add(dpiMenu);

		// Push action that asks for a new zoom percentage and saves it if confirmed.
		actionZoomLevel = new Action(Messages.GoogleMapsView_ZoomLevelAction, IAction.AS_PUSH_BUTTON) {

			@Override
			public void run() {

				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), 
						Messages.GoogleMapsView_ZoomLevel,
						Messages.GoogleMapsView_ZoomLevelDesc,
						zoomLevel + "",  //$NON-NLS-1$
						new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// The validator returns null for valid input and a message otherwise;
						// non-numeric text is caught and treated as invalid, so only 1 to 100 is
						// accepted.
						try {
							int i = Integer.parseInt(newText);
							if(i > 0 && i <= 100) { 
								return null;
							}
							return Messages.GoogleMapsView_InvalidValue;
						}catch(Exception e) {
							return Messages.GoogleMapsView_InvalidValue;
						}
					}
				});

				int result = dlg.open();
				if (result == Window.OK) {
					// The dialog only closes with OK on valid input, so parsing here gets a number
					// within 1 to 100.
					zoomLevel = Integer.parseInt(dlg.getValue());
					saveViewSettings();
				}
			}
		};
		actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"de.jaldavo.monitor.view.googlemaps", "icons/insp_sbook.gif"));

		bars.getMenuManager().add(actionZoomLevel);

		// Check-box action; run copies the new check state into showWasserkarte before saving.
		actionShowWasserkarte = new Action(Messages.GoogleMapsView_ShowHydrants, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				showWasserkarte = isChecked();
				saveViewSettings();				
			}
		};

		bars.getMenuManager().add(actionShowWasserkarte);
		// Initial enablement comes from the controller; createPartControl then sets it again from
		// the preference store.
		actionShowWasserkarte.setEnabled(WasserkarteController.getInstance().hasToken());
		
		// Traffic toggle; unlike the water source toggle it is always enabled.
		actionShowTraffic = new Action(Messages.GoogleMapsView_ShowTraffic, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				showTraffic = isChecked();
				saveViewSettings();				
			}
		};

		bars.getMenuManager().add(actionShowTraffic);

	}

	@Override
	public void setFocus() {
		imgLabel.setFocus();
	}


	/**
	 * Removing the listener first stops the preference store from calling into this view after
	 * disposal.
	 */
	@Override
	public void dispose() {
		if (preferenceListener != null) {
			preferenceStore.removePropertyChangeListener(preferenceListener);
			preferenceListener = null;
		}
		super.dispose();
		// Unregistered after super.dispose so the controller stops sending alarms to this view.
		MapsController.getInstance().unregisterView(this);
	}

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		memento = mem;
		super.init(site, mem);
	}
	


	/**
	 * Writes all six settings to an XML file in the plugin state location, named after the class
	 * plus the secondary id when one exists; called after every menu change.
	 */
	private void saveViewSettings() {
		
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.googlemaps");
		settings.put("zoomLevel", zoomLevel); //$NON-NLS-1$
		// Reads the action's check state rather than the field, so a state changed by the token
		// listener is also saved.
		settings.put("showWasserkarte", actionShowWasserkarte.isChecked()); //$NON-NLS-1$
		settings.put("showTraffic", showTraffic); //$NON-NLS-1$
		settings.put("mapType", mapMode.name()); //$NON-NLS-1$
		settings.put("mode", displayMode.name()); //$NON-NLS-1$
		settings.put("resolution", resolution.name()); //$NON-NLS-1$
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = this.getClass().getSimpleName() + ".xml"; //$NON-NLS-1$
		// For example a secondary id of 42 gives GoogleMapsView_42.xml, while the primary view
		// uses GoogleMapsView.xml.
		if(secondaryId != null) {
			fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsWebView_CouldNotSaveSettings, e));
		}
	}
	
	/**
	 * Uses the same file naming as saveViewSettings and returns true only when the file exists and
	 * was read.
	 */
	private boolean loadViewSettings() {
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = this.getClass().getSimpleName() + ".xml"; //$NON-NLS-1$
		if(secondaryId != null) {
			fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);	 //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();
		if(path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.googlemaps");
			try {
				settings.load(path.getAbsolutePath());
			
				// Values are read back in enum-name form, matching what saveViewSettings wrote
				// with name().
				zoomLevel = settings.getInt("zoomLevel"); //$NON-NLS-1$
				showWasserkarte = settings.getBoolean("showWasserkarte"); //$NON-NLS-1$
				showTraffic = settings.getBoolean("showTraffic"); //$NON-NLS-1$
				mapMode = MapMode.valueOf(settings.get("mapType")); //$NON-NLS-1$
				resolution = Resolution.valueOf(settings.get("resolution")); //$NON-NLS-1$
				displayMode = DisplayMode.valueOf(settings.get("mode")); //$NON-NLS-1$
				return true;
			} catch (IOException e) {
				// A read error is logged and the method reports false, letting load fall back to
				// the memento.
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsWebView_CouldNotLoadSettings, e));
			}
			return false;
		}
		return false;
	}



	/**
	 * The image change is posted to the UI thread, so reset can be called from any thread; scaling
	 * is turned off while the placeholder is shown.
	 */
	@Override
	public void reset() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				imgLabel.setScalingActive(false);
				if (emptyImage != null)
					imgLabel.setFile(emptyImage);
			}

		});
		setPartName(Messages.GoogleMapsView_PartName);
	}

	/**
	 * Validates the alarm, builds the map request on the calling thread and leaves the download to
	 * a background job.
	 */
	@Override
	public void handleAlarm(final AlarmData ad) {

		imgLabel.setScalingActive(false);
		
		// A forbidden status from geocoding shows the error image and stops; any other response
		// code continues normally.
		if(ad!=null&&ad.hasParameter("geoCodeResponseCode")) {
			int responseCode = Integer.parseInt(ad.getParameter("geoCodeResponseCode"));
			switch(responseCode) {
			case HttpURLConnection.HTTP_FORBIDDEN:
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", 
						Messages.GoogleMapsView_NoAccessToStaticMaps));
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						imgLabel.setFile(errorImage);					
					}
				});
				return;
			default:
				break;
			}
		}
		


		// Alarms without usable coordinates bring back the placeholder instead of a map.
		if(!Activator.CHECK_FOR_VALID_COORDINATES(ad)) {
			reset();
			return;
		}


		final MapRequest request = new MapRequest();
		// Converts the percentage to a 0 to 20 zoom, e.g. the default 80 gives round(20 * 0.8) =
		// 16.
		request.setZoomLevel(Math.round(20*((float)zoomLevel/100)));
		request.setDisplayMode(displayMode);
		request.setMapMode(mapMode);
		request.setWithTraffic(showTraffic);
		request.setResolution(resolution);

		// syncExec is needed because widget sizes must be read on the UI thread, and the size must
		// be set before the check below.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				request.setWidth(parent.getSize().x);
				request.setHeight(parent.getSize().y);
			}
		});


		// A zero width or height cannot produce a map image, so the placeholder is shown and the
		// request is dropped.
		if(request.getWidth() == 0 || request.getHeight() == 0) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.googlemaps", 
					Messages.GoogleMapsStaticView_HeightOrWidthIsEmpty));
			reset();
			return;
		}

		// The controller adds the route start point before the destination is filled in.
		MapsController.getInstance().addRouteStartToRequest(request, ad);

		// Coordinates win over a location string; with neither the alarm has no destination and
		// the view resets.
		if(ad.hasCoordinates()) {
			request.setLatitudeDestination(Double.parseDouble(ad.getParameter("lat"))); //$NON-NLS-1$
			request.setLongitudeDestination(Double.parseDouble(ad.getParameter("lng"))); //$NON-NLS-1$
		}else if(ad.hasLocationString()) {
			request.setLocation_dest(ad.getLocation());
		}else {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.googlemaps", 
					Messages.GoogleMapsView_NoDestination));
			reset();
			return;
		}




		// Runs off the UI thread; every widget or title change inside goes through asyncExec.
		Job j = new Job(Messages.GoogleMapsView_CalculateStaticMapJob) {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {

				setPartNameInUi(Messages.GoogleMapsView_TitleLoading);
				List<WaterSource> hydrants = new ArrayList<WaterSource>();
				// Water sources are fetched only when the toggle is on and a token exists, around
				// the request's destination coordinates.
				if(showWasserkarte && WasserkarteController.getInstance().hasToken()) {
					monitor.beginTask(Messages.GoogleMapsView_LoadWasserkarte, IProgressMonitor.UNKNOWN);
					hydrants = WasserkarteController.getInstance().getHydrants(request.getLatitudeDestination(), request.getLongitudeDestination());
					Activator.getDefault().getLog().log(new Status(IStatus.OK, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleMapsView_NbrOfHydrants, hydrants.size())));
					// Each water source becomes a custom coordinate marked with its name; an empty
					// result leaves the request without markers.
					if(!hydrants.isEmpty()) {
						List<CustomCoordinate> tmp = new ArrayList<CustomCoordinate>();
						for (WaterSource w : hydrants) {
							CustomCoordinate cc = new CustomCoordinate();
							cc.setLatitude(w.getLatitude());
							cc.setLongitude(w.getLongitude());
							cc.setMarker(w.getName());
							tmp.add(cc);
						}
						request.setWasserkarteCoordinates(tmp);
					}
				}
				

				monitor.beginTask(Messages.GoogleMapsView_DownloadMap, IProgressMonitor.UNKNOWN);
				try {
					// The downloaded file is shown asynchronously and the title switches to the
					// loaded text.
					final File f = MapsController.getInstance().downloadStaticMap(request, 
							Activator.GET_STATIC_MAPS_AUTHORIZATION(ad), 
							viewId, EMapSource.HERE);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							imgLabel.setFile(f);
						}
					});
					
					setPartNameInUi(Messages.GoogleMapsView_TitleLoaded);
					
				}catch(StaticMapsException e) {
					setPartNameInUi(Messages.GoogleMapsView_TitleError);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							imgLabel.setFile(errorImage);
						}
					});
					
				} catch (InvalidApiKeyException e) {
					setPartNameInUi(Messages.GoogleMapsView_TitleNoApiKey);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							imgLabel.setFile(errorImage);
						}
					});
				}

				// The job always reports OK, so failures are visible only through the title and
				// the error image.
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// SHORT priority lets the job run ahead of longer background jobs.
		j.setPriority(Job.SHORT);
		j.schedule();

	}

	/**
	 * Lets the background job change the part title by posting setPartName to the UI thread.
	 */
	private void setPartNameInUi(final String name) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				setPartName(name);
			}
		});
	}

	/**
	 * May be called from any thread; it changes only enablement, not the check state or the saved
	 * flag.
	 */
	@Override
	public void updateWasserkarteInfoToken(final boolean hasToken) {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				actionShowWasserkarte.setEnabled(hasToken);
			}
		});
	}




}
