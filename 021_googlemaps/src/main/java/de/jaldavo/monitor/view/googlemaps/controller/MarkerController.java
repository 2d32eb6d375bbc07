/*
 * Holds the current map markers, replaces them from JSON configuration messages, saves that JSON
 * to the plugin state location, and pushes the list to registered views on the SWT UI thread. The
 * first call to getInstance creates the shared controller and loads the saved file once, so
 * markers from the previous run are there before any message arrives. configurationChanged parses
 * the message, stores the list, saves the raw JSON and then notifies views, in that order.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.jaldavo.firemergency.alarmmonitor.data.MarkerTransferable;
import de.jaldavo.firemergency.alarmmonitor.messages.MarkerMessage;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.interfaces.IMarkerUpdated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Controller for the Marker. Collects the marker and notify the observering
 * MapsViews in the case of configuration change messages. Is responsible for
 * storing/loading the marker from the file system.
 *
 */
public class MarkerController {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MarkerController controller;
    /**
     * The same Gson parses incoming messages and the saved file, so both use one JSON layout.
     */
    public static final Gson GSON = new GsonBuilder().create();

    /**
     * File name under the plugin state location that holds the JSON text of the last configuration
     * message.
     */
    private static final String MARKER_JSON = "markers.json";

    /**
     * The first call also reads the saved markers from disk; later calls return the same object
     * without reloading.
     */
    public static MarkerController getInstance() {
        if (controller == null) {
            controller = new MarkerController();
            controller.load();
        }
        return controller;
    }

    /**
     * The contains check keeps a view from being added twice and so notified twice per change.
     */
    private List<IMarkerUpdated> listeners = Collections.synchronizedList(new ArrayList<IMarkerUpdated>());
    /**
     * Replaced as a whole by each message or load rather than merged; starts empty if nothing is
     * loaded.
     */
    private List<MarkerTransferable> markers = new ArrayList<MarkerTransferable>();

    public void registerView(IMarkerUpdated listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeView(IMarkerUpdated listener) {
        listeners.remove(listener);
    }

    public void configurationChanged(ConfigurationChange configuration) {

        // The original JSON string, not a re-serialized list, is what saveMarker writes, so load
        // can parse it with the same MarkerMessage type.
        MarkerMessage msg = GSON.fromJson(configuration.getJsonData(), MarkerMessage.class);
        Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                NLS.bind(de.jaldavo.monitor.view.googlemaps.data.Messages.MarkerController_NumberOfMarker, msg.getMarker().size())));
        this.markers = msg.getMarker();
        saveMarker(configuration);
        notifyViews();
    }

    public void notifyViews() {
        Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                NLS.bind(de.jaldavo.monitor.view.googlemaps.data.Messages.MarkerController_SendToViews, listeners.size())));
        // Each listener gets its own runnable queued with asyncExec, so this returns without
        // waiting for the UI. The runnable reads the markers field when it runs, so it sees the
        // list current at that moment.
        for (final IMarkerUpdated listener : listeners) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    listener.updateMarker(markers);
                }
            });
        }
    }

    /**
     * Writes the JSON with println. load reads back only the first line, so the stored text is
     * expected to be on one line. On failure the error is logged and shown, and the markers in
     * memory stay updated.
     */
    private void saveMarker(ConfigurationChange configuration) {
        IPath path = Activator.getDefault().getStateLocation();
        File stateFile = path.append(MARKER_JSON).toFile();
        try {
            PrintWriter writer = new PrintWriter(stateFile, "UTF-8");
            writer.println(configuration.getJsonData());
            writer.flush();
            writer.close();
            Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                    de.jaldavo.monitor.view.googlemaps.data.Messages.MarkerController_MarkerSaved));

        } catch (Exception e) {
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()),
                    StatusManager.LOG | StatusManager.SHOW);
        }
    }

    /**
     * A missing file, as on a first start, is ignored silently and leaves the empty list in place.
     */
    private void load() {
        IPath path = Activator.getDefault().getStateLocation();
        File stateFile = path.append(MARKER_JSON).toFile();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "UTF-8"));
            String json = reader.readLine();
            MarkerMessage msg = GSON.fromJson(json, MarkerMessage.class);
            this.markers = msg.getMarker();
            Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
                    NLS.bind(de.jaldavo.monitor.view.googlemaps.data.Messages.MarkerController_MarkerLoaded, markers.size())));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            Activator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps",
                            de.jaldavo.monitor.view.googlemaps.data.Messages.TrafficIncidentController_CouldNotBeLoaded, e));
        } finally {
            // The reader is closed here even when parsing fails, and errors while closing are
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MarkerTransferable> getMarker() {
        return markers;
    }
}
