/*
 * Chooses a logo for an incoming alarm and pushes it to the registered views. Keyword units are
 * held twice: in the ordered list logoKeywords and in mapOfUnits, which is keyed by keyword. The
 * add, edit, remove and clear methods update both. loadData fills them from a JSON state file, or
 * on first run from a bundled CSV, and save writes the list back. handleAlarm reads the alarm
 * parameters named in the preferences and tries keywords longest first. It resolves the winning
 * file to a bundled image or a themed file on disk, then hands it to the views on the SWT display
 * thread.
 */
package de.jaldavo.monitor.view.logo.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.logo.Activator;
import de.jaldavo.monitor.view.logo.LogoException;
import de.jaldavo.monitor.view.logo.PreferencePage;
import de.jaldavo.monitor.view.logo.views.LogoView;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class LogoController {
	/**
	 * Created lazily by getInstance, which also runs loadData on it once.
	 */
	private static LogoController INSTANCE;

	/**
	 * Static, so it is shared by every instance. These are the views that receive logos from
	 * setDefaultLogo and handleAlarm.
	 */
	private static List<LogoView> registeredViews = new ArrayList<LogoView>();

	private final Gson gson = new Gson();

	/**
	 * Lookup by keyword. The list below holds the user-visible order, and that order is what save
	 * writes.
	 */
	private final Map<String, KeywordUnit> mapOfUnits = new HashMap<String, KeywordUnit>();
	/**
	 * Not final because loadData replaces it with the list that Gson parses.
	 */
	private List<KeywordUnit> logoKeywords = new ArrayList<KeywordUnit>();

	/**
	 * Registering a new view pushes the default logo to all registered views at once. A view that
	 * is already registered is ignored.
	 */
	public void registerView(LogoView view) {
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);
			setDefaultLogo();
		}
	}

	public void unregisterView(LogoView view) {
		if (registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}

	public static LogoController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LogoController();
			INSTANCE.loadData();
		}

		return INSTANCE;
	}
	
	/**
	 * A duplicate keyword raises LogoException. A null keyword passes the map check but
	 * KeywordUnit rejects it. New units go to the end of the list.
	 */
	public void addKeyword(String keyword, String path) throws LogoException{
		if(mapOfUnits.containsKey(keyword)){
			throw new LogoException(Messages.LogoController_KeywordExists);
		}else{
			KeywordUnit keywordUnit = new KeywordUnit(keyword, path);
			mapOfUnits.put(keyword, keywordUnit);
			logoKeywords.add(keywordUnit);
		}
	}
	
	/**
	 * Finds the position by scanning the list, then moves the unit one place up by removing it and
	 * reinserting it. For example [a,b,c] with "c": index is 2, removal gives [a,b], inserting at
	 * 1 gives [a,c,b]. The first item, at index 0, stays put.
	 */
	public void moveItemUp(String keyword){
		KeywordUnit k = mapOfUnits.get(keyword);
		int index = 0;
		for(KeywordUnit u : logoKeywords){
			if(u.getKeyword().equals(keyword)){
				break;
			}
			index++;
		}
		
		if(index > 0){
			logoKeywords.remove(k);
			logoKeywords.add(index-1, k);
		}
	}
	
	/**
	 * Mirror of moveItemUp. For example [a,b,c] with "a": index is 0, removal gives [b,c],
	 * inserting at 1 gives [b,a,c]. The last item, at index size-1, stays put.
	 */
	public void moveItemDown(String keyword){
		KeywordUnit k = mapOfUnits.get(keyword);
		int index = 0;
		for(KeywordUnit u : logoKeywords){
			if(u.getKeyword().equals(keyword)){
				break;
			}
			index++;
		}
		
		if(index < logoKeywords.size()-1){
			logoKeywords.remove(k);
			logoKeywords.add(index+1, k);
		}
	}

	/**
	 * Renaming to the same keyword is allowed. The unit object is changed in place, so its list
	 * position is kept and only the map key changes.
	 */
	public void editKeyword(String keywordOld, String keywordNew, String path) throws LogoException {

		if (!keywordOld.equals(keywordNew) && mapOfUnits.containsKey(keywordNew))
			throw new LogoException(Messages.LogoController_KeywordExists);

		KeywordUnit unit = mapOfUnits.get(keywordOld);
		// The old key must be removed before the put, or the map would keep a second entry under
		// the old name.
		mapOfUnits.remove(keywordOld);
		unit.setKeyword(keywordNew);
		unit.setPath(path);
		mapOfUnits.put(keywordNew, unit);

	}

	/**
	 * KeywordUnit does not override equals, so the list removal matches this exact map object.
	 */
	public void removeKeyword(String keyword) throws LogoException {
		if (!mapOfUnits.containsKey(keyword))
			throw new LogoException("Stichwort wurde nicht gefunden!"); //$NON-NLS-1$
		logoKeywords.remove(mapOfUnits.get(keyword));
		mapOfUnits.remove(keyword);
	}

	/**
	 * Only clears memory; nothing is saved until save is called.
	 */
	public void reset() {
		mapOfUnits.clear();
		logoKeywords.clear();
	}

	/**
	 * A null AlarmData falls through to the default logo, as long as the preference is on and at
	 * least one view is registered. Non-ALARM types and silent alarms change nothing.
	 */
	public void handleAlarm(AlarmData ad) {
		if (ad != null && ad.getAlarmType() != EAlarmType.ALARM)
			return;
		if (ad != null && ad.isSilent())
			return;
		

		
		if (!Activator.getDefault().getPreferenceStore()
				.getBoolean("de.jaldavo.monitor.view.logo.changeOnAlarm")) //$NON-NLS-1$
			return;
		
		if (registeredViews.size() == 0) {
			return;
		}

		if (ad != null) {


			boolean exactMatch = Activator.getDefault()
					.getPreferenceStore()
					.getBoolean("de.jaldavo.monitor.view.logo.exactMatch"); //$NON-NLS-1$
			// The source is either one parameter name or several names joined by '+'. For example
			// "a+b" gives texts [getParameter("a"), getParameter("b")].
			String source = Activator.getDefault().getPreferenceStore()
					.getString("de.jaldavo.monitor.view.logo.source"); //$NON-NLS-1$

			List<String> texts = new ArrayList<String>();
			
			
			if (source.contains("+")) { //$NON-NLS-1$
				String[] keys = source.split("\\+"); //$NON-NLS-1
				for (String key : keys) {
					texts.add(ad.getParameter(key));
				}
			}
			else{
				texts.add(ad.getParameter(source));
			}

			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.logo", //$NON-NLS-1$
							NLS.bind(Messages.LogoController_Sources, Arrays.toString(texts.toArray())))); //$NON-NLS-1$

			// The list is copied so that sorting does not disturb the user's order. Longest
			// keywords come first, so a specific keyword wins over a shorter one it contains.
			// Collections.sort is stable, so keywords of equal length keep their list order.
			List<KeywordUnit> sortedList = new ArrayList<KeywordUnit>();

			sortedList.addAll(logoKeywords);
			Collections.sort(sortedList);

			for (KeywordUnit ku : sortedList) {

				boolean isMatch = false;
				for (String text : texts) {

					// Exact mode compares case-sensitively for equality. Otherwise the match is a
					// case-insensitive substring test: text "Fire B3 house" matches keyword "b3".
					if (exactMatch) {
						isMatch = text.equals(ku.getKeyword());
					} else {
						isMatch = text.toLowerCase().indexOf(
								ku.getKeyword().toLowerCase()) != -1;
					}
					
					// One matching text is enough for this unit.
					if(isMatch)
						break;
				}

				
				
				if (isMatch) {
					Activator.getDefault()
							.getLog()
							.log(new Status(
									IStatus.INFO,
									"de.jaldavo.monitor.view.logo", //$NON-NLS-1$
									NLS.bind(Messages.LogoController_LogoFound,
											ku.getKeyword(),
											source))); //$NON-NLS-1$

					// A file name equal to one of the built-in logo names is loaded from the
					// bundle. Any other name is treated as a filesystem path and is given a themed
					// variant.
					final String tmp = ku.getFileName();
					
					ImageDescriptor tmpDesc = null;
					
					final File file = new File(tmp);

					for(String t : getInitialLogos()) {
						if(tmp.equals(t)) {
							tmpDesc = createImageDescriptor(tmp);
							break;
						}
					}
					
					// Copied into a final variable so the anonymous Runnable can capture it.
					final ImageDescriptor imageDesc = tmpDesc;

					// Widgets are touched only on the SWT display thread. The loop over views runs
					// later, when the display gets to it.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							
							for(LogoView view : registeredViews) {
								if(imageDesc != null) {
									view.setLogo(imageDesc);
								}else {
									view.setLogo(getPathForTheme(file));
								}
							}
						}
					});
					// Only the first matching unit is applied.
					return;
				}
			}

			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.WARNING,
							"de.jaldavo.monitor.view.logo", //$NON-NLS-1$
							Messages.LogoController_NoLogo)); //$NON-NLS-1$

			setDefaultLogo();

		} else {
			setDefaultLogo();

		}
	}

	/**
	 * Uses the unit stored under PreferencePage.STANDARDIMAGE. If there is none, getLogoByKeyword
	 * throws, the error is logged and the views keep their current logo.
	 */
	public void setDefaultLogo() {
		try {
			final String tmp = getLogoByKeyword(PreferencePage.STANDARDIMAGE);
			
			ImageDescriptor tmpDesc = null;
			
			final File file = new File(tmp);
			
			for(String t : getInitialLogos())
				if(tmp.equals(t)) {
					tmpDesc = createImageDescriptor(tmp);
					break;
				}
			
			final ImageDescriptor imageDesc = tmpDesc;
			
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					
					for(LogoView view : registeredViews)
						if(imageDesc != null)
							view.setLogo(imageDesc);
						else
							view.setLogo(getPathForTheme(file));
				}
			});
			return;
		} catch (LogoException e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR,
							"de.jaldavo.monitor.view.logo", e //$NON-NLS-1$
									.getLocalizedMessage()));

		}
	}
	
	/**
	 * Strips any existing theme suffix and then builds both variants. For example "x_hell.png"
	 * becomes "x.png", the dark name is "x_dunkel.png" and the bright name is "x_hell.png". DARK
	 * and GREY use the dark file if it exists, BRIGHT uses the bright file if it exists, and
	 * otherwise the given file is returned.
	 */
	public File getPathForTheme(File file) {

		String tmp = file.getName();
		tmp = tmp.replaceFirst("_dunkel\\.", "."); //$NON-NLS-1
		tmp = tmp.replaceFirst("_hell\\.", "."); //$NON-NLS-1$
		
		StringBuffer name = new StringBuffer(tmp);
		String darkName = name.insert(name.lastIndexOf("."), "_dunkel").toString(); //$NON-NLS-1$
		String brightName = darkName.replaceFirst("_dunkel\\.", "_hell.");

		switch (ThemeManager.THEME) {
			case DARK:
			case GREY:
				// The dark name replaces the first occurrence of the original file name within the
				// absolute path.
				File darkFile = new File(file.getAbsolutePath().replaceFirst(file.getName(), darkName));
				if (darkFile.exists()) {
					return darkFile;
				}
				break;
			case BRIGHT:
				File brightFile = new File(file.getAbsolutePath().replaceFirst(file.getName(), brightName));
				if (brightFile.exists()) {
					return brightFile;
				}
				break;
		}

		return file;
	}
	
	/**
	 * BRIGHT reads from /logos/. The other themes read from /logos/nacht/, except "Logo.png",
	 * which always comes from /logos/.
	 */
	public ImageDescriptor createImageDescriptor(String input) {
		if(ThemeManager.THEME == ETheme.BRIGHT)
			input = "/logos/" + input; //$NON-NLS-1$
		else if(!input.equals("Logo.png")) //$NON-NLS-1
			input = "/logos/nacht/" + input; //$NON-NLS-1$
		else
			input = "/logos/" + input; //$NON-NLS-1$
			
		return Activator.getImageDescriptor(input);
	}

	/**
	 * Returns the file name for the keyword, or throws LogoException when no unit exists for it.
	 */
	public String getLogoByKeyword(String keyword) throws LogoException {
		if (mapOfUnits.get(keyword) != null)
			return mapOfUnits.get(keyword).getFileName();
		else
			throw new LogoException(Messages.LogoController_NoLogoFound);
	}

	public void clearKeywords() {
		logoKeywords.clear();
		mapOfUnits.clear();
	}

	/**
	 * Returns the live list, so callers' changes alter this controller's state directly.
	 */
	public List<KeywordUnit> getKeywordUnits() {
		return logoKeywords;
	}
	
	public KeywordUnit getKeywordUnit(String selectedElement){
		return mapOfUnits.get(selectedElement);
	}

	/**
	 * The state file logos.txt lives in the plugin's state location. When it is missing, the
	 * bundle's /logos folder is resolved to a file URL, logo-init.csv is read as UTF-8 and
	 * imported. Because importCSV calls save, the state file exists after the first run.
	 */
	public void loadData() {

		IPath stateLocation = Activator.getDefault().getStateLocation();

		File stateFile = stateLocation.append("logos.txt").toFile(); //$NON-NLS-1$

		if (!stateFile.exists()) {

			Bundle bundle = Platform
					.getBundle("de.jaldavo.monitor.view.logo");  //$NON-NLS-1$
			URL fullPathString = FileLocator.find(bundle, new Path("/logos"),  //$NON-NLS-1$
					Collections.emptyMap());
			try {

				String path = FileLocator.toFileURL(fullPathString).getPath();

				String csvPath = path + "/logo-init.csv"; //$NON-NLS-1$
				List<String[]> data = null;

				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(new File(csvPath)), "UTF-8")); //$NON-NLS-1$
					data = new ArrayList<String[]>();
					String s = null;
					while ((s = reader.readLine()) != null) {
						String[] arr = s.split(";"); //$NON-NLS-1$

						// Only lines with exactly two fields are kept. "kw;file;x" has three, and
						// "kw;" splits to one field because split drops trailing empty strings.
						if (arr.length == 2) {
							data.add(arr);
						}
					}
				} catch (IOException e) {
					Activator
							.getDefault()
							.getLog()
							.log(new Status(
									IStatus.ERROR,
									"de.jaldavo.monitor.view.logo", Messages.LogoController_ErrorLoadingLogo, //$NON-NLS-1$
									e)); 
				}

				finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
						}
					}
				}

				importCSV(data);

			} catch (IOException e) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(
								IStatus.ERROR,
								"de.jaldavo.monitor.view.logo",  //$NON-NLS-1$
								Messages.LogoController_ErrorLoadingLogo, e)); 
			}
			return;
		}


		// Reads only the first line, as Cp1252, the same encoding save writes. An empty line
		// leaves the data unchanged.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
			String json = reader.readLine();
			if (json == null || json.isEmpty())
				return;
			Type collectionType = new TypeToken<ArrayList<KeywordUnit>>() {
			}.getType();
			logoKeywords = gson.fromJson(json, collectionType);

			// The map is rebuilt from the parsed list. If the JSON holds duplicate keywords, the
			// later unit wins in the map while both stay in the list.
			for(KeywordUnit k : logoKeywords){
				mapOfUnits.put(k.getKeyword(), k);
			}
		} catch (Exception e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(
							IStatus.ERROR,
							"de.jaldavo.monitor.view.logo", Messages.LogoController_ErrorLoadingLogo, e)); //$NON-NLS-1$
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Writes the whole list as one JSON line holding each unit's keyword and path. Any failure is
	 * logged at INFO level.
	 */
	public void save() {
		IPath stateLocation = Activator.getDefault().getStateLocation();

		File stateFile = stateLocation.append("logos.txt").toFile(); //$NON-NLS-1$

		try {

			PrintWriter writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			String json = gson.toJson(logoKeywords);
			writer.println(json);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.INFO,
							"de.jaldavo.monitor.view.logo", Messages.LogoController_ErrorSavingLogo, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Duplicate and null keywords are skipped by catching the exception, so the remaining rows
	 * still import. The result is saved afterwards, and the method returns true on every path that
	 * completes.
	 */
	public boolean importCSV(List<String[]> data) {

		for (String[] arr : data) {
			if (arr.length != 2)
				continue;
			String keyword = arr[0];
			String path = arr[1];
			try {
				addKeyword(keyword, path);
			} catch (Exception e) {
			}
		}

		save();

		return true;
	}

	/**
	 * Builds a new array on each call. Callers use it only to test whether a file name belongs to
	 * the bundled logos.
	 */
	public String[] getInitialLogos() {
		List<String> logos = new ArrayList<String>();
		logos.add(Messages.LogoController_logo_atom);
		logos.add(Messages.LogoController_logo_unfall);
		logos.add(Messages.LogoController_logo_unfall_person);
		logos.add(Messages.LogoController_logo_tankstelle);
		logos.add(Messages.LogoController_logo_wald);
		logos.add(Messages.LogoController_logo_flugzeug);
		logos.add(Messages.LogoController_logo_lkw);
		logos.add(Messages.LogoController_logo_rauch);
		logos.add(Messages.LogoController_logo_zug);
		logos.add(Messages.LogoController_logo_schiff);
		logos.add(Messages.LogoController_logo_b);
		logos.add(Messages.LogoController_logo_b1);
		logos.add(Messages.LogoController_logo_b2);
		logos.add(Messages.LogoController_logo_b2person);
		logos.add(Messages.LogoController_logo_b3);
		logos.add(Messages.LogoController_logo_b3person);
		logos.add(Messages.LogoController_logo_b4);
		logos.add(Messages.LogoController_logo_b5);
		logos.add(Messages.LogoController_logo_b6);
		logos.add(Messages.LogoController_logo_b6person);
		logos.add(Messages.LogoController_logo_dachstuhl);
		logos.add(Messages.LogoController_logo_bereitstellung);
		logos.add(Messages.LogoController_logo_fr);
		logos.add(Messages.LogoController_logo_gefahrgut);
		logos.add(Messages.LogoController_logo_hochwasser);
		logos.add(Messages.LogoController_logo_thlf);
		logos.add(Messages.LogoController_logo_thll);
		logos.add(Messages.LogoController_logo_thlpkw);
		logos.add(Messages.LogoController_logo_tuer);
		logos.add(Messages.LogoController_logo_tier);
		logos.add(Messages.LogoController_logo_wasser);
		logos.add(Messages.LogoController_logo_oel);
		logos.add(Messages.LogoController_logo_person);
		logos.add(Messages.LogoController_logo_thlz);
		logos.add(Messages.LogoController_logo_thls);
		logos.add(Messages.LogoController_logo_thl);
		logos.add(Messages.LogoController_logo_unwetter);
		logos.add(Messages.LogoController_logo_bma);
		logos.add(Messages.LogoController_logo_bma2);
		logos.add(Messages.LogoController_logo_bmz);
		logos.add(Messages.LogoController_logo_manv1);
		logos.add(Messages.LogoController_logo_manv2);
		logos.add(Messages.LogoController_logo_manv3);
		logos.add(Messages.LogoController_logo_personensuche);
		logos.add(Messages.LogoController_logo_probealarm);
		logos.add(Messages.LogoController_logo_tragehilfe);
		logos.add(Messages.LogoController_logo_landeplatz);
		logos.add(Messages.LogoController_logo_default);

		return logos.toArray(new String[logos.size()]);
	}

	/**
	 * True once at least one view is registered.
	 */
	public boolean isReady() {
		if (registeredViews.size() == 0)
			return false;
		return true;
	}

}
