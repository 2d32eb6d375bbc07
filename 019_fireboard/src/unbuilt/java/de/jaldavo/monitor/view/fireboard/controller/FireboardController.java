package de.jaldavo.monitor.view.fireboard.controller;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.fireboard.Activator;
import de.jaldavo.monitor.view.fireboard.interfaces.IFireboardView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

public class FireboardController {
    private static FireboardController INSTANCE;
    private final List<IFireboardView> registeredViews = new ArrayList<IFireboardView>();

    public static FireboardController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FireboardController();
        }
        return INSTANCE;
    }

    private long timeLastAlarm = 0;
    private AlarmData currentAlarmData;

    public void handleAlarm(AlarmData ad) {
        // keine Koordinaten, keine View eingeblendet -> Funktion wurde versehentlich aufgerufen
        if ((ad == null) && (currentAlarmData == null)) {
            return;
        }
        
        // gleiche Alarmierungszeit
        if ((ad != null) && (ad.getFormattedTime() == timeLastAlarm)) {
            Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.fireboard", "Alarm wird bereits angezeigt"));
            return;
        }
        
        // Wenn Alarm ohne Koordinaten oder Alarmierungszeit, vorherigen Alarm
        // wörtlich nehmen (kann auch identisch sein -> z.B. Auftrag abgeschlossen)
        // Baustein-Änderungen (z.B. nicht hasOperationalUrgency) sollen aber nicht
        // zum Aufruf der View führen -> Abfrage notwendig (location/lat/lng gleich)
        if ((ad != null) && (currentAlarmData != null) && (ad.getParameter("location").equals(currentAlarmData.getParameter("location"))) && (ad.getParameter("lat").equals(currentAlarmData.getParameter("lat"))) && (ad.getParameter("lng").equals(currentAlarmData.getParameter("lng")))) {
            return;
        }
        
        // Nachalarm wird nicht angezeigt
        if ((ad != null) && (ad.isSilent())) {
            return;
        }
        
        // Ohne Koordinaten keine Anzeige
        if ((ad != null) && (!ad.hasCoordinates())) {
            Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.fireboard", "Alarm enthält keine Koordinaten"));
            return;
        }
        
        currentAlarmData = ad;
        
        for (final IFireboardView view : registeredViews) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    view.handleAlarm(ad);
                }
            });
        }
        
        // Wenn Einsatzende gesendet wurde, wieder gleiche Alarmierungszeit wie bisher zulassen, nicht merken
        if ((ad != null) && ((!ad.getParameter("endx").equals("0.0")) || !ad.getParameter("endy").equals("0.0"))) {
            timeLastAlarm = ad.getFormattedTime();
        } else {
            timeLastAlarm = 0;
        }
        
    }

    public void registerView(IFireboardView view) {
        if (!registeredViews.contains(view)) {
            registeredViews.add(view);
        }
    }

    public void unregisterView(IFireboardView view) {
        registeredViews.remove(view);
    }

    public boolean isReady() {
        return !registeredViews.isEmpty();
    }
}
