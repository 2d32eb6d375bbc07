/*
 * Coordinates map work for alarms through one lazily created controller that keeps the registered
 * views and the last non-silent alarm. Each alarm is handed to every view on the SWT UI thread,
 * and then either cached map images are cleared or a Jasper print thread is started, depending on
 * the print-mode preference. Map images are fetched by POSTing a JSON MapRequest to a maps service
 * chosen by source, and cached as MAP_<Base64 key>.png in the plugin state folder, where report
 * templates (.jrxml) are also looked up. downloadStaticMap serializes downloads through a lock, so
 * cache checks and writes happen one request at a time.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.Gson;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.WaterSource;
import de.jaldavo.monitor.view.googlemaps.data.gae.CustomCoordinate;
import de.jaldavo.monitor.view.googlemaps.data.gae.DisplayMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapRequest;
import de.jaldavo.monitor.view.googlemaps.data.gae.Resolution;
import de.jaldavo.monitor.view.googlemaps.enums.EMapSource;
import de.jaldavo.monitor.view.googlemaps.exceptions.InvalidApiKeyException;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;
import de.jaldavo.monitor.view.googlemaps.exceptions.StaticMapsException;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMapsView;
import de.jaldavo.monitor.view.googlemaps.print.jasper.PrintThreadJasper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * This {@link MapsController} is responsible for passing control to the
 * {@link IMapsView} and for downloading maps from the maps service.
 *
 */
public class MapsController {

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static MapsController controller;
    /**
     * Holds views in registration order, without duplicates, because registerView checks contains
     * first; handleAlarm and updateWasserkarteInfo iterate over it.
     */
    private final List<IMapsView> registeredViews = new ArrayList<IMapsView>();

    /** GSON-Parser for the communication with GAE */
    private Gson gson = new Gson();

    /**
     * Last alarm that was not silent; handleAlarm(null) resets it to null. Used to replay the
     * alarm to late-registering views, by print() and by hasAlarm.
     */
    private AlarmData currentAd;
    /**
     * Held for the whole of downloadStaticMap and released on each exit path (cache hit,
     * successful write, failure), so only one download and cache write runs at a time.
     */
    private Lock downloadInProgress = new ReentrantLock();

    /**
     * Get instance
     *
     * @return {@link #controller}
     */
    public static MapsController getInstance() {
        if (controller == null) {
            controller = new MapsController();
        }
        return controller;
    }

    /**
     * register a new MapsView
     *
     * @param view
     *            to be registered
     */
    public void registerView(final IMapsView view) {
        // Registering a view that is already registered has no effect, so it never receives an
        // alarm twice.
        if (!registeredViews.contains(view)) {
            registeredViews.add(view);
            // A view that registers after an alarm gets it replayed; the runnable reads currentAd
            // when it runs on the UI thread, not at registration time.
            if (currentAd != null) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.handleAlarm(currentAd);
                        } catch (MapsCreationException e) {
                            // View failures are logged, not rethrown, so the runnable ends
                            // normally on the UI thread.
                            Activator.getDefault().getLog().log(
                                    new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage(), e));
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * Unregister a MapsView
     *
     * @param view
     *            to be deleted
     */
    public void unregisterView(final IMapsView view) {
        // Unregistering a view that was never registered does nothing.
        if (registeredViews.contains(view)) {
            registeredViews.remove(view);
        }
    }

    /**
     * Get the found reports located in the workspace If the reports are split
     * into several files, the number is removed and only the base file name is
     * stored, e.g. Map_1.jrxml, Map_2.jrxml will be added as Map.jrxml. The
     * MapsView has to decide which reports to use.
     *
     * @return the found templates
     */
    public List<String> getWorkspaceReports() {
        // The state location is the plugin's own folder; templates and cached map images both live
        // there.
        IPath path = Activator.getDefault().getStateLocation();
        File folder = path.toFile();
        Activator.getDefault().getLog().log(
                new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.MapsController_LoadUserTemplates, folder.getAbsolutePath())));
        // Only names ending in ".jrxml" are kept; the order is whatever File.list returns.
        String[] fileNames = folder.list(new FilenameFilter() {
            @Override
			public boolean accept(File dir, String name) {
                return name.endsWith(".jrxml"); //$NON-NLS-1$
            }
        });
        List<String> files = new ArrayList<String>();
        for (String s : fileNames) {
            // Collapses a page suffix of exactly one digit: "Map_1.jrxml" becomes "Map.jrxml",
            // while "Map_12.jrxml" does not match and is kept unchanged.
            if (s.matches(".*_\\d.jrxml")) { //$NON-NLS-1$
                s = s.replaceFirst("_\\d.jrxml", ".jrxml"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Pages of one report collapse to a single entry; the first occurrence keeps its
            // place.
            if (!files.contains(s)) {
                files.add(s);
            }
        }
        return files;
    }

    /**
     * Report can contain several report pages. Search for all report pages in
     * the workspace and return them in a list.
     *
     * @param fileName
     * @return list containing all report pages
     */
    public List<File> getWorkspaceReport(String fileName) {
        List<File> pages = new ArrayList<File>();
        IPath path = Activator.getDefault().getStateLocation();
        File f = path.append(fileName).toFile();
        // An exact match means a single-page report; otherwise numbered pages are probed.
        if (!f.exists()) {
            // Probes name_1 to name_9 and stops at the first gap, e.g. with Map_1 and Map_2
            // present but Map_3 missing, "Map.jrxml" yields two files. If nothing exists, the list
            // is empty.
            for (int i = 1; i < 10; i++) {
                f = path.append(fileName.replaceFirst(".jrxml$", String.format("_%d.jrxml", i))).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
                if (!f.exists()) {
                    break;
                } else {
                    pages.add(f);
                }
            }
        } else {
            pages.add(f);
        }
        Activator.getDefault().getLog().log(
                new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.MapsController_NumberOfPages, fileName, pages.size())));
        return pages;
    }
    
    /**
     * Same state folder used for templates and the map image cache.
     */
    public File getWorkspaceBaseDir(){
    	IPath path = Activator.getDefault().getStateLocation();
    	return  path.toFile();
    	
    }

    /**
     * Handle a new Alarm depending on the received AlarmData
     *
     */
    public void handleAlarm(final AlarmData ad) {
        // A null alarm counts as not silent, so views receive null and the stored alarm is
        // cleared.
        final boolean isSilent = ad != null && ad.isSilent();
        if (!isSilent) {
            // Each view gets its own queued runnable; asyncExec returns at once, so this loop does
            // not wait for the views.
            for (final IMapsView view : registeredViews) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.handleAlarm(ad);
                        } catch (MapsCreationException e) {
                            Activator.getDefault().getLog().log(
                                    new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage(), e));
                        }
                    }
                });
            }
            // Silent alarms neither reach the views nor replace the stored alarm.
            currentAd = ad;
        }
        // Runs for silent alarms too: a cancel or null alarm deletes cached map images, otherwise
        // printing starts if the alarm has it enabled.
        if (ad == null || ad.isCancel()) {
            clearFiles();
        } else if (ad.isPrintingActive()) {
            print(ad);
        }
    }

    /**
     * Inform all registered views whether a token for the "Wasserkarte"
     * service is available.
     *
     * @param hasToken
     */
    public void updateWasserkarteInfo(boolean hasToken) {
        // Called on the caller's thread, unlike alarm delivery, which goes through asyncExec.
        for (final IMapsView view : registeredViews) {
            view.updateWasserkarteInfoToken(hasToken);
        }
    }

    /**
     * Check if the MapsController already has received AlarmData
     *
     * @return
     */
    public boolean hasAlarm() {
        if (currentAd != null) {
            return true;
        }
        return false;
    }

    /**
     * print the AlarmData stored in this controller
     */
    public void print() {
        // Reprints the stored alarm; print's own checks may still skip it, e.g. when it is already
        // marked as printed.
        if (currentAd == null) {
            return;
        }
        print(currentAd);
    }

    /**
     * Print all printables stored in an alarmData
     *
     * @param ad
     */
    synchronized public void print(AlarmData ad) {
        // The method is synchronized, so the readiness check and the alreadyPrinted marking run
        // for one call at a time.
        Activator.getDefault().getLog().log(
                new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsController_StartPrinting));
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // The mode preference selects the template branch; an unset preference gives an empty
        // string, which falls to the default branch and is logged as not supported.
        String mode = store.getString("de.jaldavo.monitor.view.googlemaps.print.mode");
        switch (mode) {
        case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withlargemap":
        case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.onlylargemap":
        case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.twomaps":
        case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withmap":
            // Map modes need a destination (see checkIfReadyToPrint). alreadyPrinted=true is
            // recorded in the alarm's parameters before the thread starts.
            if (checkIfReadyToPrint(ad)) {
                ad.getParameters().put("alreadyPrinted", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                PrintThreadJasper pJ = new PrintThreadJasper(ad, mode);
                pJ.start();
            } else {
                Activator.getDefault().getLog().log(
                        new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.MapsController_NoCoordinatesForPrintingOrAlreadyPrinted));
            }
            break;
        // The no-map mode skips repeated alarms but neither checks readiness nor marks the alarm
        // as printed, so each non-repeated call prints again.
        case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.nomap":
            if (ad.isRepeated()) {
                return;
            }
            PrintThreadJasper pJ = new PrintThreadJasper(ad, mode);
            pJ.start();
            break;

        default:
            // User-template modes carry the template file name after "jasper.user.", e.g.
            // "…print.mode.jasper.user.Map.jrxml" gives "Map.jrxml", which is passed to the print
            // thread.
            if (mode.contains("jasper.user.")) { //$NON-NLS-1$
                String fileName = mode.split("jasper\\.user\\.")[1]; //$NON-NLS-1$
                Activator.getDefault().getLog().log(
                        new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.MapsController_PrintWithUserTemplate, fileName)));
                if (checkIfReadyToPrint(ad)) {
                    ad.getParameters().put("alreadyPrinted", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                    PrintThreadJasper ptj = new PrintThreadJasper(ad, mode, fileName);
                    ptj.start();
                } else {
                    Activator.getDefault().getLog().log(
                            new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.MapsController_NoCoordinatesForPrintingOrAlreadyPrinted));
                }
            } else {
                Activator.getDefault().getLog().log(
                        new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleMapsController_NotSupported));
            }
            break;
        }
    }

    /**
     * This method checks if the preconditions for starting the printing of
     * coordinates are fulfilled.
     *
     * @param ad
     * @return
     */
    private boolean checkIfReadyToPrint(AlarmData ad) {
        // Decision order: null or already printed gives false, coordinates give true, a location
        // string alone gives false, and neither gives true.
        if (ad == null) {
            return false;
        }
        if (ad.isAlreadyPrinted()) {
            return false;
        }
        if (ad.hasCoordinates()) {
            return true;
        }
        if (ad.hasLocationString()) {
            return false;
        }
        return true;
    }

    /**
     * delete all unused files created by this plugin
     */
    public void clearFiles() {
        IPath path = Activator.getDefault().getStateLocation();
        File folder = path.toFile();
        // Deletes only the MAP_*.png images written by downloadStaticMap; templates stay. The
        // result of delete is ignored.
        for (File f : folder.listFiles()) {
            String fileName = f.getName();
            if (fileName.startsWith("MAP_") && fileName.endsWith(".png")) { //$NON-NLS-1$ //$NON-NLS-2$
                f.delete();
            }
        }
    }

    /**
     * download a map for print together
     *
     * @param width
     *            of map in pixel
     * @param height
     *            of map in pixel
     * @param ad
     *            to describe the part of the map
     * @param displayModeHydrant
     *            to describe the modus of the map
     * @param resolution
     *            of the map
     * @return file containing the image
     * @throws InvalidApiKeyException
     * @throws StaticMapsException
     */
    public File downloadStaticMapForPrint(int width, int height, AlarmData ad, DisplayMode displayModeHydrant,
            MapMode mapModeHydrant, List<WaterSource> hydrants, EMapSource source, Resolution resolution)
                    throws StaticMapsException, InvalidApiKeyException {
        MapRequest request = new MapRequest();
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // The zoom preference is scaled from 0–100 to the 0–20 zoom range, e.g. 75 becomes
        // round(75 / 100 * 20) = 15.
        int zoomLevel = store.getInt("de.jaldavo.monitor.view.googlemaps.print.2.zoom");
        boolean showTraffic = store.getBoolean("de.jaldavo.monitor.view.googlemaps.print.1.traffic");
        request.setMapMode(mapModeHydrant);
        request.setDisplayMode(displayModeHydrant);
        request.setZoomLevel(Math.round(zoomLevel / 100f * 20f));
        request.setWithTraffic(showTraffic);
        request.setResolution(resolution);
        // Requests double the given pixel size, e.g. 400×300 becomes 800×600.
        request.setWidth(width * 2);
        request.setHeight(height * 2);
        // The route start comes from the alarm's startingAddress or from the stored preference
        // coordinates.
        addRouteStartToRequest(request, ad);

        List<CustomCoordinate> tmp = new ArrayList<>();
        // Each water source becomes a marker labelled with its name; an empty list gives no
        // markers.
        for (WaterSource w : hydrants) {
            CustomCoordinate cc = new CustomCoordinate();
            cc.setLatitude(w.getLatitude());
            cc.setLongitude(w.getLongitude());
            cc.setMarker(w.getName());
            tmp.add(cc);
        }
        request.setNumericWasserkarteMarkers(true);
        request.setWasserkarteCoordinates(tmp);
        // The destination is the lat/lng parameters if present, else the location string. With
        // neither, the warning is logged and a StaticMapsException is thrown.
        if (ad.hasCoordinates()) {
            request.setLatitudeDestination(Double.parseDouble(ad.getParameter("lat"))); //$NON-NLS-1$
            request.setLongitudeDestination(Double.parseDouble(ad.getParameter("lng"))); //$NON-NLS-1$
        } else if (!ad.hasLocationString()) {
            Activator.getDefault().getLog().log(
                    new Status(IStatus.WARNING, "de.jaldavo.monitor.view.googlemaps", Messages.MapsController_NoCoordinates));
            throw new StaticMapsException(Messages.MapsController_NoCoordinates);
        } else {
            request.setLocation_dest(ad.getLocation());
        }
        // The viewId "PRINT_<display>_<map>" becomes part of the cache key, so each mode
        // combination is cached separately.
        return downloadStaticMap(request, Activator.GET_STATIC_MAPS_AUTHORIZATION(ad),
                String.format("PRINT_%s_%s", displayModeHydrant.name(), mapModeHydrant.name()), source); //$NON-NLS-1$
    }

    /**
     * download a map from the maps service
     *
     * @param request
     *            to be fulfilled by the server
     * @param authorization
     *            for the user
     * @param viewId
     *            of the requesting which is necessary for the file name
     * @return file containing the map retrieved from the service
     * @throws InvalidApiKeyException
     * @throws StaticMapsException
     */
    public File downloadStaticMap(MapRequest request, String authorization, String viewId, EMapSource source)
            throws StaticMapsException, InvalidApiKeyException {
        downloadInProgress.lock();
        HttpURLConnection connection = null;
        try {
            IPath path = Activator.getDefault().getStateLocation();
            // The cache key is the destination plus viewId, formatted with %f (six decimals,
            // default locale), e.g. "50.000000,10.000000-PRINT_X_Y" in an English locale.
            String fileName = String.format("%f,%f-%s", request.getLatitudeDestination(), request //$NON-NLS-1$
                    .getLongitudeDestination(), viewId); //$NON-NLS-1$
            // Standard Base64 of the key's default-charset bytes forms the file name.
            String encodedFileName = new String(Base64.getEncoder().encode(fileName.getBytes()));
            Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                    NLS.bind(Messages.GoogleMapsController_PrintFilename, fileName, encodedFileName)));
            File image = path.append("MAP_" + encodedFileName + ".png").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
            // Any existing file with the same key is returned without a network call.
            if (image.exists()) {
                Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                        Messages.GoogleMapsController_UseFromCache));
                // Without a finally block, each return path must unlock itself.
                downloadInProgress.unlock();
                return image;
            }
			// The base URL comes from a system property, with a default. GOOGLE uses the customer
			// endpoint when own Google authorization is available; HERE and any other source use
			// the HERE endpoint.
			StringBuffer uBuf = new StringBuffer(System.getProperty("de.jaldavo.monitor.maps.url", "https://maps-service.example/"));
			switch (source) {
				case HERE:
					uBuf.append("rest/maps/here");
					break;
				case GOOGLE:
					if (Activator.HAS_GOOGLE_STATIC_MAPS_AUTHORIZATION()) {
						uBuf.append("rest/customer/maps/google");
					} else {
						uBuf.append("rest/maps/google");
					}
					break;
				default:
					uBuf.append("rest/maps/here");
					break;
			}
            URL u = new URL(uBuf.toString());
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST"); //$NON-NLS-1$

            // Header choice matches the endpoint: an own Google key goes in apiKey, otherwise the
            // passed authorization goes in Authorization.
            if (Activator.HAS_GOOGLE_STATIC_MAPS_AUTHORIZATION() && source == EMapSource.GOOGLE) {
                connection.setRequestProperty("apiKey", Activator.GET_GOOGLE_STATIC_MAPS_AUTHORIZATION()); //$NON-NLS-1$
            } else {
                connection.setRequestProperty("Authorization", authorization); //$NON-NLS-1$
            }

            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$

            String json = gson.toJson(request);
            connection.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length)); //$NON-NLS-1$
            connection.setRequestProperty("Accept", "image/png"); //$NON-NLS-1$ //$NON-NLS-2$

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The body is written as UTF-8; the writer is flushed but not closed before the
            // response is read.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(json);
            writer.flush();

            // For an HTTP error status, getInputStream throws IOException, which leads to the
            // catch block, where the response code is inspected.
            InputStream in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            // The whole image is buffered in memory first, so a failed read creates no partial
            // cache file.
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            final byte[] response = out.toByteArray();

            // Creates or overwrites the cache file; later calls with the same key return it.
            FileOutputStream fos = new FileOutputStream(image);
            fos.write(response);
            fos.close();
            downloadInProgress.unlock();
            return image;
        } catch (Exception e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps",
                    Messages.GoogleMapsController_CouldNotDownloadImage, e));
            downloadInProgress.unlock();
            try {
                if (connection != null) {
                    switch (connection.getResponseCode()) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        throw new InvalidApiKeyException();
                    default:
                        break;
                    }
                }
            } catch (IOException e1) {
                // Do nothing => Thrown new
            }
            throw new StaticMapsException(e);
        }
    }

    /**
     * Always reports ready.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Sets the route start from a "lat, lng" startingAddress parameter, e.g. "50.1, 10.2" gives
     * 50.1 and 10.2. Returns the same request.
     */
    public MapRequest addRouteStartToRequest(MapRequest request, AlarmData ad) {
        if (ad != null && ad.hasParameter("startingAddress")) {
            String startingAddress = ad.getParameter("startingAddress");
            try {
                // "50.1" alone gives one element, so index 1 throws; that exception, like a
                // non-numeric part, is caught and logged, and the code falls through to the
                // preference values.
                String splitted[] = startingAddress.split(",");
                request.setLatitudeStart(Double.parseDouble(splitted[0].trim()));
                request.setLongitudeStart(Double.parseDouble(splitted[1].trim()));
                return request;
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                Activator.getDefault().getLog()
                        .log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(
                                "Das Format der Zieladresse ist nicht korrekt ({0}). Korrekt z.B.: '50.0000, 10.0000'",
                                startingAddress)));
            }
        }

        // Used when there is no alarm, no startingAddress, or an unparsable one; these values
        // overwrite any latitude already set by a partly successful parse.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        request.setLatitudeStart(store.getDouble("de.jaldavo.monitor.view.maps.converted.lat"));
        request.setLongitudeStart(store.getDouble("de.jaldavo.monitor.view.maps.converted.lng"));
        return request;
    }
}
