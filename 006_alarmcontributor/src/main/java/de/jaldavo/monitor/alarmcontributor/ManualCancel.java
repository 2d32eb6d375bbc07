/*
 * Command handler for a manual cancel: it logs an info entry, starts a ManualCancelThread given
 * this handler's class, and returns null at once without waiting for the thread.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ManualCancel extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.getPluginID(), Messages.ManualCancel_Cancel));
		ManualCancelThread t = new ManualCancelThread(getClass());
		t.start();
		return null;
	}


	
	
}
