/*
 * Stores AAO keyword rules as one JSON line in a Cp1252 text file under the plugin's state
 * location, and exports them as semicolon-separated rows. load parses that line with the shared
 * Gson instance. It then swaps each deserialized StatusUnit for the unit StatusController resolves
 * from its address, and sets the static AAOKeyword.HAS_DEFAULT flag when a keyword is marked
 * default. save overwrites the same file with the serialized list, and export writes a file whose
 * path is forced to end in .csv.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Storage for AAO Keywords.
 */
public class AaoPersistanceHelper {

	/**
	 * Resolved against the plugin state location; load and save both use it, so they read and
	 * write the same file.
	 */
	private static final String FILENAME = "AAOSettings.txt"; //$NON-NLS-1$
	private static final String ENCODING = "Cp1252"; //$NON-NLS-1$


	/**
	 * @return list of all aao keywords. Empty list if no settings file exists.
	 */
	public List<AAOKeyword> load() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILENAME).toFile();
		BufferedReader reader = null;
		// Starts empty, so a missing file, whose FileNotFoundException is ignored, returns an
		// empty list; after other failures whatever was assigned so far is returned.
		List<AAOKeyword> data = new ArrayList<>();
		try {
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(stateFile), ENCODING));
			// Only the first line is read, which matches save writing the whole list with a single
			// println; an empty file gives null, which Gson turns into a null result handled
			// below.
			final String json = reader.readLine();			
			// The anonymous subclass keeps the generic element type so Gson builds AAOKeyword
			// objects.
			final Type collectionType = new TypeToken<List<AAOKeyword>>() {}.getType();
			data = Helper.gson.fromJson(json, collectionType);
			if (data == null) {
				data = new ArrayList<>();
			}
			StatusController statusController = StatusController.getInstance();
			for(AAOKeyword key : data) {
				if (key.isDefault()){
					// Only ever set to true here, so a load without default keywords leaves any
					// earlier value as it was.
					AAOKeyword.HAS_DEFAULT = true;
				}
				// Each array slot is a list of units; export numbers these slots from 1.
				for(int i = 0; i< key.getUnits().length; i++) {
					List<StatusUnit> units = key.getUnits()[i];
					for(int j = 0; j < units.size(); j++) {
						StatusUnit old = units.get(j);
						// Swaps the deserialized copy for the controller's own instance.
						StatusUnit newUnit = statusController.getStatusUnitFromString(old.getAddress());						
						boolean found = false;
						if (newUnit == null) {
							// Fall back to the single codes of a combined address
							for(String c : old.getAddress().split(";")) { //$NON-NLS-1$
								if (statusController.hasStatusUnitWithString(c)) {
									newUnit = statusController.getStatusUnitFromString(c);
									found = true;									
									break;
								}
							}
							if (!found) {
								Activator.getDefault().getLog().log(new Status(1,"de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAO_UnitNotFound,old.toString()))); //$NON-NLS-1$
								// Skipping leaves the deserialized unit at position j.
								continue;
							}
						}
						// set keeps the list size, so the index loop stays valid.
						units.set(j, newUnit);
					}
				}
			}
			Activator.getDefault().getLog().log(new Status(1,"de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAOLoaded)); //$NON-NLS-1$
		} catch (FileNotFoundException e) {
			// Do nothing
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR,"de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_CouldNotLoadAAO, e)); //$NON-NLS-1$
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					//Do Nothing
				}
			}
		}
		return data;
	}

	/**
	 * Save the given collection to file.
	 * 
	 * @param data List of all AAOKeywords that should be saved.
	 */
	public void save(final List<AAOKeyword> data) {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILENAME).toFile();
		PrintWriter writer = null;
		try {
			// Creates the file or truncates an existing one before writing.
			writer = new PrintWriter(stateFile, ENCODING);
			final String json = Helper.gson.toJson(data);			
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(1,"de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAOSaved)); //$NON-NLS-1$
		} catch (Exception e) {
			// Save failures are shown to the user as well as logged, whereas load failures are
			// only logged.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}	
	
	/**
	 * Writes one row per unit of each keyword: the joined keywords, the unit address, its 1-based
	 * slot, seven yes/no day flags, start, end, condition and the OR flag. For example, keywords A
	 * and B with unit 12 in slot 1 give a row beginning "A,B;12;1;".
	 */
	public void export(List<AAOKeyword> data, String path) {
		try {
			// A path such as "out.txt" becomes "out.txt.csv".
			if (!path.endsWith(".csv")) { //$NON-NLS-1$
				path = path.concat(".csv"); //$NON-NLS-1$
			}
			// No charset is given, so the platform default is used rather than ENCODING.
			BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(path)));
			
			for (AAOKeyword k : data) {
				String keywords = ""; //$NON-NLS-1$
				for (int i = 0; i < k.getKeywords().size(); i++) {					
					keywords = keywords.concat(k.getKeywords().get(i));
					if (i != k.getKeywords().size() - 1) {
						keywords = keywords.concat(","); //$NON-NLS-1$
					}
				}
				// The trailing separator lets the unit address follow directly in each row.
				keywords = keywords.concat(";"); //$NON-NLS-1$
				String validity = ""; //$NON-NLS-1$
				// Reads exactly seven day flags, so getValidDays must have at least seven entries.
				for (int i = 0; i < 7; i++) {
					validity = validity.concat(k.getValidDays()[i] ? de.jaldavo.monitor.view.status.controller.Messages.StatusController_yes : de.jaldavo.monitor.view.status.controller.Messages.StatusController_no); 
					validity = validity.concat(";"); //$NON-NLS-1$
				}
				validity = validity.concat(k.getValidTimeStart());
				validity = validity.concat(";"); //$NON-NLS-1$
				validity = validity.concat(k.getValidTimeEnd());
				validity = validity.concat(";"); //$NON-NLS-1$
				validity = validity.concat(k.getAdditionalCondition());
				validity = validity.concat(";"); //$NON-NLS-1$
				validity = validity.concat(Boolean.toString(k.isORinsteadOfAND()));
	
				for (int i = 1; i <= k.getUnits().length; i++) {
					List<StatusUnit> units = k.getUnits()[i-1];
					for (StatusUnit unit: units) {
						// Each row starts from a fresh copy of the shared keyword prefix.
						StringBuffer toWrite = new StringBuffer(keywords);
						toWrite.append(unit.getAddress()); 
						toWrite.append(";"); //$NON-NLS-1$
						toWrite.append(i);
						toWrite.append(";"); //$NON-NLS-1$
						toWrite.append(validity);
						writer.write(toWrite.toString());
						writer.newLine();
					}
				}
			}
			writer.close();
		} catch (IOException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		}
	}
}
