/*
 * Holds a lazily created singleton that keeps the alarm parameter views registered with it,
 * without duplicates, and forwards alarm data and preference changes to them. Alarm data reaches
 * views only when it is null, or of type ALARM or PREALARM and not silent. Preference changes are
 * posted to the SWT display thread, and the controller counts as ready once at least one view is
 * registered.
 */
package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class AlarmParamsController {

	private static AlarmParamsController INSTANCE;

	public static AlarmParamsController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AlarmParamsController();
		}
		return INSTANCE;
	}

	private final List<IAlarmParamView> registeredViews = new ArrayList<IAlarmParamView>();

	public void startAlarmHandling(AlarmData ad) {
		// Null data passes this check and is handed to every view unchanged.
		if (ad == null || ad.getAlarmType() == EAlarmType.ALARM || ad.getAlarmType() == EAlarmType.PREALARM) {
			if (ad != null && ad.isSilent()) {
				// silent alarms are not shown
				return;
			}
			for (IAlarmParamView view : registeredViews) {
				view.setAlarm(ad);
			}
		}
	}

	public void registerView(IAlarmParamView view) {
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);
		}
	}

	public void unregisterView(IAlarmParamView view) {
		if (registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}

	public void preferencesChanged() {
		for (final IAlarmParamView view : registeredViews) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					view.preferencesChanged();
				}
			});
		}
	}

	public boolean isReady() {
		if (registeredViews.size() != 0) {
			return true;
		}
		return false;
	}
}
