/*
 * Keeps the ordered list of function groups used by the feedback view and fetches the names of
 * available functions from a web API. The groups are saved as one JSON line in the plugin state
 * location. getInstance creates the single controller and loads the saved groups once, resetting
 * every loaded entry's status. Callers then reorder groups and entries in place with moveUp and
 * moveDown, and call save to write the whole list back. loadFunctions does not touch the groups:
 * it queries the API with the configured read-only key and caches the result for getFunctions.
 */
package de.jaldavo.monitor.view.feedback;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.feedback.data.FunctionGroup;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Controller for the available functions.
 *
 */
public class FunctionController {

	/**
	 * Singleton Instance
	 */
	private static FunctionController instance;

	/**
	 * @return Instance of the controller
	 */
	public static FunctionController getInstance() {
		// The controller is created lazily on the first call, and load runs only then, so later
		// calls return the same instance without rereading the file.
		if (instance == null) {
			instance = new FunctionController();
			instance.load();
		}
		return instance;
	}

	/**
	 * Configured function groups
	 */
	private List<FunctionGroup> listOfGroups = new ArrayList<FunctionGroup>();
	/**
	 * Holds the function names from the last loadFunctions call that reached the server; it stays
	 * empty until then.
	 */
	private List<String> functions = new ArrayList<String>();

	/**
	 * @return List of function groups
	 */
	public List<FunctionGroup> getListOfGroups() {
		// Returns the live list, so changes made by callers and by the move methods act on the
		// same data that save writes.
		return listOfGroups;
	}

	/**
	 * Loads the function groups from the state file
	 */
	private void load() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("functions.json").toFile(); //$NON-NLS-1$
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(stateFile), "Cp1252"))) { //$NON-NLS-1$
			// Only the first line is read, because save writes the whole list with a single
			// println; both sides use the same Cp1252 charset.
			String json = reader.readLine();
			Type collectionType = new TypeToken<List<FunctionGroup>>() {
			}.getType();
			listOfGroups = Helper.gson.fromJson(json, collectionType);
			// Each entry loaded from disk is reset before use, so no saved status carries over
			// into this session.
			for (FunctionGroup gr : listOfGroups) {
				for (FunctionStatus st : gr.getFunctionEntries()) {
					// Reset the state
					st.reset();
				}
			}
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FunctionController_GropsLoaded,
							listOfGroups.size())));
		} catch (FileNotFoundException e) {
			// Ignore this its ok
		} catch (IOException e) {
			// A missing state file is skipped silently above and leaves the empty list; any other
			// read error is logged here and also keeps the current list.
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FunctionController_CouldNotLoadGroups,
							e));
		}
	}

	/**
	 * Saves the data
	 */
	public void save() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("functions.json").toFile(); //$NON-NLS-1$
		// Any failure, including an unknown charset or an unwritable file, is passed to
		// StatusManager with LOG | SHOW, so it is both logged and shown to the user.
		try (PrintWriter writer = new PrintWriter(stateFile, "Cp1252")) { //$NON-NLS-1$
			String json = Helper.gson.toJson(listOfGroups);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FunctionController_GroupsSaved));
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()),
					StatusManager.LOG | StatusManager.SHOW);
		}
	}

	/**
	 * Loads all possible functions via the API
	 * 
	 * @return Functions
	 */
	public List<String> loadFunctions() {
		String apiKey = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api"); //$NON-NLS-1$
		// Without an API key no request is made, and the cached function list stays unchanged.
		if (apiKey == null || apiKey.equals("")) //$NON-NLS-1$
			return new ArrayList<String>();

		try {
			// The portal base URL comes from a system property, with a built-in default, and the
			// key is passed as a query parameter.
			URL url = new URL(NLS.bind("{0}/fe2/availability?availabilityOnly=true&apiKeyReadOnly={1}", System.getProperty("de.jaldavo.monitor.feedback.portal", "https://feedback-portal.example"), apiKey)); //$NON-NLS-1$
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET"); //$NON-NLS-1$
			conn.connect();
			int responseCode = conn.getResponseCode();
			// On a reply other than 200 this list stays empty, so the cache is then replaced by an
			// empty list.
			List<String> functions = new ArrayList<String>();
			if (responseCode == 200) // Connection OK
			{
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")); //$NON-NLS-1$
				StringBuffer buf = new StringBuffer();
				while (true) {
					String line = rd.readLine();
					if (line == null) {
						break;
					}
					buf.append(line);
				}
				rd.close();
				Type collectionType = new TypeToken<List<Map<String, Object>>>() {
				}.getType();
				// The body is parsed as a JSON array of objects; objects without a functions key
				// are skipped.
				List<Map<String, Object>> d = Helper.gson.fromJson(buf.toString(), collectionType);
				for (Map<String, Object> data : d) {
					if (!data.containsKey("functions")) continue;
					
					// The value is a semicolon-separated string that is split, trimmed,
					// deduplicated and stripped of blanks, so "A; B;;A" yields [A, B] in
					// first-seen order.
					String[] func = ((String) data.get("functions")).split(";"); //$NON-NLS-1$
					for (String f : func) {
						f = f.trim();
						if (!functions.contains(f) && !f.isEmpty()) {
							functions.add(f);
						}
					}
				}
			} else {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FunctionController_CouldNotLoadStatus
								+ conn.getResponseCode()));
			}
			this.functions = functions;
			return functions;
		} catch (Exception e) {
			// Any exception, from connecting to parsing, is logged, and a fresh empty list is
			// returned without touching the cache.
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FunctionController_CouldNotLoad, e));
		}
		return new ArrayList<String>();
	}

	/**
	 * Gets all loaded functions
	 * 
	 * @return All loaded Functions
	 */
	public List<String> getFunctions() {
		return functions;
	}

	/**
	 * Moves the given object up
	 * 
	 * @param o
	 *            Object
	 */
	public void moveUp(Object o) {

		// Only FunctionStatus and FunctionGroup objects are handled; any other object is ignored.
		if (o instanceof FunctionStatus) {

			FunctionStatus unit = (FunctionStatus) o;

			for (FunctionGroup group : listOfGroups) {
				List<FunctionStatus> unitsOfGroup = group.getFunctionEntries();
				if (unitsOfGroup.contains(unit)) {
					int index = unitsOfGroup.indexOf(unit);
					// An entry at the top of its group leaves that group for the previous one
					// through addFunctionEntry; in the first group it stays where it is.
					if (index == 0) {
						// Check vorherige Gruppe
						int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == 0) return;
						unitsOfGroup.remove(index);
						listOfGroups.get(indexGroup - 1).addFunctionEntry(unit);
					} else {
						// swap with old
						FunctionStatus old = unitsOfGroup.get(index - 1);
						unitsOfGroup.set(index - 1, unit);
						unitsOfGroup.set(index, old);
					}
					// The loop stops after the first group that contains the entry, so an entry
					// moves at most once per call.
					return;
				}
			}

		} else if (o instanceof FunctionGroup) {

			FunctionGroup group = (FunctionGroup) o;

			if (!listOfGroups.contains(group)) return;

			int index = listOfGroups.indexOf(group);
			// The group swaps with its predecessor: a group at index 2 moves to 1, and the group
			// from index 1 moves to 2. The first group does not move.
			if (index > 0) {
				// swap with old
				FunctionGroup old = listOfGroups.get(index - 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index - 1, group);
			}

		}

	}

	/**
	 * Moves the given object down
	 * 
	 * @param o
	 *            Object
	 */
	public void moveDown(Object o) {

		if (o instanceof FunctionStatus) {

			FunctionStatus unit = (FunctionStatus) o;

			for (FunctionGroup group : listOfGroups) {
				List<FunctionStatus> units = group.getFunctionEntries();
				if (units.contains(unit)) {
					int index = units.indexOf(unit);
					// This mirrors moveUp: the last entry of a group goes to the next group,
					// except in the last group, where nothing changes.
					if (index == units.size() - 1) {
						// Check next group
						int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == listOfGroups.size() - 1) return;
						units.remove(index);
						listOfGroups.get(indexGroup + 1).addFunctionEntry(unit);
					} else {
						// swap with old
						FunctionStatus old = units.get(index + 1);
						units.set(index + 1, unit);
						units.set(index, old);
					}
					return;
				}
			}

		} else if (o instanceof FunctionGroup) {

			FunctionGroup group = (FunctionGroup) o;

			if (!listOfGroups.contains(group)) return;

			int index = listOfGroups.indexOf(group);
			// For the last group, index equals size - 1, so no swap happens.
			if (index < listOfGroups.size() - 1) {
				// swap with old
				FunctionGroup old = listOfGroups.get(index + 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index + 1, group);
			}

		}

	}

}
