/*
 * Writes every vehicle as one row of a semicolon-separated CSV file. export reads the groups from
 * the StatusController singleton and turns each unit, together with its group, into a
 * VehicleCsvEntry through VehicleCsvMapper. It then hands the list to OpenCSV. I/O and conversion
 * failures are logged and shown to the user.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.helper.csv.VehicleCsvEntry;
import de.jaldavo.monitor.view.status.controller.helper.mapper.VehicleCsvMapper;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Helper responsible to export all vehicles as CSV file. 
 */
public class VehicleExportHelper {

	private VehicleCsvMapper mapper;
	
	/**
	 * Creates a new Helper 
	 */
	public VehicleExportHelper() {
		mapper = new VehicleCsvMapper();
	}
	
	/**
	 * Export all vehicles to the given path.
	 * 
	 * @param path The path of the destination.
	 */
	public void export(String path) {
		// The check is case-sensitive: "vehicles" becomes "vehicles.csv", and "vehicles.CSV"
		// becomes "vehicles.CSV.csv".
		if (!path.endsWith(".csv")) { //$NON-NLS-1$
			path = path.concat(".csv"); //$NON-NLS-1$
		}
		try {
			List<StatusGroup> groups = StatusController.getInstance().getListOfGroups();
			// Text is encoded in the Windows-1252 code page rather than the platform default.
			Writer writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(new File(path)),"Cp1252")); //$NON-NLS-1$

			// Uses a semicolon separator and adds quotes only where a value needs them.
			StatefulBeanToCsv<VehicleCsvEntry> sbc = 
					new StatefulBeanToCsvBuilder<VehicleCsvEntry>(writer)
					.withSeparator(';')
					.withApplyQuotesToAll(false)
					.build();

			List<VehicleCsvEntry> entries = new ArrayList<>();
			// A unit listed in several groups yields one row per group.
			for (StatusGroup group : groups) {
				for (StatusUnit unit : group.getUnits()) {
					entries.add(mapper.map(unit, group));
				}
			}
			sbc.write(entries);
			writer.close();
		} catch (IOException e) {
			// LOG | SHOW both records the error in the log and shows it to the user.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		} catch (CsvDataTypeMismatchException | CsvRequiredFieldEmptyException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", NLS.bind(Messages.VehicleExportHelper_ErrorParsingCSV, e.getMessage())), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		}
	}
}
