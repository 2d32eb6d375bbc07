package de.jaldavo.monitor.alarmcontributor.manual;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.util.Date;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Ends the alarm shown: contributes a CANCEL alarm.
 */
public class ManualCancelThread extends Thread {

	private final Class<?> caller;

	public ManualCancelThread() {
		this(null);
	}

	public ManualCancelThread(Class<?> caller) {
		this.caller = caller;
	}

	@Override
	public void run() {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.getPluginID(),
				NLS.bind("Alarm manuell beendet durch {0}", caller == null ? "-" : caller.getName()))); //$NON-NLS-1$ //$NON-NLS-2$
		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("alarmType", EAlarmType.CANCEL.name()); //$NON-NLS-1$
		AlarmContributor.addAlarm(new AlarmData(parameters, new Date()));
	}
}
