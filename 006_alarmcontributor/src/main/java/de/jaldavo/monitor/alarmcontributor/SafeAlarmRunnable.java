/*
 * ISafeRunnable that delivers one AlarmData to one receiver. run casts the receiver to
 * AlarmDataReceiver, so any other type makes run throw ClassCastException, and it calls
 * receiveAlarm only when isReady returns true.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;

import org.eclipse.core.runtime.ISafeRunnable;

public class SafeAlarmRunnable implements ISafeRunnable {
	
	private final AlarmData ad;
	private final Object receiver;
	
	public SafeAlarmRunnable(AlarmData ad, Object receiver) {
		this.ad = ad;
		this.receiver = receiver;
	}

	@Override
	public void handleException(Throwable exception) {
	}

	@Override
	public void run() throws Exception {
		AlarmDataReceiver r = (AlarmDataReceiver) receiver;
		if(r.isReady())
			r.receiveAlarm(ad);
	}

}
