/*
 * Shows a map page in an Eclipse view and lets the user tune it from the view menu.
 * createPartControl builds the menu actions and restores state, first from a per-instance XML file
 * and otherwise from the workbench memento captured in init. It then syncs the actions' check
 * marks and watches the plug-in preferences. updateUI either hosts a browser that loads the filled
 * HTML template or, without static-maps authorization, shows a theme-dependent error image.
 * handleAlarmInternal renders each alarm, using its coordinates when present, and stops early when
 * the geocoding response code is 403.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.enums.EHtmlVariable;
import de.jaldavo.monitor.view.googlemaps.enums.EMapMarkerImage;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;
import de.jaldavo.monitor.view.googlemaps.views.MapsHtmlView;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
import org.osgi.framework.Bundle;

/**
 * Most display flags and the zoom level are inherited fields of MapsHtmlView; this class only adds
 * the map type and traffic-layer flag and keeps all of them mirrored in the menu actions.
 */
public class GoogleMapsWebView extends MapsHtmlView {

	/**
	 * Both are kept so dispose can unregister the listener from the same store it was added to.
	 */
	private IPreferenceStore preferenceStore;
	private IPropertyChangeListener preferenceListener;

	/**
	 * Parameter name in the alarm data whose value is parsed as an int HTTP status; only 403
	 * changes behaviour.
	 */
	public static final String GEO_RESPONSE_CODE = "geoCodeResponseCode"; //$NON-NLS-1$

	/**
	 * Created only in the no-authorization branch of updateUI.
	 */
	private ImageScalingLabel imgLabel;
	/**
	 * Kept because updateUI later disposes and rebuilds this composite's children, including from
	 * the preference listener.
	 */
	private Composite parent;

	/**
	 * Sent to the page as the lowercased layer parameter, so HYBRID becomes layer=hybrid.
	 */
	private EGoogleMapsType mapsType = EGoogleMapsType.HYBRID;
	/**
	 * Defaults to true for a fresh view, but the memento path uses false when the key is absent.
	 */
	private boolean showTrafficLayer = true;

	private Action actionShowHomeIcon;
	private Action actionShowWasserkarte;
	private Action actionShowIncidents;
	private Action actionShowTrafficLayer;
	private Action actionShowMarkers;

	private Action actionStreet;
	private Action actionSatellite;
	private Action actionTerrain;
	private Action actionHybrid;

	private Action actionMarkerAccident;
	private Action actionMarkerFire;
	private Action actionMarkerFirstAid;
	private Action actionMarkerRescue;
	private Action actionMarkerWorkshop;

	/**
	 * Stays null if the icon cannot be turned into a file URL; the failure is only logged.
	 */
	private File errorImage;
	/**
	 * Captured in init and read only when no settings file could be loaded.
	 */
	private IMemento memento;

	/**
	 * The template URL and the plug-in state location are handed to the superclass; the URL
	 * constructor is what can raise MalformedURLException.
	 */
	public GoogleMapsWebView() throws MalformedURLException,
			IllegalStateException {
		super(new URL(
				"platform:/plugin/de.jaldavo.monitor.view.googlemaps/html/googlemaps.template.html"), //$NON-NLS-1$
				Activator.getDefault().getStateLocation());
	}

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		parent.setLayout(new FillLayout());
		/*
		 * Set and resolve error image
		 */
		Bundle bundle = Platform
				.getBundle("de.jaldavo.monitor.view.googlemaps");

		Path pathErrorImage;
		// DARK falls through to default, so every theme except BRIGHT gets the dark error image.
		switch (ThemeManager.THEME) {
		case BRIGHT:
			pathErrorImage = new Path("icons/error_googleown_bright.png");
			break;
		case DARK:

		default:
			pathErrorImage = new Path("icons/error_googleown_dark.png");
			break;
		}

		// FileLocator.find resolves the bundle-relative path; toFileURL below gives a real
		// file-system location whose path can back a java.io.File.
		URL fileURLErrorImage = FileLocator.find(bundle, pathErrorImage, null);

		try {
			URL fileURL = FileLocator.toFileURL(fileURLErrorImage);
			this.errorImage = new File(fileURL.getPath());
		} catch (IOException e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsView_CouldNotGenerateDefaultImage, e)); //$NON-NLS-1$
		}

		/*
		 * Set Action Bar Contributions
		 */
		IActionBars bars = getViewSite().getActionBars();
		// Opens another instance of this view with the current time in milliseconds as secondary
		// id, so each copy gets its own settings file name in save/load.
		Action duplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView(
							"de.jaldavo.monitor.view.googlemaps.webview", System.currentTimeMillis() + "", IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$ //$NON-NLS-2$

				} catch (PartInitException e) {
					Activator
							.getDefault()
							.getLog()
							.log(new Status(
									IStatus.ERROR,
									"de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsWebView_CouldNotDuplicate, e)); //$NON-NLS-1$
				}
			}
		};
		duplicate
				.setText(de.jaldavo.monitor.view.googlemaps.Messages.GoogleMapsWebView_Duplicate);
		duplicate
				.setImageDescriptor(AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"de.jaldavo.monitor.view.googlemaps", //$NON-NLS-1$
								"icons/copy_edit_co.gif")); //$NON-NLS-1$
		bars.getMenuManager().add(duplicate);

		// Must run before the mapsType and markerImage switches below, which call setChecked on
		// the radio actions these methods create.
		createLayerSwitcher(bars);
		createMarkerSwitcher(bars);

		Action actionZoomLevel = new Action(
				Messages.GoogleMapsWebView_ZoomLevel, Action.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				// The dialog starts at the current zoom; the validator returns null only for
				// integers 1 to 18, so "0", "19" or "abc" all yield the invalid-zoom message and
				// disable OK.
				InputDialog dlg = new InputDialog(Display.getCurrent()
						.getActiveShell(), "Zoom-Level", "Zwischen 1 und 18", zoomLevel + "", new IInputValidator() { //$NON-NLS-1$ //$NON-NLS-2$
					@Override
					public String isValid(String newText) {
						try {
							int i = Integer.parseInt(newText);
							if (i > 0 && i <= 18)
								return null;
						} catch (Exception e) {
						}
						return Messages.GoogleMapsWebView_InvalidZoomLevel;
					}
				});

				if (dlg.open() == Window.OK) {
					// The text already passed the validator, so this parse cannot fail here.
					zoomLevel = Integer.parseInt(dlg.getValue());
					updateWebsite();
				}
			}
		};
		actionZoomLevel
				.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
						"de.jaldavo.monitor.view.googlemaps", "icons/insp_sbook.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(actionZoomLevel);

		// Each check box writes its inherited flag and re-renders; saveViewSettings later reads
		// the actions, not the flags, so both must stay in step.
		actionShowWasserkarte = new Action(Messages.GoogleMapsWebView_Wasserkarte,
				Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				showWasserkarteInfo = actionShowWasserkarte.isChecked();
				updateWebsite();
			}
		};

		actionShowHomeIcon = new Action(Messages.GoogleMapsWebView_ShowMarker,
				Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				showHomeMarker = actionShowHomeIcon.isChecked();
				updateWebsite();
			}
		};

		actionShowIncidents = new Action(Messages.GoogleMapsWebView_ShowTrafficIncidents,
				Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				showTrafficIncidens = actionShowIncidents.isChecked();
				updateWebsite();
			}
		};

		actionShowTrafficLayer = new Action(Messages.GoogleMapsWebView_ShowTrafficLayer,
				Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				showTrafficLayer = actionShowTrafficLayer.isChecked();
				updateWebsite();
			}
		};

		actionShowMarkers = new Action(Messages.GoogleMapsWebView_ShowMarkers,
				Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				showMarker = actionShowMarkers.isChecked();
				updateWebsite();
			}
		};

		bars.getMenuManager().add(actionShowWasserkarte);
		bars.getMenuManager().add(actionShowIncidents);
		bars.getMenuManager().add(actionShowTrafficLayer);
		bars.getMenuManager().add(actionShowHomeIcon);
		bars.getMenuManager().add(actionShowMarkers);

		// The per-instance XML file wins; the memento is only consulted when the file is missing
		// or failed to load.
		boolean loadedFromSettingsFile = loadViewSettings();
		if (!loadedFromSettingsFile) {
			if (memento != null && memento.getChild("gmapsview") != null) {
				IMemento child = memento.getChild("gmapsview");
				this.zoomLevel = child.getInteger("zoomLevel");
				if (child.getString("mapType") != null)
					this.mapsType = EGoogleMapsType.valueOf(child.getString("mapType")); //$NON-NLS-1$ //$NON-NLS-2$
				if (child.getString("markerImage") != null)
					this.markerImage = EMapMarkerImage.valueOf(child.getString("markerImage")); //$NON-NLS-1$ 

				// Defaults for absent keys: Wasserkarte off, home marker on, incidents off,
				// traffic off; the memento holds no showMarker key, so showMarker keeps its prior
				// value on this path.
				this.showWasserkarteInfo = child.getBoolean("wasserkarte") == null ? false
						: child.getBoolean("wasserkarte");
				this.showHomeMarker = child.getBoolean("homeMarker") == null ? true
						: child.getBoolean("homeMarker");
				this.showTrafficIncidens = child.getBoolean("incidents") == null ? false
						: child.getBoolean("incidents");
				this.showTrafficLayer = child.getBoolean("traffic") == null ? false
						: child.getBoolean("traffic");
			}
		}

		// Check marks are set from the fields just restored so the menu reflects the loaded state.
		actionShowWasserkarte.setChecked(showWasserkarteInfo);
		actionShowHomeIcon.setChecked(showHomeMarker);
		actionShowIncidents.setChecked(showTrafficIncidens);
		actionShowTrafficLayer.setChecked(showTrafficLayer);
		actionShowMarkers.setChecked(showMarker);

		// Exactly one radio per group is checked, matching the current enum value.
		switch (mapsType) {
		case ROADMAP:
			actionStreet.setChecked(true);
			break;
		case SATELLITE:
			actionSatellite.setChecked(true);
			break;
		case TERRAIN:
			actionTerrain.setChecked(true);
			break;
		case HYBRID:
			actionHybrid.setChecked(true);
			break;
		}

		switch (markerImage) {
		case ACCIDENT:
			actionMarkerAccident.setChecked(true);
			break;
		case FIRE:
			actionMarkerFire.setChecked(true);
			break;
		case FIRSTAID:
			actionMarkerFirstAid.setChecked(true);
			break;
		case RESCUE:
			actionMarkerRescue.setChecked(true);
			break;
		case WORKSHOP:
			actionMarkerWorkshop.setChecked(true);
			break;
		}

		// Instance-scope store for this plug-in; an empty Wasserkarte token disables that menu
		// entry.
		IPreferenceStore pref = preferenceStore = new ScopedPreferenceStore(
				InstanceScope.INSTANCE,
				"de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
		boolean hasToken = !pref
				.getString("de.jaldavo.monitor.view.googlemaps.wasserkarte.token").isEmpty();
		actionShowWasserkarte
				.setEnabled(hasToken);
		// Token cleared: disable and uncheck Wasserkarte. Token set where it was null or empty:
		// check it. Token changed between two non-empty values: check state kept. Each token
		// change is saved; a change of the Google API preference rebuilds the UI instead.
		pref.addPropertyChangeListener(preferenceListener = new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String source = event.getProperty();

				if (source
						.equals("de.jaldavo.monitor.view.googlemaps.wasserkarte.token")) {//$NON-NLS-1$
					Object newToken = event.getNewValue();
					// Preference values are treated as Strings; null and "" both count as no
					// token.
					boolean hasToken = newToken != null && !((String) newToken).isEmpty();

					actionShowWasserkarte
					.setEnabled(hasToken);
					
					if(!hasToken) {
						actionShowWasserkarte.setChecked(false);
						showWasserkarteInfo = false;
					} else {
						Object oldToken = event.getOldValue();
						boolean hadTokenBefore = oldToken != null && !((String) oldToken).isEmpty();
						
						if(!hadTokenBefore) {
							actionShowWasserkarte.setChecked(true);
							showWasserkarteInfo = true;
						}
					}


					saveViewSettings();
				} else if (source.equals("de.jaldavo.monitor.view.maps.google.api")) //$NON-NLS-1$
					updateUI();
			}

		});

		// The UI is built before the view is registered with the shared MapsController instance.
		updateUI();
		MapsController.getInstance().registerView(this);
	}

	/**
	 * Disposal runs synchronously so old controls are gone before the replacement is queued; the
	 * rebuild then runs asynchronously on the UI thread. It is called at creation and whenever the
	 * API preference changes.
	 */
	private void updateUI() {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				for (Control child : parent.getChildren()) {
					child.dispose();
				}
			}

		});

		if (Activator.HAS_GOOGLE_STATIC_MAPS_AUTHORIZATION()) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// After the browser is added, layout(true) makes the FillLayout size it, and
					// updateWebsite then loads the page into it.
					Browser b = createBrowser(parent);
					b.setBackground(parent.getBackground());
					parent.update();
					parent.redraw();
					parent.layout(true);
					updateWebsite();
				}

			});

		} else {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Fallback when not authorized: no browser exists, which is why setFocus
					// checks hasBrowser.
					imgLabel = new ImageScalingLabel(parent, SWT.NONE);
					imgLabel.setFile(errorImage);
					parent.update();
					parent.redraw();
					parent.layout(true);

				}

			});

		}
	}

	/**
	 * Writes every setting, including showMarker, to an XML file in the plug-in state location;
	 * loadViewSettings must derive the identical file name.
	 */
	@Override
	protected void saveViewSettings() {
		DialogSettings settings = new DialogSettings(
				"de.jaldavo.monitor.view.googlemaps");

		settings.put("zoomLevel", zoomLevel);
		// Values come from the actions' check state, which the run methods keep equal to the
		// fields.
		settings.put("wasserkarte", actionShowWasserkarte.isChecked());
		settings.put("incidents", actionShowIncidents.isChecked());
		settings.put("homeMarker", actionShowHomeIcon.isChecked());
		settings.put("traffic", this.actionShowTrafficLayer.isChecked());
		settings.put("showMarker", actionShowMarkers.isChecked());
		settings.put("mapType", this.mapsType.name());
		settings.put("markerImage", this.markerImage.name());

		IPath stateLocation = Activator.getDefault().getStateLocation(); //$NON-NLS-1$

		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName()
				.concat(".xml"); //$NON-NLS-1$

		// A duplicated view with secondary id 42 saves to GoogleMapsWebView_42.xml, while the
		// primary instance uses GoogleMapsWebView.xml.
		if (secondaryId != null)
			fileName = String.format("%s_%s.xml", getClass().getSimpleName(), //$NON-NLS-1$
					secondaryId);
		File path = stateLocation.append(fileName).toFile();

		try {

			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsWebView_CouldNotSaveSettings, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true only when the per-instance file exists, is a regular file and loads; the values
	 * go straight into the inherited fields and this class's fields.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation(); //$NON-NLS-1$
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName()
				.concat(".xml"); //$NON-NLS-1$

		if (secondaryId != null)
			fileName = String.format("%s_%s.xml", getClass().getSimpleName(), //$NON-NLS-1$
					secondaryId);
		File path = stateLocation.append(fileName).toFile();
		// No file means a first start for this instance, so false lets the caller fall back to the
		// memento.
		if (path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings(
					"de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
			try {
				settings.load(path.getAbsolutePath());
				zoomLevel = settings.getInt("zoomLevel"); //$NON-NLS-1$
				showWasserkarteInfo = settings.getBoolean("wasserkarte"); //$NON-NLS-1$
				showTrafficIncidens = settings.getBoolean("incidents"); //$NON-NLS-1$
				showHomeMarker = settings.getBoolean("homeMarker"); //$NON-NLS-1$
				showTrafficLayer = settings.getBoolean("traffic"); //$NON-NLS-1$
				showMarker = settings.getBoolean("showMarker"); //$NON-NLS-1$
				mapsType = EGoogleMapsType.valueOf(settings
						.get("mapType")); //$NON-NLS-1$
				markerImage = EMapMarkerImage.valueOf(settings //$NON-NLS-1$
						.get("markerImage")); //$NON-NLS-1$
				return true;
			} catch (IOException e) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(
								IStatus.ERROR,
								"de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsWebView_CouldNotLoadSettings, e)); //$NON-NLS-1$
			}
		}

		return false;
	}

	/**
	 * Memento copy of the settings under child "gmapsview", read back by createPartControl when no
	 * XML file loads; it omits showMarker.
	 */
	@Override
	@Deprecated
	public void saveState(IMemento mem) {
		IMemento storedSelection = mem.createChild("gmapsview"); //$NON-NLS-1$
		storedSelection.putInteger("zoomLevel", zoomLevel); //$NON-NLS-1$
		storedSelection.putBoolean("wasserkarte", actionShowWasserkarte //$NON-NLS-1$
				.isChecked());
		storedSelection.putBoolean(
				"incidents", actionShowIncidents.isChecked()); //$NON-NLS-1$
		storedSelection
				.putBoolean("homeMarker", actionShowHomeIcon.isChecked()); //$NON-NLS-1$
		storedSelection.putBoolean(
				"traffic", this.actionShowTrafficLayer.isChecked()); //$NON-NLS-1$
		storedSelection.putString("mapType", this.mapsType.name()); //$NON-NLS-1$
		storedSelection.putString("markerImage", this.markerImage.name()); //$NON-NLS-1$
		super.saveState(mem);
	}

	/**
	 * Radio actions for the marker icon; they update markerImage and persist it but do not call
	 * updateWebsite.
	 */
	private void createMarkerSwitcher(IActionBars bars) {
		// Marker Type
		MenuManager markerImageMenu = new MenuManager(Messages.GoogleMapsWebView_Icon);
		actionMarkerAccident = new Action(Messages.GoogleMapsWebView_Crash, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				markerImage = EMapMarkerImage.ACCIDENT;
				saveViewSettings();
			}
		};

		actionMarkerFire = new Action(Messages.GoogleMapsWebView_Fire, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				markerImage = EMapMarkerImage.FIRE;
				saveViewSettings();
			}
		};

		actionMarkerFirstAid = new Action(Messages.GoogleMapsWebView_RedCross, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				markerImage = EMapMarkerImage.FIRSTAID;
				saveViewSettings();
			}
		};

		actionMarkerRescue = new Action(Messages.GoogleMapsWebView_Help, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				markerImage = EMapMarkerImage.RESCUE;
				saveViewSettings();
			}
		};

		actionMarkerWorkshop = new Action(Messages.GoogleMapsWebView_TechnicalHelp,
				Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				markerImage = EMapMarkerImage.WORKSHOP;
				saveViewSettings();
			}
		};

		markerImageMenu.add(actionMarkerAccident);
		markerImageMenu.add(actionMarkerFire);
		markerImageMenu.add(actionMarkerFirstAid);
		markerImageMenu.add(actionMarkerRescue);
		markerImageMenu.add(actionMarkerWorkshop);

		bars.getMenuManager().add(markerImageMenu);
	}

	/**
	 * Radio actions for the base layer; each sets mapsType and re-renders, which feeds the layer
	 * parameter in addCustomQueryParameters.
	 */
	private void createLayerSwitcher(IActionBars bars) {
		// Create BasemapTypes
		MenuManager typeMenu = new MenuManager(Messages.GoogleMapsWebView_MapType);
		actionStreet = new Action(Messages.GoogleMapsWebView_Street, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapsType = EGoogleMapsType.ROADMAP;
				updateWebsite();
			}
		};
		
		typeMenu.add(actionStreet);
		actionTerrain = new Action(Messages.GoogleMapsWebView_Topo, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapsType = EGoogleMapsType.TERRAIN;
				updateWebsite();
			}
		};
		typeMenu.add(actionTerrain);
		actionHybrid = new Action(Messages.GoogleMapsWebView_Hybrid, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapsType = EGoogleMapsType.HYBRID;
				updateWebsite();
			}
		};
		typeMenu.add(actionHybrid);
		actionSatellite = new Action(Messages.GoogleMapsWebView_Satellite,
				Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapsType = EGoogleMapsType.SATELLITE;
				updateWebsite();
			}
		};
		typeMenu.add(actionSatellite);

		bars.getMenuManager().add(typeMenu);

	}

	@Override
	public void updateWasserkarteInfoToken(boolean hasToken) {

	}

	/**
	 * The memento must be stored here because createPartControl, which reads it, runs after init.
	 */
	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		this.memento = mem;
		super.init(site, mem);
	}

	/**
	 * Nulling the listener after removal keeps a second dispose call from unregistering it twice.
	 */
	@Override
	public void dispose() {
		if (preferenceListener != null) {
			preferenceStore.removePropertyChangeListener(preferenceListener);
			preferenceListener = null;
		}
		super.dispose();
	}

	/**
	 * Focus goes to the browser only when one exists; in error-image mode nothing is focused.
	 */
	@Override
	public void setFocus() {
		if (hasBrowser())
			getBrowser().forceFocus();
	}

	/**
	 * Replaces the first API-key placeholder in each template line with the static-maps
	 * authorization value.
	 */
	@Override
	protected String customReplacement(String line) {
		if (line.contains(EHtmlVariable.API_KEY.variable)) {
			line = line.replaceFirst(EHtmlVariable.API_KEY.variable,
					Activator.GET_GOOGLE_STATIC_MAPS_AUTHORIZATION());
		}
		

		return line;
	}


	/**
	 * Appends the map type and traffic flag to the page URL, for example
	 * &layer=satellite&showTraffic=true.
	 */
	@Override
	protected StringBuffer addCustomQueryParameters(StringBuffer url) {
		url.append(String.format("&layer=%s", mapsType.name().toLowerCase())); //$NON-NLS-1$
		url.append(String.format("&showTraffic=%s", this.showTrafficLayer)); //$NON-NLS-1$

		return url;
	}

	@Override
	public void reset() {
		
	}

	/**
	 * The title is reset on each alarm; a null alarm or one without coordinates renders the page
	 * without alarm data.
	 */
	@Override
	public void handleAlarmInternal(AlarmData ad) throws MapsCreationException {
		setPartName(Messages.GoogleMapsWebView_ViewTitle);

		if (ad != null && ad.hasCoordinates()) {

			if (ad.hasParameter(GEO_RESPONSE_CODE)) {
				int responseCode = Integer.parseInt(ad.getParameter(GEO_RESPONSE_CODE));

				switch (responseCode) {
				case 403:
					Activator
							.getDefault()
							.getLog()
							.log(new Status(
									IStatus.ERROR,
									"de.jaldavo.monitor.view.googlemaps",
									Messages.GoogleMapsView_NoAccessToStaticMaps));
					
					// Queued on the UI thread after the direct setPartName above, so the
					// no-API-key title replaces the normal title; the return skips rendering.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							GoogleMapsWebView.this.setPartName(Messages.GoogleMapsWebView_NoApiKey);
						}
					});
					
					return;
				default:
					break;
				}

			}

			createPageAndDisplayOnBrowser(ad);
		} else {
			createPageAndDisplayOnBrowser();
		}
	}
}
