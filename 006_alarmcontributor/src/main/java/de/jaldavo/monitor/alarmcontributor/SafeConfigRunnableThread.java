/*
 * Thread that passes one ConfigurationChange to one AlarmDataReceiver. Any Exception from
 * configurationChanged is caught and written to the plug-in log with the
 * AlarmContributor_ErrorInConfigChange message, so the failure ends only this thread.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.ConfigurationChange;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SafeConfigRunnableThread extends Thread {
	
	AlarmDataReceiver r;
	ConfigurationChange configuration;
	
	public SafeConfigRunnableThread(AlarmDataReceiver r, ConfigurationChange configuration) {
		this.r = r;
		this.configuration = configuration;
	}
	
	@Override
	public void run() {
		super.run();

		try
		{
			r.configurationChanged(configuration);
		} catch(Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.AlarmContributor_ErrorInConfigChange, e));
		}
				
	}

}
