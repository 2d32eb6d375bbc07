/*
 * Shows a static map image for incoming alarms inside an Eclipse workbench view, with a menu for
 * map type, zoom level and opening further copies of the view. When the part is created, map mode
 * and zoom level are restored, first from an XML settings file named after the view's secondary id
 * and otherwise from the workbench memento. A themed placeholder image is then shown and the view
 * registers with MapsController. Each handleAlarm call checks the alarm, builds a MapRequest from
 * the current settings and the panel size, and downloads the image in a background Job. All widget
 * changes are posted to the UI thread through Display.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.data.gae.DisplayMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapRequest;
import de.jaldavo.monitor.view.googlemaps.enums.EMapSource;
import de.jaldavo.monitor.view.googlemaps.exceptions.InvalidApiKeyException;
import de.jaldavo.monitor.view.googlemaps.exceptions.StaticMapsException;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMapsView;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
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

public class GoogleMapsStaticView extends ViewPart implements IMapsView {

    private ImageScalingLabel imgLabel;

    /**
     * Defaults used when neither the settings file nor the memento supplies values; zoomLevel is a
     * percentage from 1 to 100, as enforced by the zoom dialog, and handleAlarm scales it to the
     * map zoom range.
     */
    private MapMode mapMode = MapMode.HYBRID;
    private int zoomLevel = 80;

    private Composite parent;

    private Action actionStreet;
    private Action actionHybrid;
    private Action actionSat;
    private Action actionTerrain;

    private Action actionZoomLevel;

    /**
     * Current time in milliseconds plus a random 0 to 99, as a decimal string; handed to
     * downloadStaticMap with every request so each view instance supplies its own identifier.
     */
    private String viewId = new StringBuilder(String.valueOf(System.currentTimeMillis() + new Random().nextInt(100))).toString();
    /**
     * Both image files are resolved in createPartControl and stay null if resolving them throws;
     * reset skips a null placeholder.
     */
    private File emptyImage;
    private File errorImage;
    /**
     * Kept from init, because the memento is only handed over there and is read later in
     * createPartControl.
     */
    private IMemento memento;

    public void createPartControl(Composite parent) {

        this.parent = parent;

        parent.setLayout(new FillLayout());

        imgLabel = new ImageScalingLabel(parent, 1024);

        // Must run before the switch below, which checks one of the radio actions created here.
        initActionBar();

        // restore save mapMode and zoomLevel
        final boolean loadedFromSettingsFile = loadViewSettings();

        // The settings file wins; the memento is used only when the file is missing or could not
        // be read, and it holds the same two keys written by saveState.
        if(!loadedFromSettingsFile) { // restoring from settings file failed -> try restoring from memento
            if(memento != null && memento.getChild("googlemaps_static") != null) {
                mapMode = MapMode.parse(memento.getChild("googlemaps_static").getString("mapType").toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
                zoomLevel = memento.getChild("googlemaps_static").getInteger("zoomLevel").intValue(); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Only marks the matching radio item; setChecked does not invoke the action's run, so
        // nothing is saved here.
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
            default:
                actionHybrid.setChecked(true);
                break;
        }

        final Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
        final Path pathImage;
        final Path pathErrorImage;
        // The default label falls through to DARK, so every theme other than BRIGHT gets the dark
        // icons.
        switch (ThemeManager.THEME) {
            case BRIGHT: pathImage =  new Path("icons/empty_google_bright.png");
                         pathErrorImage =  new Path("icons/error_google_bright.png");
                         break;
            default:
            case DARK:   pathImage =  new Path("icons/empty_google_dark.png");
                         pathErrorImage =  new Path("icons/error_google_dark.png");
        }
        // find returns a bundle-internal URL; toFileURL turns it into a local file URL so its path
        // can back a java.io.File.
        URL fileURLEmptyImage = FileLocator.find(bundle, pathImage, null);
        URL fileURLErrorImage = FileLocator.find(bundle, pathErrorImage, null);
        URL fileURL;
        // If the first conversion fails, the second is skipped too, leaving both image fields
        // null.
        try {
            fileURL = FileLocator.toFileURL(fileURLEmptyImage);
            emptyImage = new File(fileURL.getPath());

            fileURL = FileLocator.toFileURL(fileURLErrorImage);
            errorImage = new File(fileURL.getPath());
        } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.GoogleMapsView_CouldNotGenerateDefaultImage, e));
        }

        reset();

        // Registration comes last, after the label, actions, settings and images exist, which
        // handleAlarm uses.
        MapsController.getInstance().registerView(this);
    }

    @Override
    @Deprecated
    public void saveState(IMemento mem) {
        // Writes the keys the memento fallback in createPartControl reads; mapType is stored as
        // the enum name.
        IMemento storedSelection = mem.createChild("googlemaps_static");
        storedSelection.putString("mapType", mapMode.name()); //$NON-NLS-1$
        storedSelection.putInteger("zoomLevel", zoomLevel); //$NON-NLS-1$
        super.saveState(mem);
    }

    /**
     * Returns true only when the per-view file exists and loads; for example, a secondary id of
     * 1700000000000 gives GoogleMapsStaticView_1700000000000.xml, and no secondary id gives
     * GoogleMapsStaticView.xml.
     */
    private boolean loadViewSettings() {
        IPath stateLocation = Activator.getDefault().getStateLocation();

        String secondaryId = getViewSite().getSecondaryId();
        String fileName = this.getClass().getSimpleName().concat(".xml");
        // Must build the same file name as saveViewSettings, or saved values would never be found
        // again.
        if(secondaryId != null) { // in case of multiple view windows, we need to distinguish the settings of every view
            fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
        }

        File path = stateLocation.append(fileName).toFile();
        if(path.exists() && path.isFile()) {
            DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
            try {
                settings.load(path.getAbsolutePath());
                zoomLevel = settings.getInt("zoomLevel");
                // mapType holds the enum name written by saveViewSettings, so valueOf can map it
                // straight back.
                mapMode = MapMode.valueOf(settings.get("mapType"));
                return true;
            } catch(IOException e) {
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.GoogleMapsWebView_CouldNotLoadSettings, e));
                return false;
            }
        }else { // settings file does not exist -> use default values
            return false;
        }
    }

    /**
     * Each radio action only changes the field and persists it; the displayed image is not
     * reloaded, and the new mode is read by the next handleAlarm call.
     */
    private void initActionBar() {
        actionStreet = new Action(Messages.GoogleMapsView_Street, IAction.AS_RADIO_BUTTON) {
            public void run() {
                mapMode = MapMode.ROADMAP;
                saveViewSettings();
            }
        };
        actionHybrid = new Action(Messages.GoogleMapsView_Hybrid, IAction.AS_RADIO_BUTTON) {
            public void run() {
                mapMode = MapMode.HYBRID;
                saveViewSettings();
            }
        };
        actionSat = new Action(Messages.GoogleMapsView_Satellite, IAction.AS_RADIO_BUTTON) {
            public void run() {
                mapMode = MapMode.SATELLITE;
                saveViewSettings();
            }
        };
        actionTerrain = new Action(Messages.GoogleMapsView_Terrain, IAction.AS_RADIO_BUTTON) {
            public void run() {
                mapMode = MapMode.TERRAIN;
                saveViewSettings();
            }
        };

        IActionBars bars = getViewSite().getActionBars();

        // Opens another instance of this view with the current time as secondary id, so the copy
        // keeps its own settings file.
        Action duplicate = new Action() {
            public void run() {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();
                try {
                    page.showView("de.jaldavo.monitor.view.googlemaps.static.view", new StringBuilder(String.valueOf(System.currentTimeMillis())).toString(), IWorkbenchPage.VIEW_VISIBLE);
                } catch (PartInitException e) {
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.GoogleMapsView_CouldNotOpenMaps, e));
                }
            }
        };
        duplicate.setText(Messages.GoogleMapsView_Duplicate);
        duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/copy_edit_co.gif")); //$NON-NLS-1$
        bars.getMenuManager().add(duplicate);

        // Order here is the order of the map type submenu entries.
        MenuManager maptypeMenu = new MenuManager(Messages.GoogleMapsView_Maptype);
        maptypeMenu.add(actionSat);
        maptypeMenu.add(actionHybrid);
        maptypeMenu.add(actionTerrain);
        maptypeMenu.add(actionStreet);

        bars.getMenuManager().add(maptypeMenu);

        actionZoomLevel = new Action(Messages.GoogleMapsView_ZoomLevelAction, IAction.AS_PUSH_BUTTON) {
            public void run() {
                // The dialog is prefilled with the current value; the validator accepts only
                // integers 1 to 100 and rejects anything else, including non-numeric text, so OK
                // stays disabled until the input is valid.
                InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.GoogleMapsView_ZoomLevel, Messages.GoogleMapsView_ZoomLevelDesc, String.valueOf(zoomLevel),
                        new IInputValidator() {
                            public String isValid(String newText) {
                                try {
                                    int i = Integer.parseInt(newText);
                                    if (i > 0 && i <= 100)
                                        return null;
                                    else
                                        return Messages.GoogleMapsView_InvalidValue;
                                } catch (Exception e) {
                                    return Messages.GoogleMapsView_InvalidValue;
                                }
                            }
                        });
                if (dlg.open() == Window.OK) {
                    // Cannot throw here, since the validator only lets a valid integer through OK.
                    zoomLevel = Integer.parseInt(dlg.getValue());
                    saveViewSettings();
                }
            }
        };
        actionZoomLevel.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/insp_sbook.gif")); //$NON-NLS-1$
        bars.getMenuManager().add(actionZoomLevel);
    }

    @Override
    public void setFocus() {
        imgLabel.setFocus();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stops the controller from delivering further alarms to this disposed view.
        MapsController.getInstance().unregisterView(this);
    }

    @Override
    public void init(IViewSite site, IMemento mem) throws PartInitException {
        this.memento = mem;
        super.init(site, mem);
    }

    /**
     * Writes both values to the same per-view file that loadViewSettings reads; a failed save is
     * only logged and the in-memory values stay in effect.
     */
    private void saveViewSettings(){
        DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
        settings.put("zoomLevel", zoomLevel);
        settings.put("mapType", mapMode.name());

        IPath stateLocation = Activator.getDefault().getStateLocation();
        String secondaryId = getViewSite().getSecondaryId();
        String fileName = this.getClass().getSimpleName().concat(".xml");
        if(secondaryId != null) { // in case of multiple view windows, we need to distinguish the settings of every view
            fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
        }

        File path = stateLocation.append(fileName).toFile();

        try {
            settings.save(path.getAbsolutePath());
        } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.GoogleMapsWebView_CouldNotSaveSettings, e));
        }
    }

    @Override
    public void reset() {
        // The label update is posted to the UI thread, so reset can be called from the background
        // paths in handleAlarm.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                imgLabel.setScalingActive(false);
                if(emptyImage != null) imgLabel.setFile(emptyImage);
            }
        });
        setPartName(Messages.PartName0);
    }

    @Override
    public void handleAlarm(AlarmData ad) {
        imgLabel.setScalingActive(false);

        // check to see if we get a failed response.
        if (ad != null && ad.hasParameter("geoCodeResponseCode")) {
            int responseCode = Integer.parseInt(ad.getParameter("geoCodeResponseCode")); //$NON-NLS-1$

            switch (responseCode) {
                case 403: {
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.GoogleMapsView_NoAccessToStaticMaps));
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            imgLabel.setFile(errorImage);
                        }
                    });
                    return;
                }
                default:
            }
        }

        // Without valid coordinates the view falls back to the placeholder and makes no request.
        if (!Activator.CHECK_FOR_VALID_COORDINATES(ad)) {
            reset();
            return;
        }

        final MapRequest request = new MapRequest();
        // Maps the 1 to 100 percentage onto 0 to 20; for example, 80 gives round(16.0) = 16, 100
        // gives 20 and 1 gives round(0.2) = 0.
        request.setZoomLevel(Math.round(zoomLevel / 100f * 20));
        request.setDisplayMode(DisplayMode.ZOOM);
        request.setMapMode(mapMode);
        request.setWithTraffic(true);

        // syncExec blocks until the UI thread has read the panel size, because the width and
        // height are checked right below.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                request.setWidth(parent.getSize().x);
                request.setHeight(parent.getSize().y);
            }
        });

        // A zero width or height, for example a collapsed panel, would give an empty map, so the
        // placeholder is shown instead.
        if (request.getWidth() == 0 || request.getHeight() == 0) {
            Activator.getDefault().getLog().log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, Messages.GoogleMapsStaticView_HeightOrWidthIsEmpty));
            reset();
            return;
        }

        // The controller fills in the route start; only the destination is set below.
        MapsController.getInstance().addRouteStartToRequest(request, ad);

        // Coordinates take precedence over a location string; with neither, a warning is logged
        // and the placeholder is restored.
        if (ad.hasCoordinates()) {
            request.setLatitudeDestination(Double.parseDouble(ad.getParameter("lat")));
            request.setLongitudeDestination(Double.parseDouble(ad.getParameter("lng")));
        } else {
            if (ad.hasLocationString()) {
                request.setLocation_dest(ad.getLocation());
            } else {
                Activator.getDefault().getLog().log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, Messages.GoogleMapsView_NoDestination));
                reset();
                return;
            }
        }

        // The download runs off the UI thread; the image and the title are always updated through
        // asyncExec.
        Job job = new Job(Messages.GoogleMapsView_CalculateStaticMapJob) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                setPartNameInUi(Messages.GoogleMapsView_TitleLoading);

                monitor.beginTask(Messages.GoogleMapsView_DownloadMap, IProgressMonitor.UNKNOWN);
                try {
                    final File f = MapsController.getInstance().downloadStaticMap(request, Activator.GET_STATIC_MAPS_AUTHORIZATION(ad), viewId, EMapSource.GOOGLE);

                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            imgLabel.setFile(f);
                        }
                    });
                    setPartNameInUi(Messages.GoogleMapsView_TitleLoaded);
                } catch (StaticMapsException e) {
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
                monitor.done();
                return Status.OK_STATUS;
            }
        };
        // SHORT gives the job a higher scheduling priority than the default Job priority.
        job.setPriority(Job.SHORT);
        job.schedule();
    }

    /**
     * setPartName touches the workbench part, so calls from the background job are posted to the
     * UI thread.
     */
    private void setPartNameInUi(final String name) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                setPartName(name);
            }
        });
    }

    @Override
    public void updateWasserkarteInfoToken(boolean hasToken) {
        // not needed for the static Google map
    }
}
