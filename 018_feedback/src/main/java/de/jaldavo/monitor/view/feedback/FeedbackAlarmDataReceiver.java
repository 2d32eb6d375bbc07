package de.jaldavo.monitor.view.feedback;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

/**
 * Implementation der {@link AlarmDataReceiver} An eine derartige Klasse können
 * von außen Alarmdaten übertragen werden und verarbeitet werden.
 *
 */
public class FeedbackAlarmDataReceiver extends AlarmDataReceiver {

	public void startAlarmHandling() {
		FeedbackController ctrl = FeedbackController.getInstance();
		ctrl.handleAlarm(ad);

	}

	public boolean isReady() {
		FeedbackController ctrl = FeedbackController.getInstance();
		return ctrl.isReady();
	}

}
