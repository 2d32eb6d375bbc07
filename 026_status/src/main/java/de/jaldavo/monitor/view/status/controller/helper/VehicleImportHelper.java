package de.jaldavo.monitor.view.status.controller.helper;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.HeaderColumnNameMappingStrategy;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.controller.helper.csv.VehicleCsvEntry;
import de.jaldavo.monitor.view.status.controller.helper.mapper.VehicleCsvMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Helper responsible to import all vehicles from a CSV file. 
 */
public class VehicleImportHelper {

	private List<VehicleCsvEntry> inputData; 
	private VehicleCsvMapper mapper;
	private boolean deleteBeforeImport;
	
	/**
	 * Creates a new Helper 
	 */
	public VehicleImportHelper() {
		inputData = new ArrayList<>();
		mapper = new VehicleCsvMapper();
	}
	
	/**
	 * Loads the data from the given file.
	 * @param path - The path of the CSV file.
	 * @throws IOException - Is thrown if the file cannot be read.
	 */
	public List<VehicleCsvEntry> loadFromPath(String path) throws IOException {
		HeaderColumnNameMappingStrategy<VehicleCsvEntry> ms = new HeaderColumnNameMappingStrategy<VehicleCsvEntry>();
		ms.setType(VehicleCsvEntry.class);
		Reader reader =
				new BufferedReader(
						new InputStreamReader(
								new FileInputStream(new File(path)),"Cp1252")); //$NON-NLS-1$

		CsvToBean<VehicleCsvEntry> cb = new CsvToBeanBuilder<VehicleCsvEntry>(reader)
				.withType(VehicleCsvEntry.class)
				.withSeparator(';')
				.withMappingStrategy(ms)
				.build();
		inputData = cb.parse();

		reader.close();
		return inputData;
	}
	
	/**
	 * Import the loaded data.	
	 * @return true if there is an error during import.
	 */
	public boolean importData() {
		StatusController con = StatusController.getInstance();
		if (deleteBeforeImport)	con.clear();
		boolean hasError = false;
		for (VehicleCsvEntry entry : inputData) {
			try {
				switch (entry.getType()) {
				case UNIT:
					con.addUnit(mapper.map(entry), entry.getGroup());
					break;
				case SEPARATOR:
					con.addHeaderUnit(entry.getName(), entry.getGroup());
					break;
				case PLACEHOLDER:
					con.addSpacerUnit(entry.getGroup());
					break;
				}
			} catch (StatusException e) {
				hasError = true;
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
			}
		}
		con.createControl();
		con.save();
		return hasError;
	}

	/**
	 * Checks if data is loaded.
	 * 
	 * @return true if data is loaded and ready. False if no data was loaded.
	 */
	public boolean isReady() {
		return !inputData.isEmpty();
	}

	public List<VehicleCsvEntry> getImportedData() {
		return inputData;
	}

	public boolean isDeleteBeforeImport() {
		return deleteBeforeImport;
	}

	public void setDeleteBeforeImport(boolean deleteBeforeImport) {
		this.deleteBeforeImport = deleteBeforeImport;
	}	
}
