package de.jaldavo.monitor.view.status.imports;

import de.jaldavo.monitor.view.status.controller.helper.csv.VehicleCsvEntry;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a vehicle read from the CSV file in the columns code, name and group of the import table.
 */
public class VehicleCsvEntryViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		VehicleCsvEntry entry = (VehicleCsvEntry) element;
		switch (columnIndex) {
		case 0:
			return entry.getAddress();
		case 1:
			return entry.getName();
		case 2:
			return entry.getGroup();
		default:
			return null;
		}
	}
}
