/*
 * Turns incoming alarm data into compact overview rows and keeps up to 200 of them, newest first,
 * in a singleton shared by the overview views. handleAlarm drops rows that the hide flags or the
 * showOnOverview parameter exclude. It builds the target, text and addition columns from
 * preference-selected parameters or type-specific messages, then passes the row to addAlarmData.
 * addAlarmData trims the list, schedules a persistence job and asks every registered view to
 * refresh on the display thread. load replaces the whole list with the persisted one, so rows
 * added before it runs are discarded; column widths are stored separately as a JSON line in the
 * plugin state folder.
 */
package de.jaldavo.monitor.view.overview;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmDataSimple;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.overview.helper.PersistanceHelper;
import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.EStatus;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class AlarmOverviewController implements IStatusExtensionPoint{

	/**
	 * Cap on stored rows; once the list holds this many, addAlarmData drops the oldest row at the
	 * tail before adding a new one.
	 */
	private static final int MAX_ALARMS = 200;

	private static AlarmOverviewController instance;
	
	private LinkedList<AlarmDataSimple> data = new LinkedList<>();
	/**
	 * Timestamp of the row to highlight, or -1 for none; handleAlarm sets it for null or repeated
	 * alarms and addAlarmData for each new non-null row.
	 */
	private long current = -1;
	
	private boolean hideFMS = false;
	private boolean hideWeather = false;
	private boolean hideWaldbrand = false;
	private boolean hideInfo = false;
	private boolean hideFeedback = false;
	private boolean hideAvailability = false;
	
	/**
	 * Maps a unit address or name to a display name; updateVehicles replaces it as a whole, and
	 * being static it is shared by every instance.
	 */
	private static Map<String, String> units = new HashMap<String, String>();
	/**
	 * Views told to refresh after each change; the refreshes run later on the UI thread through
	 * Display.asyncExec.
	 */
	private final List<AlarmOverview> registeredViews = new ArrayList<AlarmOverview>();

	public void handleAlarm(AlarmData ad) {
		
		// A null alarm clears the highlight and refreshes the views without adding a row.
		if(ad == null){
			current = -1;
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for(AlarmOverview view : registeredViews){
						view.refresh();
					}
				}
			});
			return;
		}
		
		// A repeated alarm only moves the highlight to its own timestamp; no second row is added.
		if(ad.getParameter("isRepeated").equals("true")){
			current = ad.getLastChanged().getTime();
			
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for(AlarmOverview view : registeredViews){
						view.refresh();
					}
				}
			});
			return;
		}
		
		
		if(ad.getParameter("showOnOverview").equals("false")) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.overview", Messages.AlarmOverviewController_DontShowOnAlarmOverview));
			return;
		}
		
		String to = "";
		// The preference names one parameter or several joined by '+'; for example "street+city"
		// splits into two keys, builds " v1 v2" and trims it to "v1 v2".
		String key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.an");
		if(key.contains("+")){
			String[] keys = key.split("\\+");
			for(String k : keys){
				to = to.concat(" ").concat(ad.getParameter(k));
			}
			to = to.trim();
		}
		else {
			to = ad.getParameter(key);
		}
		
		// Hidden types are dropped here, after the target is built but before any text is looked
		// up.
		if(hideFMS && ad.getAlarmType() == EAlarmType.STATUS)return;
		if(hideWeather && ad.getAlarmType() == EAlarmType.WEATHER)return;
		if(hideWaldbrand && ad.getAlarmType() == EAlarmType.WALDBRAND) return;
		if(hideInfo && ad.getAlarmType() == EAlarmType.INFO) return;
		if(hideFeedback && ad.getAlarmType() == EAlarmType.FEEDBACK) return;
		if(hideAvailability && ad.getAlarmType() == EAlarmType.AVAILABILITY) return;
		
		String text = "";
		
		switch (ad.getAlarmType()){
		case ALARM:
		case PREALARM:
			key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.text");
			if(key.contains("+")){
				String[] keys = key.split("\\+");
				text = "";
				for(String k : keys){
					text = text.concat(" ").concat(ad.getParameter(k));
				}
				text = text.trim();
			}
			else {
				text = ad.getParameter(key);
			}
			
			// With fallback on, an empty text falls back to the plugin message. If that is also
			// empty, it becomes an "alarm for" message naming the long description, then the short
			// description, then the unit name mapped from the address, or the raw address if it
			// has no mapping.
			if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.fallback")){
				if(text.equals(""))text = ad.getPluginMessage();
				if(text.equals("")){
					String address = ad.getParameter(Messages.AlarmOverview_LongDesc);
					if(address.equals("")) {
						address = ad.getParameter(Messages.AlarmOverview_Desc);
						if(address.equals("")) address = units.get(ad.getAddress()) == null ? ad.getAddress() : units.get(ad.getAddress());
					}
					text = NLS.bind(Messages.AlarmOverview_AlarmFor, address);
				}
			}
			
			break;
		case STATUS:
			// Status rows override the preference-based target with the first non-empty value of
			// long description, description, calling party, unit and address; the text shows the
			// mapped unit name when one is known.
			String t = ad.getParameter(Messages.AlarmOverview_LongDesc);
			if(t.equals("")) t = ad.getParameter(Messages.AlarmOverview_Desc);
			if(t.equals("")) t = ad.getParameter("callingParty");
			if(t.equals("")) t = ad.getParameter("unit");
			if(t.equals("")) t = ad.getAddress();
			to = t;
			
			if(units.containsKey(t)) t = units.get(t);
			
			text = NLS.bind(Messages.AlarmOverview_StatusChange, t, ad.getParameter(Messages.AlarmOverview_Status));
			break;
		case WEATHER:
			text = NLS.bind(Messages.AlarmOverview_WeatherWarning, ad.getParameter(Messages.AlarmOverview_District), ad.getParameter(Messages.AlarmOverview_WeatherWarnLevel));
			break;
		case WALDBRAND:
			text = Messages.AlarmOverviewController_Waldbrand;
			break;
		case INFO:
			to = Messages.AlarmOverviewController_Info;
			text = ad.getPluginMessage();
			break;
		case FEEDBACK:
			// The sender's name is looked up through FeedbackController; if that throws
			// FeedbackException, the raw source value is shown instead, and availability rows
			// below do the same.
			if(ad.hasParameter("source")) {
				try {
					text = NLS.bind(Messages.AlarmOverviewController_NewFeedback, FeedbackController.getInstance().getPerson(ad.getParameter("source")).getName());
				} catch (FeedbackException e) {
					text = NLS.bind(Messages.AlarmOverviewController_NewFeedback, ad.getParameter("source"));
				}
			} else {
				text = Messages.AlarmOverviewController_NewFeedbackAlarm;
			}
			break;
		case AVAILABILITY:
			if(ad.hasParameter("source")) {
				try {
					text = NLS.bind(Messages.AlarmOverviewController_NewAvailabilityMsg, FeedbackController.getInstance().getPerson(ad.getParameter("source")).getName());
				} catch (FeedbackException e) {
					text = NLS.bind(Messages.AlarmOverviewController_NewAvailabilityMsg, ad.getParameter("source"));
				}
			} else {
				text = Messages.AlarmOverviewController_NewAvailability;
			}
			break;
		default:
			break;
		
		}
		
		String addition = "";
		// Status rows get the status code and its description, weather rows the district, and
		// feedback and availability rows a translated answer. Every other type gets the parameters
		// named by the addition preference, combined the same way as the target.
		switch (ad.getAlarmType()) {
		case STATUS:
			String stat = ad.getParameter(Messages.AlarmOverview_Status);
			EStatus status = stringToEStatus(stat);
			if(status == null) {
				addition = stat;
			} else {
				addition = String.format("%s (%s)", status.getStatus(), status.getDescription()); //$NON-NLS-1$
			}
			break;
		case WEATHER:
			addition = ad.getParameter(Messages.AlarmOverview_District);
			break;
		case FEEDBACK:
			if(ad.hasParameter("feedback")) {
				// A feedback value other than the three listed leaves the addition empty.
				switch (ad.getParameter("feedback")) {
				case "HERE":
					addition = Messages.AlarmOverviewController_Here;
					break;
				case "YES":
					addition = Messages.AlarmOverviewController_Yes;
					break;
				case "NO":
					addition = Messages.AlarmOverviewController_No;
					break;
				}
			}
			break;
		case AVAILABILITY:
			if(ad.hasParameter("availability")) {
				switch (ad.getParameter("availability")) {
				case "AVAILABLE":
					addition = Messages.AlarmOverviewController_Available;
					break;
				case "NOT_AVAILABLE":
					addition = Messages.AlarmOverviewController_NotAvailable;
					break;
				}
			}
			break;
		default:
			key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.addition");
			if(key.contains("+")){
				String[] keys = key.split("\\+");
				for(String k : keys){
					addition = addition.concat(" ").concat(ad.getParameter(k));
				}
				addition = addition.trim();
			}
			else {
				addition = ad.getParameter(key);
			}
			break;
		}

		// The row keeps the alarm's last-changed time, which addAlarmData also makes the new
		// highlight.
		AlarmDataSimple simple = new AlarmDataSimple(ad.getAlarmType(), to, text, addition, ad.getLastChanged().getTime());
		addAlarmData(simple);
		
	}
	
	// Matches the status directly, otherwise reads it as a decimal number and matches its hex form
	private static EStatus stringToEStatus(String status) {
		for(EStatus e : EStatus.values()) {
			if(e.getStatus().equals(status)) return e;
		}
		try {
			// For example "10" matches no status directly, parses to 10 and is retried as "A"; a
			// non-numeric string makes parseInt throw, so the result is null.
			int i = Integer.parseInt(status);
			status = Integer.toString(i, 16).toUpperCase();
			for(EStatus e : EStatus.values()) {
				if(e.getStatus().equals(status)) return e;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public void sort(){
		// Orders rows by AlarmDataSimple's natural ordering, in place.
		Collections.sort(data);
	}
	
	public void addAlarmData(final AlarmDataSimple ad){

		// A null row is still inserted but leaves the highlight unchanged.
		if(ad != null) current = ad.getTimestamp();
		
		// New rows go to the head, so pollLast removes the oldest; with 200 rows held, one is
		// dropped first and the size stays at 200.
		if(data.size() >= MAX_ALARMS){
			data.pollLast();
		}

		data.addFirst(ad);

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for(AlarmOverview view : registeredViews){
					view.refresh();
				}
			}
		});
		// Every change schedules a new background persistence job.
		save();
	}
	
	public long getCurrent(){
		return current;
	}

	/**
	 * Returns the live list rather than a copy; after load replaces it, references fetched earlier
	 * no longer follow the stored rows.
	 */
	public LinkedList<AlarmDataSimple> getData() {
		return data;
	}

	public void save() {
		new PersistanceJob().schedule();
	}
	
	/**
	 * Reads the hide flags from preferences and replaces the row list with the persisted one; if
	 * loading fails, the error is logged and the current list is kept.
	 */
	public void load(){
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		hideFMS = pref.getBoolean("de.jaldavo.monitor.view.overview.fms");
		hideWeather = pref.getBoolean("de.jaldavo.monitor.view.overview.weather");
		hideInfo = pref.getBoolean("de.jaldavo.monitor.view.overview.info");
		hideWaldbrand = pref.getBoolean("de.jaldavo.monitor.view.overview.waldbrand");
		hideFeedback = pref.getBoolean("de.jaldavo.monitor.view.overview.feedback");
		hideAvailability = pref.getBoolean("de.jaldavo.monitor.view.overview.availability");
	    try {
	    	data = new PersistanceHelper().load();
	    } catch (Exception e) {
	    	Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", "PersistanceHelper konnte nicht geladen werden!", e)); //$NON-NLS-1$
	    }
	}

	public void registerView(AlarmOverview view) {
		// Registering the same view twice has no effect; a newly registered view is refreshed at
		// once on the calling thread.
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);
			view.refresh();
		}
	}

	public void unregisterView(AlarmOverview view) {
		if (registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}

	public static AlarmOverviewController getInstance() {
		if (instance == null) {
			instance = new AlarmOverviewController();
		}
		return instance;
	}

	@Override
	public void setStatus(String id, String status, RGB color) {}

	public void updateVehicles(Map<String, String> un) {
		// Replaces the name map by reference and then refreshes every view.
		units = un;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for(AlarmOverview view : registeredViews){
					view.refresh();
				}
			}
		});
	}

	public Map<String, String> getUnits() {
		return units;
	}

	/**
	 * Empties the list in place, so references from getData see it empty as well, then persists
	 * the empty state.
	 */
	public void clear() {
		data.clear();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for(AlarmOverview view : registeredViews){
					view.refresh();
				}
			}
		});
		
		save();
	}
	
	public void setColumnWidths(Integer[] array){
		// Widths are written as one JSON array line to settings.txt in the plugin state location,
		// using Cp1252 encoding; getColumnWidths reads the same file.
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("settings.txt").toFile(); //$NON-NLS-1$
		try {
			PrintWriter writer = new PrintWriter(stateFile, "Cp1252");//$NON-NLS-1$
			writer.println(Helper.gson.toJson(array));
			writer.flush();
			writer.close();
			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.overview", Messages.AlarmOverviewController_ColumnsSaved));
		} catch (Exception e) {
			// Write failures are both logged and shown to the user.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
		
	}

	public void setHideFMS(boolean hideFMS) {
		this.hideFMS = hideFMS;
	}

	public void setHideWaldbrand(boolean hideWaldbrand) {
		this.hideWaldbrand = hideWaldbrand;
	}

	public Integer[] getColumnWidths(){
		// Defaults for the four columns, returned when the file is missing (ignored silently),
		// unreadable or malformed.
		Integer[] width = new Integer[]{140, 100, 400, 180};
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("settings.txt").toFile(); //$NON-NLS-1$
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252"));//$NON-NLS-1$
			String json;
			Type collectionType = new TypeToken<Collection<Integer>>() {}.getType();
			// Each line replaces the result, so the last line wins; a line without exactly four
			// entries, such as "[140,100]", resets to the defaults, while a JSON syntax error
			// stops reading and keeps whatever was set before it.
			while((json = reader.readLine()) != null){
				
				List<Integer> tmp = Helper.gson.fromJson(json, collectionType);
				width = tmp.toArray(new Integer[tmp.size()]);
				if(width.length != 4){
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", NLS.bind(Messages.AlarmOverviewController_WrongFormat, json)));
					width = new Integer[]{140, 100, 400, 180};
				}
				
			}
			reader.close();
		} catch (JsonSyntaxException  e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", Messages.AlarmOverviewController_CouldNotLoadColumns, e));
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.overview", Messages.AlarmOverviewController_CouldNotLoadColumns, e));
		}
		finally {
			try {
				if(reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		return width;
	}

	public boolean isReady() {
		// Always reports ready, since there is nothing to wait for.
		return true;
	}

	public void setHideWeather(boolean hideWeather) {
		this.hideWeather = hideWeather;
	}

	public void setHideInfo(boolean hideInfo) {
		this.hideInfo = hideInfo;
	}

	public void setHideAvailability(boolean hideAvailability) {
		this.hideAvailability = hideAvailability;
	}

	public void setHideFeedback(boolean hideFeedback) {
		this.hideFeedback = hideFeedback;
	}
	
}
