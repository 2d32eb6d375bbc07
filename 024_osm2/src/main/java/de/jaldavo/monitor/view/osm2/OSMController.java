package de.jaldavo.monitor.view.osm2;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.exceptions.MapsCreationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

public class OSMController {
    private static OSMController INSTANCE;

    public static OSMController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OSMController();
        }
        return INSTANCE;
    }

    private final List<OSMMap> registeredViews = new ArrayList<>();
    private long timeLastAlarm = 0;
    private AlarmData currentAlarmData;

    /**
     * Registers a OSM View at the OSM Controller
     *
     * @param view View that has to be registered
     */
    public void registerView(final OSMMap view) {
        if (!registeredViews.contains(view)) {
            registeredViews.add(view);
        }
    }

    public void removeView(final OSMMap view) {
        registeredViews.remove(view);
    }

    public void handleAlarm(final AlarmData ad) {
        Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, Messages.OSMController_HandleAlarm));

        /*
         * First of all do some checks. If the alarmData is null or the last Alarm has the newer variant of these
         * two alarms pass.
         */
        if (ad == null && currentAlarmData == null) {
            return;
        } else if (ad != null && ad.getLastChanged().getTime() == timeLastAlarm) {
            Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, Messages.OSMController_AlarmAlreadyShowing));
            return;
        } else if (ad != null && currentAlarmData != null &&
                ad.getParameter("location").equals(currentAlarmData.getParameter("location")) &&
                ad.getParameter("lat").equals(currentAlarmData.getParameter("lat")) &&
                ad.getParameter("lng").equals(currentAlarmData.getParameter("lng")))

        {
            return;
        } else if (ad != null && ad.isSilent())

        {
            return;
        } else if (ad != null && !ad.hasCoordinates())

        {
            Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, Messages.OSMController_NoCoordinates));
            return;
        }
        currentAlarmData = ad;

        // Call All registered Maps
        for (final OSMMap view : registeredViews) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.handleAlarm(ad);
                    } catch (MapsCreationException e) {
                        Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getLocalizedMessage(), e));
                    }
                }
            });
        }

        // Only store the time if there are valid Coordinates in the alarmData, otherwise reset it
        if (ad != null && (!ad.getParameter("endx").equals("0.0") || !ad.getParameter("endy").equals("0.0"))) {
            timeLastAlarm = ad.getLastChanged().getTime();
        } else {
            timeLastAlarm = 0;
        }
    }

    /**
     * Returns if some OSMViews are registered, so the program is ready to process the alarm.
     *
     * @return True if at least one view is registered
     */
    public boolean isReady() {
        return !registeredViews.isEmpty();
    }
}
