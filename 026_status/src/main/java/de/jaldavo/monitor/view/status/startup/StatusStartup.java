/*
 * At workbench startup, reads a JSON object of string pairs from statusDescription.txt in the
 * plugin's state location and hands it to EStatus as the status description mapping. A successful
 * load is logged as info and a read error as an error. A missing file is passed over without a log
 * entry, and the mapping is not set.
 */
package de.jaldavo.monitor.view.status.startup;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;

/**
 * Laden der Statusdefinitionen beim Start
 */
public class StatusStartup implements IStartup {

	@Override
	public void earlyStartup() {

		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File droppedFile = stateLocation.append("statusDescription.txt").toFile(); //$NON-NLS-1$
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(droppedFile), "Cp1252")); //$NON-NLS-1$
			// Only the first line is read, so the whole JSON object must sit on one line of the
			// file.
			final String s = bufferedReader.readLine();
			// The anonymous TypeToken subclass keeps the generic Map<String, String> type, so Gson
			// builds string keys and values.
			final Type collectionType = new TypeToken<Map<String, String>>() {}.getType();
			final Map<String, String> mapping = Helper.gson.fromJson(s, collectionType);
			EStatus.setDescriptionMapping(mapping);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", Messages.StatusStartup_Loaded)); //$NON-NLS-1$
			
		} catch (final FileNotFoundException e) {
			;
		} catch (final IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.StatusStartup_ErrorLoading, e)); //$NON-NLS-1$
		} finally {
			// The reader stays null when the file could not be opened, and then there is nothing
			// to close.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (final IOException e) {
					;
				}
			}
		}

	}

}
