/*
 * Shows a map page in an embedded SWT browser inside a workbench view and builds its URL from the
 * view's options: base address, zoom level, map style and a cookie flag. Options come first from a
 * per-view settings file and otherwise from the workbench memento. Each menu action changes one
 * option, writes the file and reloads the base map. Once its controls exist the view registers
 * with the FireboardController, whose calls to handleAlarm either center the map on an alarm's
 * coordinates or return to the base map; the view unregisters on dispose.
 */
package de.jaldavo.monitor.view.fireboard.views;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.fireboard.Activator;
import de.jaldavo.monitor.view.fireboard.controller.FireboardController;
import de.jaldavo.monitor.view.fireboard.enums.EMapType;
import de.jaldavo.monitor.view.fireboard.interfaces.IFireboardView;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * View that shows the fireboard map in an embedded browser and centers it
 * on the coordinates of incoming alarms.
 */

public class FireboardView extends ViewPart implements IFireboardView{
    
    /**
     * Stays null until createPartControl runs, which is why showHome and showAlarmDataOnMap check
     * it before use.
     */
    private Browser browser; // SWT Browser Element, used to embed the map in View
    /**
     * Kept from init because the saved state is only read later, in createPartControl; it may be
     * null when the workbench has no stored state for this view.
     */
    private IMemento memento;
    /**
     * Kept as a field so its own run method can read the checked state that the menu toggled.
     */
    private Action actionAcceptCookies;
    
    // User selectable options
    private EMapType mapType = EMapType.OSM; //Default map type
    /**
     * The 1 to 30 range is enforced only by the zoom dialog's validator; values read from the
     * settings file or memento are used as stored.
     */
    private int zoomLevel = 16; // (1-30)
    private boolean acceptCookies = false;
    /**
     * Base address to which createURL appends its query parameters.
     */
    private String sharedFolder = "https://support.example/wiki/x/sQEVDQ";

    
    @Override
    public void init(IViewSite site, IMemento mem) throws PartInitException {
        memento = mem;
        super.init(site, mem);
    }
    
    @Override
    @Deprecated
    /*
     Stores the current settings in the memento under the key "fireboard".
     */
    public void saveState(IMemento mem) {
        // Only zoom level, base address and map type go into the memento, so a restore through
        // this path leaves acceptCookies at its default of false.
        IMemento storedSelection = mem.createChild("fireboard");
        storedSelection.putInteger("zoomLevel", zoomLevel);
        storedSelection.putString("sharedFolder", sharedFolder);
        storedSelection.putString("mapType", mapType.name());
        super.saveState(mem);
    }
    
    /**
     * Save current user settings in a file
     */
    private void saveViewSettings(){
        DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.fireboard");
        settings.put("zoomLevel", zoomLevel);
        settings.put("sharedFolder", sharedFolder);
        settings.put("mapType", mapType.name());
        settings.put("cookies", acceptCookies);
        IPath stateLocation = Activator.getDefault().getStateLocation();
        String secondaryId = getViewSite().getSecondaryId();
        String fileName = "settings.xml";
        // A duplicated view has a secondary id, so each duplicate reads and writes its own file,
        // while the first view uses the plain settings.xml; loadViewSettings builds the same name.
        if(secondaryId != null)
            fileName = String.format("settings_%s.xml", secondaryId);
        File path = stateLocation.append(fileName).toFile();
        
        try {
            settings.save(path.getAbsolutePath());
        } catch (IOException e) {
            // A failed write is only logged; the new value still applies in memory for this
            // session.
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotSave, e));
        }
    }
    
    @Override
    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        // First try to load settings from the settings file, then from the memento
        
        boolean loadedFromSettingsFile = loadViewSettings();
        // The memento is consulted only when no settings file exists or loading it threw an
        // IOException, so the file always wins when it loads.
        if(!loadedFromSettingsFile){
            if (memento != null) {
                if (memento.getChild("fireboard") != null) {
                    IMemento mem = memento.getChild("fireboard");
                    // Load back the stored settings by their keys.
                    zoomLevel = mem.getInteger("zoomLevel");
                    sharedFolder = mem.getString("sharedFolder");
                    mapType = EMapType.valueOf(mem.getString("mapType"));
                }
            }
        }
        
        // Create SWT Browser Element
        parent.setLayout(new GridLayout());
        browser = WebUtil.getBrowser(parent);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        browser.setLayoutData(gridData);
        browser.setBackground(parent.getBackground());

        // Prepare handling of menu actions
        IActionBars bars = getViewSite().getActionBars();
        
        // [Duplicate] action
        Action duplicate = new Action() {
            public void run() {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();
                try {
                    // The current time in milliseconds serves as a fresh secondary id, so each
                    // click opens a separate instance rather than re-showing this one.
                    page.showView(FireboardView.class.getName(), String.valueOf(System.currentTimeMillis()), IWorkbenchPage.VIEW_VISIBLE);
                } catch (PartInitException e) {
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotDuplicate, e));
                }
            }
        };
        duplicate.setText(Messages.FireboardView_Duplicate);
        duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.fireboard", "icons/copy_edit_co.gif"));
        bars.getMenuManager().add(duplicate);
        
        // actionGmaps
        final Action actionGmaps = new Action(Messages.FireboardView_GMaps, AS_RADIO_BUTTON) {
            public void run() {
                mapType = EMapType.GMAPS;
                // Each option action follows the same order: set the field, persist it, then
                // reload the base map so the change shows at once; any alarm centering currently
                // shown is replaced.
                saveViewSettings();   
                showHome();
            }
        };
        
        // actionOsm
        final Action actionOsm = new Action(Messages.FireboardView_Osm, AS_RADIO_BUTTON) {
            public void run() {
                mapType = EMapType.OSM;
                saveViewSettings();
                showHome();
            }
        };

        // actionOsmSW
        final Action actionOsmSw = new Action(Messages.FireboardView_OsmBW, AS_RADIO_BUTTON) {
            public void run() {
                mapType = EMapType.OSM_SW;
                saveViewSettings();
                showHome();
            }
        };
        
        // Construct [Type] menu
        MenuManager maptypeMenu = new MenuManager(Messages.FireboardView_Type);
        maptypeMenu.add(actionGmaps);
        maptypeMenu.add(actionOsm);
        maptypeMenu.add(actionOsmSw);
        bars.getMenuManager().add(maptypeMenu);
        
        
        // [Zoom] action
        Action actionZoomLevel = new Action(Messages.FireboardView_Zoom, AS_PUSH_BUTTON) {
            public void run() {
                final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), "Zoom-Level", Messages.FireboardView_DefineZoom, String.valueOf(zoomLevel),
                        new IInputValidator() {
                            @Override
                            public String isValid(String newText) {
                                try {
                                    int i = Integer.parseInt(newText);
                                    // Returning null accepts the text; any message keeps the
                                    // dialog's OK disabled. For example "16" passes, while "0",
                                    // "31" and "abc" (which throws and is caught) are rejected.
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
                    // The validator has already accepted this text, so parsing it here cannot
                    // fail.
                    zoomLevel = Integer.parseInt(dlg.getValue());
                    saveViewSettings();
                    showHome();
                }
            }
        };
        actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.fireboard", "icons/insp_sbook.gif"));
        bars.getMenuManager().add(actionZoomLevel);
        
        // [URL] action
        Action actionShared = new Action(Messages.FireboardView_SharedFolderUrl, AS_PUSH_BUTTON) {
            public void run() {
                final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.FireboardView_SharedFolder, Messages.FireboardView_SharedFolderHelp, sharedFolder,
                        null);
                if (dlg.open() == InputDialog.OK) {
                    // A null validator is passed above, so any text is accepted; only surrounding
                    // whitespace is removed.
                    sharedFolder = dlg.getValue().trim();
                    saveViewSettings();
                    showHome();
                }
            }
        };
        bars.getMenuManager().add(actionShared);
        
        // [Accept cookies] action
        actionAcceptCookies = new Action(Messages.FireboardView_AcceptCookies, AS_CHECK_BOX) {
            public void run() {
                // By the time run is called the check box has already been toggled, so isChecked
                // gives the new value.
                acceptCookies = actionAcceptCookies.isChecked();
                saveViewSettings();
                showHome();
            }
        };
        bars.getMenuManager().add(actionAcceptCookies);
        
        
        // Mark the current map type as selected
        switch (mapType){
            case GMAPS:
                actionGmaps.setChecked(true);
                break;
            case OSM:
                actionOsm.setChecked(true);
                break;
            case OSM_SW:
                actionOsmSw.setChecked(true);
                break;
        }
        actionAcceptCookies.setChecked(acceptCookies);
        
        // Set URL
        showHome();
        // Registration happens last, after the browser exists and the first URL is set.
        FireboardController.getInstance().registerView(this);
    }
    
    private boolean loadViewSettings(){
        IPath stateLocation = Activator.getDefault().getStateLocation();
        String secondaryId = getViewSite().getSecondaryId();
        String fileName = "settings.xml";
        if(secondaryId != null)
            fileName = String.format("settings_%s.xml", secondaryId);
        File path = stateLocation.append(fileName).toFile();
        // Returns true only if the file exists and loads without an IOException; a missing file
        // gives false, and createPartControl then falls back to the memento.
        if(path.exists() && path.isFile()){
            DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.fireboard");
            try {
                settings.load(path.getAbsolutePath());
                this.zoomLevel = settings.getInt("zoomLevel");
                this.sharedFolder = settings.get("sharedFolder");
                this.mapType = EMapType.valueOf(settings.get("mapType"));
                // parseBoolean yields false for anything but "true", including a missing entry.
                this.acceptCookies = Boolean.parseBoolean(settings.get("cookies"));
            } catch (IOException e) {
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.fireboard", Messages.FireboardView_CouldNotLoad, e));
                return false;
            }
            return true;
        }
        return false;
    }
    

    @Override
    public void setFocus() {
        browser.setFocus();
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Removes this view from the controller so it no longer receives handleAlarm calls.
        FireboardController.getInstance().unregisterView(this);
    }

    @Override
    public void handleAlarm(AlarmData ad) {
        // A null alarm or one without coordinates shows the base map instead of a centered one.
        if(ad != null && ad.hasCoordinates()){
            showAlarmDataOnMap(ad);
        } else {
            showHome();
        }
    }

	/**
	 * Expects a non-null alarm whose coordinates array has at least two entries; handleAlarm only
	 * calls it after checking hasCoordinates.
	 */
	public void showAlarmDataOnMap(AlarmData ad) {
		
		// Alarms can arrive before the browser is created or after it is disposed, so in those
		// cases the call does nothing.
		if (browser == null || browser.isDisposed())
			return;

		String url = createURL(ad.getCoordinates());
			
		// Show debug messages
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.fireboard", NLS.bind(Messages.FireboardView_Alarm, url)));
		browser.setUrl(url);
			
			
	}
    
    public void showHome() {
        
        if (browser == null || browser.isDisposed())
            return;
        
        String url = createURL();
        
        // Show debug messages
        Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.fireboard", NLS.bind(Messages.FireboardView_Rest, url)));
        
        browser.setUrl(url);
    }

    private String createURL() {
        return createURL(null);
    }

    /**
     * Builds the base query, then adds the cookie flag and the center. For example, base "B", zoom
     * 16 and a map type whose value is "v" give "B?fullscreen=1&zoom=16&style=v"; with cookies on,
     * "&cookies_auto_accept" follows, and coordinates {50.1, 8.6} add
     * "&center=50.100000,8.600000".
     */
    private String createURL(double[] coordinates) {
        // Locale.US keeps the numbers free of locale formatting, so a default locale that uses a
        // decimal comma cannot alter the URL.
        String url = String.format(Locale.US, "%s?fullscreen=1&zoom=%d&style=%s", this.sharedFolder, this.zoomLevel, this.mapType.value);
        if (acceptCookies) {
            url = url.concat("&cookies_auto_accept");
        }
        if(coordinates != null){
            // Only the first two entries are read, in array order, and %f always prints six
            // decimal places.
            url = url.concat(String.format(Locale.US, "&center=%f,%f", coordinates[0], coordinates[1]));
        }
        return url;
    }
}
