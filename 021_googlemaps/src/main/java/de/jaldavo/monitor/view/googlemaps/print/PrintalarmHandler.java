/*
 * Eclipse command handler that prints the current alarm through the shared MapsController and is
 * enabled only while that controller reports an alarm.
 */
package de.jaldavo.monitor.view.googlemaps.print;

import de.jaldavo.monitor.view.googlemaps.controller.MapsController;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PrintalarmHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		MapsController controller = MapsController.getInstance();
		// Re-checked here so that a call without an alarm does nothing; null is returned in every
		// case.
		if(controller.hasAlarm())
			controller.print();
		return null;
	}

	public boolean isEnabled(){
		// Read on each call, so enablement follows the controller's current alarm state.
		return MapsController.getInstance().hasAlarm();
	}
}
