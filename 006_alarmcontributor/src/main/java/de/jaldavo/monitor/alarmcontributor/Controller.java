/*
 * Holds the alarm settings read from the plugin preference store and pushes the interval and
 * display-time values into AlarmContributor's static setters. It starts or restarts the
 * AlarmContributor runnable on a new thread for the configured port. A preference listener
 * reapplies each setting as it changes, restarts listening only for a port change, and rolls
 * invalid numbers back to their old value.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.firemergency.AlarmData;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class Controller {

	/**
	 * Overwritten by the constructor from the port preference, which itself defaults to 5556.
	 */
	private int port = 5556;
	private AlarmContributor alarmContributor;
	private Thread alarmThread;
	
	private final IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();

	private static Controller INSTANCE;
	public static Controller getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Controller();
		}
		return INSTANCE;
	}

	public Controller() {

		// getString yields an empty string for an unset key, which is why emptiness selects the
		// defaults.
		String portString = preferenceStore.getString("port"); //$NON-NLS-1$
		if (portString.isEmpty())
			portString = "5556"; //$NON-NLS-1$

		String spanString = preferenceStore.getString("timespan"); //$NON-NLS-1$
		if (spanString.isEmpty())
			spanString = "5"; //$NON-NLS-1$

		String maxTimeString = preferenceStore.getString("maxTimeAlarmDisplay"); //$NON-NLS-1$
		if (maxTimeString.isEmpty())
			maxTimeString = "10"; //$NON-NLS-1$

		setPort(portString);
		setTimeSpan(spanString);
		setMaxTimeAlarmDisplay(maxTimeString);

        Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
            	try {
            		if ("port".equals(event.getProperty())) { //$NON-NLS-1$
            			setPort(event.getNewValue().toString());
            			// Port is passed to the AlarmContributor constructor, so only a restart
            			// applies it; the other two are forwarded statically.
            			startAlarmListening();
            		} else if ("timespan".equals(event.getProperty())) { //$NON-NLS-1$
            			setTimeSpan(event.getNewValue().toString());
            		} else if ("maxTimeAlarmDisplay".equals(event.getProperty())) { //$NON-NLS-1$
            			setMaxTimeAlarmDisplay(event.getNewValue().toString());
            		}
            	} catch (NumberFormatException e) {
        			Status status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind(Messages.Controller_NoValidNumber, event.getNewValue().toString()));
        			StatusManager.getManager().handle(status, StatusManager.LOG);
        			// Restoring the old value fires this listener again with the previous value.
        			preferenceStore.setValue(event.getProperty(), event.getOldValue().toString());
        		}
            		
            }
        });

	}

	private static void setTimeSpan(String s) throws NumberFormatException {
		// Preference is in seconds; "5" gives 5000 ms, and "0" falls back to 5000 ms.
		long timeSpan = new Long(s) * 1000l;
		if (timeSpan == 0) {
			timeSpan = 5000l;
		}
		AlarmContributor.setTimeSpan(timeSpan);
		Status status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind(Messages.Controller_ChangeTimeSet, timeSpan / 1000l));
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}
	
	private static void setMaxTimeAlarmDisplay(String s) throws NumberFormatException {
		// Passed on unconverted, unlike the timespan.
		int maxTimeAlarmDisplay = new Integer(s);
		AlarmContributor.setMaxTimeAlarmDisplay(maxTimeAlarmDisplay);
		Status status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind(Messages.Controller_MaxTimeSet, maxTimeAlarmDisplay));
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}
	
	private void setPort(String portString) {
		port = new Integer(portString);
		Status status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind(Messages.Controller_PortSet, port));
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}

	public AlarmContributor getAlarmContributor() {
		return alarmContributor;
	}

	public void startAlarmListening() {
		// Alarms are read from static AlarmContributor state before the old instance stops, then
		// handed to the new one; on first start null is passed.
		List<AlarmData> alarms = null;
		if (alarmContributor != null) {
			alarms = AlarmContributor.getAlarms();
			alarmContributor.stop();
			alarmContributor = null;
		}
		alarmContributor = new AlarmContributor(port);
		AlarmContributor.setAlarms(alarms);
		alarmThread = new Thread(alarmContributor);
		alarmThread.start();
	}

	/**
	 * Stops without clearing the field, so a later start still carries the alarms over; does
	 * nothing before the first start.
	 */
	public void stopAlarmListening() {
		if (alarmContributor != null) {
			alarmContributor.stop();
		}
	}

	public int getPort() {
		return port;
	}
}
