/*
 * Stores the overview's list of past alarms as one JSON array in a UTF-8 file in the plugin's
 * state location. load reads that file. If the older line-per-alarm file is still present, load
 * first migrates it through convertOldFileToNewFile, which writes the new file with save and then
 * deletes the old one. Errors are logged, not thrown, and callers get an empty list when nothing
 * can be read.
 */
package de.jaldavo.monitor.view.overview.helper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmDataSimple;
import de.jaldavo.monitor.view.overview.Activator;
import de.jaldavo.monitor.view.overview.Messages;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.LinkedList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class PersistanceHelper {

	private static final String OLD_FILE_NAME = "alarms.txt"; //$NON-NLS-1$
	private static final String FILE_NAME = "alarms.json"; //$NON-NLS-1$
	
	/**
	 * Gson needs the full generic type, captured by this anonymous TypeToken subclass, so that the
	 * array elements are built as AlarmDataSimple rather than as generic maps.
	 */
	private static final Type collectionType = new TypeToken<LinkedList<AlarmDataSimple>>(){}.getType();
	
	/**
	 * Loads old alarms from a file
	 * @return A LinkedList of some old alarms
	 */
	public LinkedList<AlarmDataSimple> load() {
		File stateFile = Activator.getDefault().getStateLocation().append(FILE_NAME).toFile();
		File oldStateFile = Activator.getDefault().getStateLocation().append(OLD_FILE_NAME).toFile();
		// The old file takes precedence: its converted contents are returned, and the JSON file is
		// not read even if it also exists.
		if(oldStateFile.exists()) {
			return convertOldFileToNewFile();
		}
	
		BufferedReader buf = null;
		LinkedList<AlarmDataSimple> data = new LinkedList<>();
		try {
			buf = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), Charset.forName("UTF-8").name())); //$NON-NLS-1$			
			
			// Gson yields null when the reader holds no JSON, for example an empty file, so the
			// next line substitutes an empty list.
			data = Helper.gson.fromJson(buf, collectionType);
			if(data == null) data = new LinkedList<>();
			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.overview", Messages.OverviewController_OldLoaded)); //$NON-NLS-1$	
		} catch (FileNotFoundException e) {
			//do nothing
		} catch(IOException | JsonSyntaxException e) {
	    	// A missing file only means nothing was saved yet and is ignored above; read or syntax
	    	// errors are logged, and the empty list created before parsing is returned.
	    	Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", Messages.OverviewController_CouldNotLoad, e)); //$NON-NLS-1$
		} finally {
			if(buf!=null) {
				try {
					buf.close();
				} catch (IOException e1) {
					//do nothing
				}
			}
		}
		return data;
	}
	
	/**
	 * Converts the old format (one AlarmData per line) into the new one (all in one line and Json)
	 */
	private LinkedList<AlarmDataSimple> convertOldFileToNewFile() {
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.overview", Messages.PersistanceHelper_ConvertFormat)); //$NON-NLS-1$
		File stateFile = Activator.getDefault().getStateLocation().append(OLD_FILE_NAME).toFile();
		BufferedReader buf = null;
		LinkedList<AlarmDataSimple> data = new LinkedList<>();
		try {
			// Each line of the old file holds one alarm as its own JSON object; a line that fails
			// to parse is logged as a warning and skipped, so one bad entry does not lose the
			// rest.
			buf = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$ //we use cp1252 for old files
			String json;
			while((json = buf.readLine()) != null) {
				try {
					AlarmDataSimple curr = Helper.gson.fromJson(json, AlarmDataSimple.class);
					data.add(curr);
				} catch (JsonSyntaxException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.overview", Messages.PersistanceHelper_CouldNotLoadAlarm)); //$NON-NLS-1$
				}
			}
			buf.close();
			// The converted list is written to the new JSON file before the old file is deleted,
			// so a later load reads the JSON file instead of converting again.
			save(data);
			stateFile.delete();
		} catch (FileNotFoundException e) {
			//do nothing
		} catch(IOException e) {
	    	Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", Messages.OverviewController_CouldNotLoad, e)); //$NON-NLS-1$
		} 
		return data;
	}

	/**
	 * Saves old alarms as JSON in a simple text file.
	 */
	public void save(LinkedList<AlarmDataSimple> data) {
		long start = System.currentTimeMillis();
		File stateFile = Activator.getDefault().getStateLocation().append(FILE_NAME).toFile();
		PrintWriter out;
		try {
			// PrintWriter creates or truncates the file, so each save replaces the whole stored
			// list.
			out = new PrintWriter(stateFile, Charset.forName("UTF-8").name()); //$NON-NLS-1$
			out.println(Helper.gson.toJson(data));
			out.flush();
			out.close();
			// start is reused to hold the elapsed milliseconds, which are bound into the logged
			// message.
			start = System.currentTimeMillis() - start;
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.overview", NLS.bind(Messages.OverviewController_OldSaved, (start)))); //$NON-NLS-1$
		} catch (Exception e) {
			// Any exception is both logged and shown to the user, and is not passed on to the
			// caller.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		}
	}

}
