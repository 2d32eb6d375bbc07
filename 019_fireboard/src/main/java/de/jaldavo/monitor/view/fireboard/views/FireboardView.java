/*
 * Shows the current alarm on a map inside an embedded browser, built from a user-set shared folder
 * URL plus zoom, map style, a cookie flag and optional center coordinates. Settings come from a
 * per-view XML file in the plugin state location, or else from the workbench memento. Menu actions
 * change them, write them back to that file and reload the home map. Without a shared folder a
 * static image label takes the browser's place and the map methods do nothing. The view registers
 * with the controller singleton when its controls are built and unregisters on dispose; the
 * controller passes alarms to handleAlarm through Display.asyncExec.
 */
package de.jaldavo.monitor.view.fireboard.views;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.fireboard.Activator;
import de.jaldavo.monitor.view.fireboard.controller.FireboardController;
import de.jaldavo.monitor.view.fireboard.enums.EMapType;
import de.jaldavo.monitor.view.fireboard.interfaces.IFireboardView;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.Browser;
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
import org.osgi.framework.Bundle;

public class FireboardView extends ViewPart implements IFireboardView {

	private ImageScalingLabel imgLabel;
	/**
	 * Placeholder image for an unconfigured view, resolved in the constructor; it stays null if
	 * the URL cannot be converted to a file.
	 */
	private File notYetConfiguredImage;
	private Browser browser;
	/**
	 * Kept from init because createPartControl runs later and reads it as a fallback when no
	 * settings file exists.
	 */
	private IMemento memento;
	/**
	 * Held as a field because its own run() reads its checked state after the toggle.
	 */
	private Action actionAcceptCookies;
	/**
	 * These defaults stay in effect when neither a settings file nor a memento child is found; the
	 * zoom dialog accepts 1 to 30.
	 */
	private EMapType mapType = EMapType.OSM;
	private int zoomLevel = 16;
	private boolean acceptCookies = false;
	/**
	 * Computed once in createPartControl from sharedFolder.
	 */
	private boolean hasSharedFolder = false;
	/**
	 * Base of every map URL; blank means the image label is shown instead of a browser.
	 */
	private String sharedFolder = "";

	/**
	 * FileLocator.toFileURL yields a file-system URL for the bundled icon; an IOException is
	 * swallowed and leaves the image unset.
	 */
	public FireboardView() {
		super();
		final Bundle b = Platform.getBundle("de.jaldavo.monitor.view.fireboard");
		URL fileURLEmptyImage = FileLocator.find(b, new Path("icons/Fireboard_big.png"), null);
		try {
			URL fileURL = FileLocator.toFileURL(fileURLEmptyImage);
			notYetConfiguredImage = new File(fileURL.getPath());
		} catch (IOException e) {
		}
	}

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// Stored before super.init so createPartControl can read it afterwards.
		memento = mem;
		super.init(site, mem);
	}
	
	@Override
	@Deprecated
	public void saveState(IMemento mem) {
		// Only zoom, folder and map type go into the memento, so a memento fallback leaves
		// acceptCookies at false.
		IMemento storedSelection = mem.createChild("fireboard");
		storedSelection.putInteger("zoomLevel", zoomLevel);
		storedSelection.putString("sharedFolder", sharedFolder);
		storedSelection.putString("mapType", mapType.name());
		
		super.saveState(mem);
	}
	
	
	/**
	 * The file name must match loadViewSettings: a null secondary id gives settings.xml, while
	 * secondary id "42" gives settings_42.xml. A save failure is only logged.
	 */
	private void saveViewSettings() {
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.fireboard");
		settings.put("zoomLevel", zoomLevel);
		settings.put("sharedFolder", sharedFolder);
		settings.put("mapType", mapType.name());
		settings.put("cookies", acceptCookies);
		
		// each view instance (secondary id) has its own settings file
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml";
		if(secondaryId != null)
			fileName = String.format("settings_%s.xml", secondaryId);
		File path = stateLocation.append(fileName).toFile();
		
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotSave, e));
		}
	}

	/**
	 * Reloads the home URL, so any alarm center currently shown is dropped.
	 */
	private void reset() {
		showHome();
	}

	private void createActions() {
		IActionBars bars = getViewSite().getActionBars();

		// Opens another instance of this view with the current time in milliseconds as its
		// secondary id, so each copy reads and writes its own settings file.
		Action duplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView("de.jaldavo.monitor.view.fireboard.views.FireboardView", String.valueOf(System.currentTimeMillis()),
							IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotDuplicate, e));
				}
			}
		};
		duplicate.setText(Messages.FireboardView_Duplicate);
		duplicate.setImageDescriptor(
				AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.fireboard", "icons/copy_edit_co.gif"));
		bars.getMenuManager().add(duplicate);

		// Each radio action sets the style, saves, and reloads the map so the new style takes
		// effect at once.
		Action actionGmaps = new Action(Messages.FireboardView_GMaps, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapType.GMAPS;
				saveViewSettings();
				reset();
			}
		};

		Action actionOsm = new Action(Messages.FireboardView_Osm, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapType.OSM;
				saveViewSettings();
				reset();
			}
		};

		Action actionOsmSw = new Action(Messages.FireboardView_OsmBW, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				mapType = EMapType.OSM_SW;
				saveViewSettings();
				reset();
			}
		};

		MenuManager maptypeMenu = new MenuManager(Messages.FireboardView_Type);
		maptypeMenu.add(actionGmaps);
		maptypeMenu.add(actionOsm);
		maptypeMenu.add(actionOsmSw);
		bars.getMenuManager().add(maptypeMenu);

		// The validator accepts only integers from 1 to 30, so "0", "31" or "abc" keep OK disabled
		// and the parse at the OK branch cannot fail.
		Action actionZoomLevel = new Action(Messages.FireboardView_Zoom, IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Zoom-Level", //$NON-NLS-1$
						Messages.FireboardView_DefineZoom, String.valueOf(zoomLevel),
						new IInputValidator() {
							@Override
							public String isValid(String newText) {
								try {
									int i = Integer.parseInt(newText);
									if (i > 0 && i <= 30)
										return null;
									else
										return Messages.FireboardView_InvalidValue;
								} catch (Exception e) {
									return Messages.FireboardView_InvalidValue;
								}
							}
						});
				if (dlg.open() == InputDialog.OK) {
					zoomLevel = Integer.parseInt(dlg.getValue());
					saveViewSettings();
					reset();
				}
			}
		};
		actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.fireboard", //$NON-NLS-1$
				"icons/insp_sbook.gif")); //$NON-NLS-1$
		bars.getMenuManager().add(actionZoomLevel);

		// The entered value is trimmed; if no browser exists yet and the value is not blank, the
		// image label is replaced by a browser in the same parent and the parent is laid out
		// again.
		Action actionShared = new Action(Messages.FireboardView_SharedFolderUrl, IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
						Messages.FireboardView_SharedFolder,
						Messages.FireboardView_SharedFolderHelp, 
						sharedFolder, null);
				if (dlg.open() == InputDialog.OK) {
					sharedFolder = dlg.getValue().trim();
					// When browser is null, imgLabel is the widget createPartControl made, since
					// it creates exactly one of the two.
					if (browser == null && !sharedFolder.isBlank()) {
						Composite parent = imgLabel.getParent();
						imgLabel.dispose();
						imgLabel = null;
						browser = WebUtil.getBrowser(parent);
						browser.setBackground(parent.getBackground());
						parent.layout();
					}
					saveViewSettings();
					reset();
				}
			}
		};
		bars.getMenuManager().add(actionShared);
		
		actionAcceptCookies = new Action(Messages.FireboardView_AcceptCookies, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				acceptCookies = actionAcceptCookies.isChecked();
				saveViewSettings();
				reset();
			}
		};
		bars.getMenuManager().add(actionAcceptCookies);
		
		// Marks the radio entry matching the loaded style; this relies on createActions running
		// after the settings are loaded.
		switch (mapType) {
		case GMAPS:
			actionGmaps.setChecked(true);
			break;
		case OSM:
			actionOsm.setChecked(true);
			break;
		case OSM_SW:
			actionOsmSw.setChecked(true);
			break;
		default:
			break;
		}
		actionAcceptCookies.setChecked(acceptCookies);
	}

	/**
	 * Order matters: settings are loaded first, then the widget is chosen, then actions are
	 * created with the loaded state, then the home map is shown, which does nothing in image mode,
	 * and last the view registers with the controller.
	 */
	@Override
	public void createPartControl(Composite parent) {
		boolean loadedFromSettingsFile = loadViewSettings();
		// fall back to the workbench memento when no settings file exists
		if(!loadedFromSettingsFile && memento != null && memento.getChild("fireboard") != null) {
			final IMemento mem = memento.getChild("fireboard");
			zoomLevel = mem.getInteger("zoomLevel");
			sharedFolder = mem.getString("sharedFolder");
			mapType = EMapType.valueOf(mem.getString("mapType"));
		}
		
		// Decides once whether this view starts with a browser or with the placeholder image.
		hasSharedFolder = !sharedFolder.isBlank();
					
		parent.setLayout(new FillLayout());
		if(hasSharedFolder) {
			browser = WebUtil.getBrowser(parent);
			browser.setBackground(parent.getBackground());
		} else {
			imgLabel = new ImageScalingLabel(parent, 1024);
			imgLabel.setScalingActive(false);
			imgLabel.setFile(notYetConfiguredImage);
		}

		createActions();
		showHome();
		FireboardController.getInstance().registerView(this);
	}
	
	/**
	 * Returns true only when the file exists and loads; an IOException is logged and false sends
	 * createPartControl to the memento fallback.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml";
		if(secondaryId != null)
			fileName = String.format("settings_%s.xml", secondaryId);
		File path = stateLocation.append(fileName).toFile();
		if(path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.fireboard");
			try {
				settings.load(path.getAbsolutePath());
				zoomLevel = settings.getInt("zoomLevel");
				sharedFolder = settings.get("sharedFolder");
				mapType = EMapType.valueOf(settings.get("mapType"));
				// Boolean.parseBoolean returns false for null, so a file without a "cookies" entry
				// reads as not accepting cookies.
				acceptCookies = Boolean.parseBoolean(settings.get("cookies"));
				return true;
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotLoad, e));
			}
		}
		return false;
	}

	@Override
	public void setFocus() {
		if(browser != null)
			browser.setFocus();
		else if(imgLabel != null) 
			imgLabel.setFocus();
	}
	
	/**
	 * Unregistering stops the controller from queuing further alarms to this disposed view.
	 */
	@Override
	public void dispose() {
		super.dispose();
		FireboardController.getInstance().unregisterView(this);
	}
	
	@Override
	public void handleAlarm(AlarmData ad) {
		// A null alarm or one without coordinates resets the view to the home map.
		if (ad != null && ad.hasCoordinates())
			showAlarmDataOnMap(ad);
		else 
			showHome();
	}

	public void showAlarmDataOnMap(AlarmData ad) {
		// Does nothing in image mode or after the browser has been disposed.
		if(browser == null || browser.isDisposed())
			return;
		String url = createURL(ad.getCoordinates());
		Activator.getDefault().getLog()
				.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.fireboard", NLS.bind(Messages.FireboardView_Alarm, url)));
		browser.setUrl(url);
	}

	public void showHome() {
		if(browser == null || browser.isDisposed())
			return;
		String url = createURL();
		Activator.getDefault().getLog()
				.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.fireboard", NLS.bind(Messages.FireboardView_Rest, url)));
		browser.setUrl(url);
	}
	
	private String createURL() {
		return createURL(null);
	}
	
	/**
	 * With sharedFolder "board.html", zoom 16, OSM, cookies on and coordinates {48.1, 11.5}, the
	 * result is
	 * "board.html?fullscreen=1&zoom=16&style=osm&cookies_auto_accept&center=48.100000,11.500000".
	 */
	private String createURL(double[] coordinates) {
		
		// Locale.US keeps the decimal separator a dot whatever the default locale is.
		String url = String.format(Locale.US, "%s?fullscreen=1&zoom=%d&style=%s", sharedFolder, zoomLevel, mapType.value);
		if(acceptCookies) {
			url = url.concat("&cookies_auto_accept");
		}
		if(coordinates != null) {
			// The first array element comes first in the center parameter; %f writes six decimal
			// places.
			url = url.concat(String.format(Locale.US, "&center=%f,%f", coordinates[0], coordinates[1]));
		}
		return url;
	}
}
