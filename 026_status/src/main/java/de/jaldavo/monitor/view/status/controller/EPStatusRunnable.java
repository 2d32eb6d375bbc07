/*
 * Wraps one call to an IStatusExtensionPoint's setStatus as an ISafeRunnable, passing the id, the
 * status text and null. When run through a safe runner, an exception from the extension is logged
 * as a warning and does not propagate.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EPStatusRunnable implements ISafeRunnable {
	
	String id;
	String status;
	Object o;
	
	EPStatusRunnable(Object o, String id,String status){
		this.o=o;
		this.id=id;
		this.status=status;
	}
	@Override
	public void handleException(Throwable e) {
		Activator.getDefault().getLog().log(new Status(IStatus.WARNING,"de.jaldavo.monitor.view.status",Messages.StatusController_EPsErrorStatus, e));
	}
	
	@Override
	public void run() throws Exception {
		((IStatusExtensionPoint) o).setStatus(id, status, null);
	}

}
