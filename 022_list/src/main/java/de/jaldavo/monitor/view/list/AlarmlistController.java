package de.jaldavo.monitor.view.list;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

/**
 * Controller of the Alarmlist-view.
 * The registered views are updated every time a new alarm is received.
 *
 */
public class AlarmlistController {
	private static AlarmlistController controller;
	/**
	 * Created on first call, which also reads the preferences; later preference changes take
	 * effect only when load() is called again.
	 */
	public static AlarmlistController getInstance() {
		if( controller == null ) {
			controller = new AlarmlistController();
			controller.load();
		}
		return controller;
	}
	private final List<AlarmlistView> registeredViews;
	
	private int height;
	private String field;
	private String separator;
	
	public AlarmlistController() {
		registeredViews = new ArrayList<AlarmlistView>();
		height = 25;
		field = "pluginmessage"; //$NON-NLS-1$
		separator = "\n"; //$NON-NLS-1$
	}
	
	/**
	 * Registers an view and adds it to a list for receiving new alarm data.
	 * If the view is already registered it won't be added to the list again.
	 * @param view	The view which should be registered. 
	 */
	public void registerView(AlarmlistView view) {
		if( !registeredViews.contains(view)) {
			registeredViews.add(view);
		}
	}
	
	/**
	 * Unregisters an view and removes it from the list of receiving alarm-data.
	 * If the view doesn't has been registered it won't be removed again.
	 * @param view	The view which should be unregistered. 
	 */
	public void unregisterView(AlarmlistView view) {
		if(registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}
	
	
	/**
	 * Loads the item height, the field and the separator from the preferences.
	 */
	public void load() {
		switch(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.list.height")) { //$NON-NLS-1$
		case "de.jaldavo.monitor.view.list.height.small": //$NON-NLS-1$
			height = 25;
			break;
		case "de.jaldavo.monitor.view.list.height.medium": //$NON-NLS-1$
			height = 50;
			break;
		case "de.jaldavo.monitor.view.list.height.large": //$NON-NLS-1$
			height = 75;
			break;
		// Any other value, including an empty preference, selects the largest height of 100.
		default:
			height = 100;
			break;
		
		}
		
		field = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.list.field"); //$NON-NLS-1$
		
		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.list.separator"); //$NON-NLS-1$
		switch(tmp) {
		case "de.jaldavo.monitor.view.list.separator.newline": //$NON-NLS-1$
			separator = "\n"; //$NON-NLS-1$
			break;
		case "de.jaldavo.monitor.view.list.separator.tabulator": //$NON-NLS-1$
			separator = Messages.AlarmlistController_10;
			break;
		case "de.jaldavo.monitor.view.list.separator.misc": //$NON-NLS-1$
			// String.split takes a regular expression, so the custom separator is quoted to match
			// literally, e.g. "|" or ".".
			separator = Pattern.quote(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.list.misc.separator")); //$NON-NLS-1$
			break;
		// An unknown separator key keeps the current separator, initially a newline.
		default:
			break;
		}
		
	}
	
	/**
	 * Handles received alarm-data and updates the view.
	 * Fills the list of strings to be shown from the received alarm-data
	 * in respect of the defined height of each entry.
	 * The view is updated asynchronously.
	 * @param ad	The received alarm-data.
	 */
	public void handleAlarm(final AlarmData ad) {
		// Null alarm data clears every registered view.
		if(ad == null){
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					for(AlarmlistView view : registeredViews) {
						view.clear();
					}
				}
			});
			return;			
		} else if(ad.isSilent()){
			return;
		} else if(ad.getAlarmType() != EAlarmType.ALARM){
			return;
		}
		
		final List<String> strings = getListOfStrings(ad);
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for(AlarmlistView view : registeredViews) {
					// An empty list clears the view instead of showing an empty alarm list.
					if(strings.isEmpty()) {
						view.clear();
					} else {
						view.setAlarmList(strings, height);
					}

				}
				
			}
		});
		
	}
	
	/**
	 * Returns a list of strings to be shown in the view.
	 * Gets the list of vehicles if specified. Otherwise returns the list of strings for the given field.
	 * @param ad	The received alarm-data.
	 * @return A list of strings which shall be shown in the view.
	 */
	public List<String> getListOfStrings(AlarmData ad) {
		List<String> lst = new ArrayList<String>();
		switch(field) {
		case "vehicles": //$NON-NLS-1$
		case "einsatzmittel": //$NON-NLS-1$
			if(ad.hasVehicles()) {
				for(AlarmVehicle v: ad.getVehicles()) {
					lst.add(v.getName());;
				}	
				break;
			}
		// Falls through here when the vehicle field is chosen but the alarm has no vehicles, so
		// the parameter of that name is read instead.
		default:
			String tmp = ad.getParameter(field);
			// Turns the two characters backslash and n into a real newline, so escaped text splits
			// with the newline separator.
			tmp = tmp.replaceAll("\\\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for(String s : tmp.split(separator)) {
				// Blank pieces are dropped and kept pieces trimmed; text with only separators or
				// spaces gives an empty list.
				if(!s.trim().isEmpty()) {
					lst.add(s.trim());
				}
			}
			
			break;	
				
		}
		return lst;
	
	}
	
	public boolean isReady() {
		if(registeredViews.size() != 0)
			return true;
		else 
			return false;
	}
	
	
}
