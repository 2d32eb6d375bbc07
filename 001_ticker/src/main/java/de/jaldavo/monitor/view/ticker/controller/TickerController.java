package de.jaldavo.monitor.view.ticker.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.ticker.Activator;
import de.jaldavo.monitor.view.ticker.views.TickerView;
import de.jaldavo.monitor.view.utils.EAlarmType;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The TickerController is the Controlling Class of the Ticker Plugin. 
 *
 */
public class TickerController {
	public static final String KEY_DEFAULT_TEXT = "DEFAULT_TEXT";

	/**
	 * Created lazily by getInstance, which runs loadData once on first access.
	 */
	private static TickerController controller;
	private boolean changeColor = true;
	/** Shows whether or not the keys should be shown */
	private boolean showKey = true;
	/**
	 * Maps keywords to their information texts
	 */
	private Map<String, String> data;
	private String currentInformation = "";
	private String keywordAdd1;
	private ETickerOrientation orientation = ETickerOrientation.HORIZONTAL;
	private ESource source = ESource.FIELD;

	private boolean isAlarmDisplayed = false;

	private boolean isTempraryWriteProtected = false;

	/**
	 * registerView keeps this list free of duplicates, so each view is updated once per change.
	 */
	private final List<TickerView> registeredViews = new ArrayList<TickerView>();

	public void registerView(TickerView view) {
		if (!registeredViews.contains(view))
			registeredViews.add(view);
	}

	public void unregisterView(TickerView view) {
		if (registeredViews.contains(view))
			registeredViews.remove(view);
	}

	/**
	 * DIRECT shows the additional field itself, FIELD shows the texts of keywords found in that
	 * field, and BOTH shows both.
	 */
	enum ESource {
		DIRECT, BOTH, FIELD;
	}

	/**
	 * Returns an instance of TickerController. If it is not existing, it will be created
	 * @return instance of TickerController
	 */
	public static TickerController getInstance() {
		if (controller == null) {
			controller = new TickerController();
			controller.loadData();
		}
		return controller;
	}
	

	/**
	 * Method to create a new Keyword
	 *
	 * @param keyword
	 *            represents the keyword of the new data
	 * @param information
	 *            represents the value of the new dataset
	 * @throws TickerException 
	 * 					Exeption-class for this plugin
	 */
	public void addInformation(String keyword, String information) throws TickerException {
		if (data.containsKey(keyword)) {
			throw new TickerException(NLS.bind(Messages.TickerController_KeywordExists,keyword));
		} else {
			data.put(keyword, information);
		}
	}

	/**
	 * Method to set the information of a Keyword
	 * @param keyword
	 * 			represents the Keyword
	 * @param information
	 * 			represents the new information
	 */
	public void setInformation(String keyword, String information) {
		data.put(keyword, information);
	}

	/**
	 * Method to remove a keyword
	 * @param keyword
	 * 			represents the keyword which should be deleted
	 * @throws TickerException 
	 * 					Exeption-class for this plugin
	 */
	public void removeInformation(String keyword) throws TickerException {
		if (!data.containsKey(keyword)) {
			throw new TickerException(NLS.bind(Messages.TickerController_KeywordCouldNotBeDeleted, keyword));
		} else {
			data.remove(keyword);
		}
	}

	/**
	 * Returns all availble keywords
	 * @return cleaned List of all availble keywords
	 */
	public List<String> getKeywords() {
		// The default text is stored in the same map as the keywords, so it is filtered out here.
		Set<String> tmp = data.keySet();
		List<String> cleaned = new ArrayList<String>();
		for (String s : tmp) {
			if (s.equals(KEY_DEFAULT_TEXT)) {
				continue; // the stored default text is not a keyword
			}
			cleaned.add(s);
		}
		return cleaned;
	}

	/**
	 * Returns the currently set information text
	 * @return currentInformation
	 * 			represents the currently set information text
	 */
	public String getStandardText() {
		return currentInformation;
	}

	/**
	 * Sets the standard text (currentInformation)
	 * 
	 * @param currentInformation
	 *            represents the new information text
	 * @param publishToViews
	 *            represents whether or not the text should be set on the views
	 */
	public void setStandardText(String currentInformation, boolean publishToViews) {
		this.currentInformation = currentInformation;
		if (!publishToViews)
			return;
		// Views are updated on the UI thread later. The runnable reads the text when it runs, so a
		// newer text set before then is the one shown.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (TickerView view : registeredViews)
					view.setText(getStandardText(), EAlarmType.INFO, false);
			}
		}); 			
	}

	/**
	 * Returns the value of a preset keyword
	 * @param keyword
	 * 			keyword to be valued
	 * @return data
	 * 		the value of the keyword
	 */
	public String getInformation(String keyword) {
		// An unknown keyword yields an empty string, never null.
		if (!data.containsKey(keyword))
			return "";
		return data.get(keyword);
	}

	/**
	 * loads the Settings
	 */
	@SuppressWarnings("unchecked")
	private void loadData() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("informationSettings.txt").toFile();
		BufferedReader reader = null;
		try {
			// The file holds one line of JSON in Cp1252, matching saveData. Changing one charset
			// without the other garbles non-ASCII text.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252"));
			String json = reader.readLine();
			Type collectionType = new TypeToken<Map<String, String>>() {}.getType();

			// An empty file gives a null line and a null map, which the finally block replaces.
			data = Helper.gson.fromJson(json, collectionType);
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", Messages.TickerController_Loaded));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.ticker",
					Messages.TickerController_LoadErrorIO, e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			// Guarantees data is never null for the other methods, including after a missing file
			// on first start.
			if (data == null)
				data = new HashMap<String, String>();
		}
				
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// A default text stored in the file takes precedence over the preference.
		if (data.containsKey(KEY_DEFAULT_TEXT)) {
			currentInformation = (String) data.get(KEY_DEFAULT_TEXT);
		} else {
			currentInformation = store.getString("de.jaldavo.monitor.view.ticker.currentText");
		}

		// Any value other than the horizontal one selects VERTICAL.
		if (store.getString("de.jaldavo.monitor.view.ticker.orientation")
				.equals("de.jaldavo.monitor.view.ticker.orientation.horizontal")) {
			this.orientation = ETickerOrientation.HORIZONTAL;
		} else {
			this.orientation = ETickerOrientation.VERTICAL;
		}
		this.changeColor = store.getBoolean("de.jaldavo.monitor.view.ticker.colorChange");
		this.keywordAdd1 = store.getString("de.jaldavo.monitor.view.ticker.additional");
		this.showKey = store.getBoolean("de.jaldavo.monitor.view.ticker.showkey");
		loadSource();
	}
	
	/**
	 * Saves the current set information text
	 */
	public void saveStandardText() {
		// The default text is saved inside the keyword map, and saveData writes the whole map.
		data.put(KEY_DEFAULT_TEXT, currentInformation);
		saveData();
	}	

	/**
	 * Saves the current set information text
	 * 
	 * @param defaultText
	 *            represents the new default text.
	 */
	public void saveStandardText(String defaultText) {
		this.currentInformation = defaultText;
		saveStandardText();
	}

	/**
	 * Method to save the settings
	 */
	public void saveData() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("informationSettings.txt").toFile();
		PrintWriter writer;
		try {
			// The file is overwritten with the full map on every save.
			writer = new PrintWriter(stateFile, "Cp1252");
			String json = Helper.gson.toJson(data);
			writer.println(json);
			writer.flush();
			writer.close();
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", Messages.TickerController_Saved));
		} catch (Exception e) {
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR,  "de.jaldavo.monitor.view.ticker", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
	}

	/**
	 * Handles an incoming alarm
	 * @param ad
	 * 		The alarm
	 */
	public void handleAlarm(AlarmData ad) {
		// A null alarm ends the alarm display, lifts the write protection and shows the standard
		// text again.
		if (ad == null) {
			isAlarmDisplayed = false;
			isTempraryWriteProtected = false;
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {

					for (TickerView view : registeredViews)
						view.setText(getStandardText(), EAlarmType.INFO, false);
				}
			});
		} else {
			// Silent alarms are ignored unless they are INFO.
			if (ad.isSilent() && (ad.getAlarmType() != EAlarmType.INFO)) {
				return;
			} else if (ad.getAlarmType() != EAlarmType.ALARM && ad.getAlarmType() != EAlarmType.INFO) {
				return; // not interested in all the other
				// Alarmtypes
			}

			// Once an INFO arrives during an alarm, later non-INFO alarms are dropped until a null
			// alarm resets the state.
			if (isAlarmDisplayed && ad.getAlarmType() == EAlarmType.INFO) {
				isTempraryWriteProtected = true;
			}
			if (isAlarmDisplayed && isTempraryWriteProtected && ad.getAlarmType() != EAlarmType.INFO) {
				return;
			}

			isAlarmDisplayed = true;

			final List<String> lst = createInformationText(ad);
			if (lst != null && ad.getAlarmType() == EAlarmType.INFO && Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.ticket.saveInfo")) {
				Activator.getDefault().getLog()
										.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.ticker", Messages.TickerController_SetAsDefault));	
				// Publishing is skipped here because the runnable below updates the views.
				setStandardText(ad.getPluginMessage(), false);
				saveStandardText();
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (TickerView view : registeredViews)
					{
						// A null list means nothing matched, so the standard text is shown
						// instead.
						if (lst != null)
							view.setText(lst, ad.getAlarmType());
						else
							view.setText(getStandardText(), EAlarmType.INFO, false);
					}
				}
			});
		}
	}

	/**
	 * Processes the incoming alarm to creating a String to display
	 * @param ad
	 * 		The alarm
	 * @return
	 * 		Processed String
	 */
	public List<String> createInformationText(AlarmData ad) {
		List<String> lst = new ArrayList<String>();
		if (ad.getAlarmType() == EAlarmType.INFO) {
			lst.add(ad.getPluginMessage());
		} else if (ad.getAlarmType() == EAlarmType.ALARM) {
			String value;
			switch (source) {
			case DIRECT:				
				
				// In horizontal mode, each run of CR/LF becomes one space ("a\r\n\r\nb" becomes "a
				// b"). In vertical mode, a literal backslash-n becomes a real line break.
				if (!ad.getParameter(keywordAdd1).equals("")) {
					value = ad.getParameter(keywordAdd1);
					if (orientation.equals(ETickerOrientation.HORIZONTAL)) {
						value = value.replaceAll("[\\r\\n]+", " ");
					} else {
						value = value.replaceAll("\\\\n", "\n");
					}
					lst.add(value);
				}
				break;
			case BOTH:
				if (!ad.getParameter(keywordAdd1).equals("")) {
					value = ad.getParameter(keywordAdd1);
					if (orientation.equals(ETickerOrientation.HORIZONTAL)) {
						value = value.replaceAll("[\\r\\n]+", " ");
					} else {
						value = value.replaceAll("\\\\n", "\n");
					}
					lst.add(value);
				}
				for (String keyword : data.keySet()) {
					String text = ad.getParameter(keywordAdd1).toLowerCase();
					// Matching is case-insensitive and by substring: keyword "brand" matches the
					// field "Brand Wohnhaus". Results follow map iteration order.
					if (text.indexOf(keyword.toLowerCase()) != -1) {
						value = data.get(keyword);
						if (orientation.equals(ETickerOrientation.HORIZONTAL)) {
							value = (String) data.get(keyword).replaceAll("[\\r\\n]+", " ");
						}
						// With showKey set, an entry reads "keyword: text".
						if (showKey)
							lst.add(NLS.bind("{0}: {1}", keyword, value));
						else
							lst.add(value);
					}
				}
				break;
			case FIELD:
				if (!ad.getParameter(keywordAdd1).equals("")) {
					String text = ad.getParameter(keywordAdd1).toLowerCase();
					for (String keyword : data.keySet()) {
						
						if (text.indexOf(keyword.toLowerCase()) != -1) {
							value = data.get(keyword);
							if (orientation.equals(ETickerOrientation.HORIZONTAL)) {
								value = data.get(keyword).replaceAll("[\\r\\n]+", " ");
							}
							if (showKey)
								lst.add(NLS.bind("{0}: {1}", keyword, value));
							else
								lst.add(value);
						}
					}
				}
			break;
			default:
				break;
			}

			// The "Standard" entry is used only when nothing else was added.
			if (lst.isEmpty() && data.containsKey("Standard")) {
				value = data.get("Standard");
				if (orientation.equals(ETickerOrientation.HORIZONTAL)) {
					value = data.get("Standard").replaceAll("[\\r\\n]+", " ");
				}
				if (showKey)
					lst.add(NLS.bind("{0}: {1}", "Standard", value));
				else
					lst.add(value);
			}
		}
		// Returns null rather than an empty list, and handleAlarm relies on that to fall back to
		// the standard text.
		if (lst.size() == 0)
			return null;
		return lst;
	}

	/**
	 * Getter for the orientation state
	 *
	 * @return the orientation of the Text
	 */
	public ETickerOrientation getOrientation() {
		return orientation;
	}

	/**
	 * Setter for the orientation state
	 *
	 * @param orientation
	 *            represents the new orientation
	 */
	public void setOrientation(ETickerOrientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Setter for the changeColor state
	 *
	 * @param changeColor
	 */
	public void setChangeColor(boolean changeColor) {
		this.changeColor = changeColor;
	}

	/**
	 * Setter for the style
	 *
	 * @param style
	 *            represents the new style
	 */
	public void setStyle(int style) {
		for (TickerView view : registeredViews)
		{
			view.setStyle(style);
		}
	}

	/**
	 * Getter for the changeColor state
	 *
	 * @return boolean if the Color of the text should be changed
	 */
	public boolean isChangeColor() {
		return changeColor;
	}

	public void setAdditional(String additional) {
		this.keywordAdd1 = additional;
	}

	public void setText(final String text, EAlarmType alarmType, boolean formatted) {
		// syncExec blocks the caller until every view has been updated.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				for (TickerView view : registeredViews)
					view.setText(text, EAlarmType.INFO, false);
			}

		});
	}

	/**
	 * Loads the source from the Preferences
	 */
	public void loadSource() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Only the direct and field values select those sources; any other value selects BOTH.
		if (store.getString("de.jaldavo.monitor.view.ticker.source")
				.equals("de.jaldavo.monitor.view.ticker.source.direct")) {
			this.source = ESource.DIRECT;
		} else if (store.getString("de.jaldavo.monitor.view.ticker.source")
				.equals("de.jaldavo.monitor.view.ticker.source.field")) {
			this.source = ESource.FIELD;
		} else {
			this.source = ESource.BOTH;
		}
	}

	/**
	 * Setter
	 * @param state
	 * 		The state
	 */
	public void setShowKey(boolean state) {
		this.showKey = state;
	}
	
	
	public boolean isReady()
	{
		// The controller counts as ready once at least one view has registered.
		if (registeredViews.size() != 0) 
		{
			return true;
		}
		return false;
	}
	
	
	
}
