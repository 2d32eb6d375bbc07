package de.jaldavo.monitor.perspectives;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

public class AlarmDataHandler extends AlarmDataReceiver{

	@Override
	public void startAlarmHandling() {		
		PerspectiveController.getInstance().switchPerspective(ad);	
	}
	
	@Override
	public boolean isReady() {
		return PerspectiveController.getInstance().isReady();
	}

}
