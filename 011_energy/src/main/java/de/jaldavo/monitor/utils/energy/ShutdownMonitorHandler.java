/*
 * Command handler that calls EnergyManagement.STANDBY, whatever the event holds, and returns null
 * as the handler result.
 */
package de.jaldavo.monitor.utils.energy;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShutdownMonitorHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		EnergyManagement.STANDBY();
		return null;
	}

}
