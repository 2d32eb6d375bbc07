/*
 * Forwards vehicle status changes to the clock so that a status of "3" stops the running
 * Hilfsfrist.
 */
package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public class UpdateStatusEvent implements IStatusExtensionPoint {

	@Override
	public void setStatus(String id, String status, RGB color) {
		// matches tests the whole string, so only exactly "3" triggers this.
		if (status.matches("3")) {
			TimingController.getInstance().stopHilfsfirst();
		}
	}

	@Override
	public void updateVehicles(Map<String, String> map) {
		// Nix tun
	}

}
