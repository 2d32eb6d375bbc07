/*
 * Contract for receiving vehicle statuses, either as a whole map or one vehicle with a colour.
 */
package de.jaldavo.monitor.view.status.views;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public interface IStatusExtensionPoint {
	
	public void updateVehicles(Map<String, String> statusMap);
	public void setStatus(String vehicle, String status, RGB rgb);

}
