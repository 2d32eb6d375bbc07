/*
 * Command handler that opens ManualAlarmDialog on the active shell at 700 by 600 pixels.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.alarmcontributor.pref.ManualAlarmDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class ManuellAlarmHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ManualAlarmDialog d = new ManualAlarmDialog(Display.getDefault().getActiveShell());
		// The shell exists only after create, so create must come before getShell().setSize.
		d.create();
		d.getShell().setSize(700, 600);

		d.open();
		return null;
	}

}
