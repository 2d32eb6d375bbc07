/*
 * Wraps one call to an IStatusExtensionPoint's updateVehicles with the given map as an
 * ISafeRunnable. When it runs through a safe runner, an exception thrown by the extension is
 * logged as a warning with the exception attached.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;

import java.util.Map;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EPUnitRunnable implements ISafeRunnable {
	
	Map<String,String> units;
	/**
	 * Cast to IStatusExtensionPoint only inside run, so an object of another type fails only when
	 * run is called.
	 */
	Object o;
	
	EPUnitRunnable(Object o, Map<String,String> units) {
		this.units= units;
		this.o = o;
	}
	
	@Override
	public void handleException(Throwable e) {
		Activator.getDefault().getLog().log(new Status(IStatus.WARNING,"de.jaldavo.monitor.view.status",Messages.StatusController_EPsErrorDesc, e));
		
	}

	@Override
	public void run() throws Exception {
		((IStatusExtensionPoint) o).updateVehicles(units);
		
	}

	
	

}
