/*
 * Persists the AAO keyword list as a single JSON line in a Cp1252 file in the plugin state
 * location. load deserializes that line with Gson and then swaps every deserialized unit for the
 * live StatusUnit instance known to StatusController, looked up by address. When the whole address
 * is unknown, each ';'-separated part is tried instead. load also sets the shared
 * AAOKeyword.HAS_DEFAULT flag when a default keyword is present. save overwrites the same file
 * with the current list, so the file holds only the most recent save.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class AaoPersistanceHelper {
	
	private static final String FILENAME = "AAOSettings.txt";
	private static final String ENCODING = "Cp1252";
	
	public List<AAOKeyword> load() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILENAME).toFile();
		
		BufferedReader reader = null;
		// Starts as an empty list, so a missing settings file (the FileNotFoundException branch,
		// which logs nothing) yields no keywords rather than an error.
		List<AAOKeyword> data = new ArrayList<>();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile),ENCODING));
			// Only the first line is read; save writes the whole list with a single println, so
			// the JSON fits on one line.
			String json = reader.readLine();
			
			Type collectionType = new TypeToken<List<AAOKeyword>>(){}.getType();
			data = Helper.gson.fromJson(json, collectionType);
			
			// replace the deserialized units with the current instances of the status controller
			StatusController statusController = StatusController.getInstance();
			for(AAOKeyword key  : data) {
				if(key.isDefault()) {
					// The flag is only ever set to true here, never reset, so it keeps any earlier
					// true value.
					AAOKeyword.HAS_DEFAULT = true;
				}
				for(int i = 0; i < key.getUnits().length; i++) {
					List<StatusUnit> units = key.getUnits()[i];
					for(int j = 0; j < units.size(); j++) {
						StatusUnit old = units.get(j);
						StatusUnit newUnit = statusController.getStatusUnitFromString(old.getAddress());
						if(newUnit == null) {
							// Example: for a stored address "112;113" with no unit registered
							// under the full string, "112" is tried and then "113", and the first
							// one the controller knows is used.
							String[] arrCodes = old.getAddress().split(";");
							boolean found = false;
							for(String c : arrCodes) {
								if(statusController.hasStatusUnitWithString(c)) {
									newUnit = statusController.getStatusUnitFromString(c);
									found = true;
									break;
								}
							}
							
							if(!found) {
								Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAO_UnitNotFound, old.toString())));
								// The deserialized unit stays at position j, so it remains in the
								// keyword.
								continue;
							}
						}
						// Replacing in place keeps each priority list's order and makes the
						// keyword share unit objects with the status controller.
						units.set(j, newUnit);
					}
				}
			}
			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAOLoaded));
		} catch(FileNotFoundException e) {
		} catch(Exception e) {
			// On any other failure the list returned is whatever had been deserialized and
			// relinked up to that point.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_CouldNotLoadAAO, e));
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
		
		return data;
	}

	public void save(List<AAOKeyword> data) {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILENAME).toFile();
		
		PrintWriter writer = null;
		try {
			// Creates or truncates the state file in Cp1252, matching the encoding load reads
			// with.
			writer = new PrintWriter(stateFile,ENCODING);
			String json = Helper.gson.toJson(data);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_AAOSaved));
		} catch(Exception e) {
			// Save failures are both logged and shown to the user, whereas load failures are only
			// logged.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if(writer != null) 
				writer.close();
		}
	}
}
