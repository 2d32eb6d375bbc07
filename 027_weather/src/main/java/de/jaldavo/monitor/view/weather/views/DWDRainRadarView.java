/*
 * Eclipse view that shows a rain radar web page in an embedded Chromium browser, with a view menu
 * for zoom level, home marker, warnings and map layer. Each menu action updates a field, writes
 * all settings to an XML file in the plug-in state location and calls refresh. refresh rebuilds
 * the page URL from those fields plus a latitude and longitude read from the maps plug-in
 * preferences. createPartControl builds the menu, then loads saved settings and syncs the check
 * marks before the first refresh. Without Chromium the view shows only a label and browser stays
 * null.
 */
package de.jaldavo.monitor.view.weather.views;

import de.jaldavo.monitor.view.utils.WebUtil;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.enums.EMapLayer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class DWDRainRadarView extends ViewPart {

	/**
	 * Page address without a query; the system property replaces it when set, and refresh appends
	 * the query string to it.
	 */
	private static final String BASE_URL = System.getProperty("de.jaldavo.monitor.view.weather.rain.url", "https://files.example/misc/rain");//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Null when Chromium is unavailable, which refresh checks before using it.
	 */
	private Browser browser;
	/**
	 * Set once in the constructor and only returned by getID.
	 */
	private final String id;

	/**
	 * Defaults stay in use until loadViewSettings finds a saved file; the zoom dialog keeps
	 * zoomLevel between 1 and 18.
	 */
	private int zoomLevel = 15;
	private EMapLayer mapType = EMapLayer.OSM;
	private boolean showHomeMarker = true;
	private boolean showWarnings = false;

	/**
	 * Kept as fields so saveViewSettings can read the check states and createPartControl can set
	 * them after loading.
	 */
	private Action actionShowHomeIcon;
	private Action actionShowWarnings;
	private Action actionOsm;
	private Action actionTopPlusOpen;
	private Action actionSentinal;

	public DWDRainRadarView(){
		super();
		// Current time in milliseconds plus a random 0 to 99, e.g. 1000 + 42 gives "1042".
		id = new StringBuilder(String.valueOf((System.currentTimeMillis()+new Random().nextInt(100)))).toString();
	}


	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		// Only the Chromium engine is supported; otherwise a notice label takes the browser's
		// place and no menu is built.
		if (!WebUtil.isChromium()) {
			final Label label = new Label(parent, SWT.NONE);
			label.setText(Messages.DWDRainRadarView_ChromiumNeeded);
			return;
		}

		browser = WebUtil.getBrowser(parent);

		// Lets the browser fill all space of the single-column grid.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		browser.setLayoutData( gridData );

		browser.setBackground(parent.getBackground());

		final IActionBars bars = getViewSite().getActionBars();

		// Must run before the switch below, which sets checks on the radio actions created there.
		createLayerSwitcher(bars);

		final Action actionZoomLevel = new Action(Messages.DWDRainRadarView_ZoomLevel, Action.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.DWDRainRadarView_ZoomLevel, Messages.DWDRainRadarView_EnterZoomLevel, zoomLevel+"", new IInputValidator() { //$NON-NLS-1$
					@Override
					public String isValid(String newText) {
						try{
							int i = Integer.parseInt(newText);
							if( i > 0 && i <= 18) return null;
							return Messages.DWDRainRadarView_InvalidValue;
						}catch(Exception e){
							return Messages.DWDRainRadarView_InvalidValue;
						}
					}
				});
				if(dlg.open() == InputDialog.OK){
					// The validator has already accepted the text, so this parse cannot fail.
					zoomLevel = Integer.parseInt(dlg.getValue());
					saveViewSettings();
					refresh();
				}
			}
		};
		actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.weather", "icons/insp_sbook.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(actionZoomLevel);

		actionShowHomeIcon = new Action(Messages.DWDRainRadarView_ShowMarker, Action.AS_CHECK_BOX ) {
			@Override
			public void run() {
				// Reads the state from the action, which the menu has already toggled before run
				// is called.
				showHomeMarker = actionShowHomeIcon.isChecked();
				saveViewSettings();
				refresh();
			}
		};

		actionShowWarnings = new Action(Messages.DWDRainRadarView_ShowWarnings, Action.AS_CHECK_BOX ) {
			@Override
			public void run() {
				showWarnings = actionShowWarnings.isChecked();
				saveViewSettings();
				refresh();
			}
		};

		bars.getMenuManager().add(actionShowHomeIcon);
		bars.getMenuManager().add(actionShowWarnings);
		// Loads stored values into the fields first so the check marks below and the first refresh
		// use them; with no file the field defaults stay.
		loadViewSettings();
		actionShowHomeIcon.setChecked(showHomeMarker);
		actionShowWarnings.setChecked(showWarnings);
		switch (mapType) {
		case SENTINAL:
			actionSentinal.setChecked(true);
			break;
		case TOPPLUSOPEN:
			actionTopPlusOpen.setChecked(true);
			break;
		// OSM and any other value land here, matching the field default.
		default:
			actionOsm.setChecked(true);
			break;
		}

		refresh();
	}

	/**
	 * Builds the Map type submenu of three radio actions; each sets mapType, saves and refreshes.
	 */
	private void createLayerSwitcher(IActionBars bars) {
		final MenuManager typeMenu = new MenuManager(Messages.DWDRainRadarView_MapType);
		actionOsm = new Action(Messages.DWDRainRadarView_OSM, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapLayer.OSM;
				saveViewSettings();
				refresh();
			}
		};
		typeMenu.add(actionOsm);
		actionSentinal = new Action(Messages.DWDRainRadarView_Sentinal, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapLayer.SENTINAL;
				saveViewSettings();
				refresh();
			}
		};
		typeMenu.add(actionSentinal);
		actionTopPlusOpen = new Action(Messages.DWDRainRadarView_TopPlusOpen, Action.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapLayer.TOPPLUSOPEN;
				saveViewSettings();
				refresh();
			}
		};
		typeMenu.add(actionTopPlusOpen);
		bars.getMenuManager().add(typeMenu);
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Public so other code can reload the page; it does nothing if the browser was never created
	 * or is disposed.
	 */
	public void refresh() {
		if ((browser == null) || (browser.isDisposed())) return;

		final StringBuffer buf = new StringBuffer(BASE_URL);
		// Coordinates come from the maps plug-in instance preferences; WindyView reads the same
		// keys.
		final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
		double lat = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lat"); //$NON-NLS-1$
		double lng = pref.getDouble("de.jaldavo.monitor.view.maps.converted.lng"); //$NON-NLS-1$
		// Locale.US keeps a dot as decimal separator and %f gives six decimals, e.g.
		// ?lat=52.500000&lng=13.400000&zoomLevel=15&showHomeMarker=true&layer=OSM&showWarnings=false.
		buf.append(String.format(Locale.US, "?lat=%f&lng=%f", lat, lng)); //$NON-NLS-1$
		buf.append(String.format("&zoomLevel=%d", zoomLevel)); //$NON-NLS-1$
		buf.append(String.format("&showHomeMarker=%b",showHomeMarker)); //$NON-NLS-1$
		// Sends the enum constant name, e.g. TOPPLUSOPEN, the same form saveViewSettings stores
		// and loadViewSettings parses back with valueOf.
		buf.append(String.format("&layer=%s", mapType.name())); //$NON-NLS-1$
		buf.append(String.format("&showWarnings=%b", showWarnings)); //$NON-NLS-1$
		browser.setUrl(buf.toString());
	}

	/**
	 * Writes the whole state each time, overwriting the previous file; the home marker and
	 * warnings values are taken from the check box actions.
	 */
	private void saveViewSettings() {
		final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.weather"); //$NON-NLS-1$
		settings.put("zoomLevel", zoomLevel); //$NON-NLS-1$
		settings.put("homeMarker", actionShowHomeIcon.isChecked()); //$NON-NLS-1$
		settings.put("showWarnings", actionShowWarnings.isChecked()); //$NON-NLS-1$
		settings.put("mapType", mapType.name()); //$NON-NLS-1$

		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings_rain.xml"; //$NON-NLS-1$
		// Each view instance with a secondary id gets its own file, e.g. secondary id 2 uses
		// settings_rain_2.xml, so several open radar views keep separate settings.
		if (secondaryId != null) {
			fileName = String.format("settings_rain_%s.xml", secondaryId); //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();

		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.weather", Messages.DWDRainRadarView_CouldNotSave, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true only when the file exists and was read; the file name is chosen the same way as
	 * in saveViewSettings.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings_rain.xml"; //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format("settings_rain_%s.xml", secondaryId); //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();
		// A missing file, e.g. on first start, leaves the field defaults and returns false.
		if ((!path.exists()) || (!path.isFile())) return false;

		final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.weather"); //$NON-NLS-1$
		try {
			settings.load(path.getAbsolutePath());
			zoomLevel = settings.getInt("zoomLevel"); //$NON-NLS-1$
			showHomeMarker = settings.getBoolean("homeMarker"); //$NON-NLS-1$
			showWarnings = settings.getBoolean("showWarnings"); //$NON-NLS-1$
			mapType = EMapLayer.valueOf(settings.get("mapType")); //$NON-NLS-1$
			return true;
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.weather", Messages.DWDRainRadarView_CouldNotLoad, e)); //$NON-NLS-1$
		}

		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public String getID() {
		return id;
	}
}
