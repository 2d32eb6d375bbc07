/*
 * Runs on the controller's Timer thread each interval and asks every registered view to refresh,
 * posting each refreshView call to the SWT UI thread through asyncExec.
 */
package de.jaldavo.monitor.view.calendar;

import de.jaldavo.monitor.view.calendar.interfaces.IRefreshView;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

public class RefreshViewTimerTask extends TimerTask {

	@Override
	public void run() {
		List<IRefreshView> views = CalendarController.getInstance()
				.getViews();
		for (final IRefreshView view : views) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					view.refreshView();
				}
			});
		}
	}
}
