/*
 * Thread that delivers one AlarmData to one AlarmDataReceiver if the receiver reports ready.
 * Exceptions are logged with the AlarmContributor_ErrorSendingAlarm message instead of escaping
 * the thread.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class SafeRunnableThread extends Thread {
	
	AlarmDataReceiver r;
	AlarmData ad;
	
	public SafeRunnableThread(AlarmDataReceiver r, AlarmData ad) {
		this.r = r;
		this.ad = ad;
	}
	
	@Override
	public void run() {
		// No Runnable target was passed to the Thread constructor, so this call has no effect.
		super.run();
		
		try
		{
			if(r.isReady())
				r.receiveAlarm(ad);
		} catch(Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.AlarmContributor_ErrorSendingAlarm, e));
		}
				
	}

}
