/*
 * Fills the cells of a JFace table listing WMS endpoints: column 0 shows the endpoint URL and
 * column 1 its layers.
 */
package de.jaldavo.monitor.view.googlemaps.prefs.wms;

import de.jaldavo.monitor.view.googlemaps.data.WmsEndpoint;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class WmsCellLabelProvider extends CellLabelProvider {

	@Override
	public void update(ViewerCell cell) {
		Object o = cell.getElement();
		if(o instanceof WmsEndpoint) {
			WmsEndpoint entry = (WmsEndpoint) o;
			// Other column indexes and non-endpoint rows leave the cell text unset.
			switch(cell.getColumnIndex()) {
				case 0: cell.setText(entry.getUrl());
					break;
				case 1: cell.setText(entry.getLayers());
					break;
			}
		}
	}

}
