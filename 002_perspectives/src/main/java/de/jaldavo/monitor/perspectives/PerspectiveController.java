/*
 * Switches the Eclipse workbench between an alarm perspective and a sleep perspective as alarm
 * data arrives. The choice uses a keyword-to-perspective-label mapping stored as one JSON line in
 * the plugin state location. init loads the preferences and the mapping, and saveAndLoad writes
 * the mapping back and re-reads the preferences; both then restart the periodic view-switch timer.
 * switchPerspective handles each alarm, and a null that ends one. It uses isShowAlarm so that only
 * the first alarm switches until the sleep perspective is restored.
 */
package de.jaldavo.monitor.perspectives;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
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
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.statushandlers.StatusManager;

public class PerspectiveController {
	
	/**
	 * Single shared instance, created on the first getInstance call; until init runs, the field
	 * defaults below apply.
	 */
	private static PerspectiveController INSTANCE;
	
	/**
	 * Gates all of switchPerspective and is what isReady reports.
	 */
	private boolean switchPerspectives = true;
	/**
	 * Decides whether startViewSwitchTimer schedules a task at all.
	 */
	private boolean switchViews = false;
	
	/**
	 * Replaced rather than reused on each restart, because a cancelled java.util.Timer cannot
	 * accept new tasks.
	 */
	private Timer switchViewTimer = new Timer();
	
	/**
	 * Interval in seconds; it is converted to milliseconds only when scheduling.
	 */
	private int switchViewTime = 10;
	
	/**
	 * True while an alarm perspective is shown. It blocks further alarm switches and is the only
	 * condition under which a null alarm switches back to sleep.
	 */
	private boolean isShowAlarm = false;
	
	/**
	 * Each entry is a two-element array {keyword, perspective label}; the label is matched against
	 * perspective labels, not ids.
	 */
	private List<String[]> perspectiveMapping = new ArrayList<String[]>();
	/**
	 * Rebuilt only by load, saveAndLoad and setPerspectiveMapping, so addMapping and removeMapping
	 * leave it stale until one of those runs. Reverse natural order tries a longer keyword before
	 * any keyword that is its prefix.
	 */
	private final List<String> sortedKeywords = new ArrayList<>();
	
	public static PerspectiveController getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new PerspectiveController();
		}
		return INSTANCE;
	}
	
	/**
	 * A missing mapping file is logged as info and keeps the current (initially empty) mapping,
	 * while other I/O errors are logged as errors. The timer is restarted whatever the outcome.
	 */
	private void load() {
		switchPerspectives = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.perspectives.switch");
		switchViews = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.perspectives.switch.views");
		switchViewTime = Activator.getDefault().getPreferenceStore().getInt("de.jaldavo.monitor.perspectives.switch.views.time");
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("perspectiveMapping.txt").toFile();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252"));
			// Only the first line is read, matching saveAndLoad, which writes the whole list as
			// one JSON line.
			String json = reader.readLine();
			Type collectionType = new TypeToken<List<String[]>>(){}.getType();
			perspectiveMapping = Helper.gson.fromJson(json, collectionType);
			sortedKeywords.clear();
			for(String[] arr : perspectiveMapping) {
				sortedKeywords.add(arr[0]);
			}
			Collections.sort(sortedKeywords, Collections.reverseOrder());			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_Loaded));
		} catch (FileNotFoundException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_NoMappingFound));
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_CouldNotLoadMapping, e));
		}
		finally {
			if(reader != null) {
				try {
					// A failure to close is ignored, since the mapping has already been read or
					// the error already logged.
					reader.close();
				} catch (IOException e) {}
			}			
		}
		startViewSwitchTimer();
	}
	
	/**
	 * Writes the in-memory mapping, rebuilds the keyword order and re-reads the preferences, so
	 * edits made through addMapping, removeMapping or the preference store take effect here. Any
	 * exception is logged and shown to the user, and the steps after the failing one are skipped.
	 * The timer is still restarted with whatever settings are current.
	 */
	public void saveAndLoad() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("perspectiveMapping.txt").toFile();
		try {
			// Uses the same Cp1252 encoding as load, so writing and reading agree on the encoding.
			PrintWriter writer = new PrintWriter(stateFile, "Cp1252");
			String json = Helper.gson.toJson(perspectiveMapping);
			writer.println(json);
			writer.flush();
			writer.close();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_Saved));
			sortedKeywords.clear();
			for(String[] arr : perspectiveMapping) {
				sortedKeywords.add(arr[0]);
			}
			Collections.sort(sortedKeywords, Collections.reverseOrder());
			
			switchPerspectives = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.perspectives.switch");
			switchViews = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.perspectives.switch.views");
			switchViewTime = Activator.getDefault().getPreferenceStore().getInt("de.jaldavo.monitor.perspectives.switch.views.time");
			
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
		startViewSwitchTimer();
	}
	
	private void startViewSwitchTimer() {
		// Cancel and purge drop the old timer's pending tasks before the replacement is created,
		// so only the newly scheduled task remains.
		switchViewTimer.cancel();
		switchViewTimer.purge();
		switchViewTimer = new Timer();
		if(switchViews) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_StartChangeTimer, switchViewTime)));
			// The first run and the period are both switchViewTime seconds; for example, 10 gives
			// 10000 ms. A value of 0 or less makes schedule throw IllegalArgumentException, since
			// the period must be positive.
			switchViewTimer.schedule(new SwitchViewTimerTask(), 1000*switchViewTime, 1000*switchViewTime);
		}
	}
	
	/**
	 * Does nothing when perspective switching is off. A null alarm returns to the sleep
	 * perspective only if an alarm is currently shown. A non-null alarm switches to the id from
	 * getIdForAlarm unless it is silent, an alarm is already shown, or its switchPerspective
	 * parameter rules it out.
	 */
	public void switchPerspective(AlarmData ad) {
		IPerspectiveRegistry registry;
		IWorkbenchPage page;
		
		String id;
		String sleepSaved;
		if(switchPerspectives) {
			if(ad == null) {
				if(isShowAlarm) {
					// Fallback id, used when no registered perspective label equals the
					// sleep.default preference.
					id = "de.jaldavo.monitor.perspectives.perspective.sleep";
					IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
					sleepSaved = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.perspectives.sleep.default");
					for(int i = 0; i < perspectives.length; i++) {
						if(perspectives[i].getLabel().equals(sleepSaved)) {
							Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_ChangeToSleep, sleepSaved)));
							id = perspectives[i].getId();
							break;
						}
					}
					
					try {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
						page = window.getActivePage();
						page.setPerspective(registry.findPerspectiveWithId(id));
						
						PlatformUI.getWorkbench().showPerspective(id, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", Messages.AlarmDataHandler_SwitchSleep));
						// Cleared only on success, so after a WorkbenchException the next null
						// alarm tries to switch again.
						isShowAlarm = false;
					} catch (WorkbenchException e) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.AlarmDataHandler_ErrorSleep, e));
					}
				}
			} else {
				if(ad.isSilent())
					return;
				
				if(isShowAlarm)
					return;
				
				// ALARM and PREALARM switch by default; any other type switches only when its
				// switchPerspective parameter is exactly "true".
				switch(ad.getAlarmType()) {
				case ALARM:
					break;
				case PREALARM:
					break;
				default:
					if(!ad.getParameter("switchPerspective").equals("true"))
						return;
				}
							
				// Lets ALARM and PREALARM opt out with "false". Other types reach this point only
				// with "true", so the check never stops them.
				if(ad.getParameter("switchPerspective").equals("false")) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", Messages.AlarmDataHandler_PersChangeNot));
					return;
				}
				
				id = getIdForAlarm(ad);
				
				try {
					// Returning here, or at either null check below, still runs the finally block.
					if(PlatformUI.getWorkbench().isClosing())
						return;
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if(window == null) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_CouldNotSwitchWindow));
						return;
					}
					registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
					page = window.getActivePage();
					if(page == null) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.PerspectiveController_CouldNotSwitchPage));
						return;
					}
					page.setPerspective(registry.findPerspectiveWithId(id));
					
					PlatformUI.getWorkbench().showPerspective(id, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					isShowAlarm = true;
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_Switched, id)));
				} catch(Exception e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.AlarmDataHandler_ErrorAlarm, e));
				}
				finally {
					// Runs whenever the try is entered, including the early returns and the catch.
					// So every alarm that gets this far blocks further alarms until a null alarm
					// restores sleep.
					isShowAlarm = true;
				}
			}
		}
	}
	
	/**
	 * The parameter named by the change.source preference is scanned for each keyword in
	 * sortedKeywords, and the first keyword it contains decides. That keyword's label is looked up
	 * among the registered perspectives. No matching keyword, an unknown label or a null alarm all
	 * yield the default alarm id. Example: for the field "Brand Wald Nord" with keywords "Brand"
	 * and "Brand Wald", "Brand Wald" sorts first and wins.
	 */
	private String getIdForAlarm(AlarmData ad) {
		String field; 
		String perspective;
		
		if(ad == null) 
			return "de.jaldavo.monitor.perspectives.perspective.alarm";
		
		field = ad.getParameter(Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.perspectives.change.source"));

		for(String keyword : sortedKeywords) {
			if(field.indexOf(keyword) != -1) {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_PerspectiveFound, keyword, field)));
				// Only the first mapping entry with the matched keyword is used.
				for(String[] arr : perspectiveMapping) {
					if(arr[0].equals(keyword)) {
						IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
						perspective = arr[1];
						for(int i = 0; i < perspectives.length; i++) {
							if(perspectives[i].getLabel().equals(perspective)) {
								Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_ChangePerspective, perspective)));
								return perspectives[i].getId();
							}
						}
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.PerspectiveController_CouldNotFindPerspective, keyword)));
						// Returns at once rather than trying later keywords, so a matched keyword
						// whose label is unknown ends the search.
						return "de.jaldavo.monitor.perspectives.perspective.alarm";
					}
				}
			}
		}
		return "de.jaldavo.monitor.perspectives.perspective.alarm";
	}

	/**
	 * Returns the live list, so changes made through it are saved by saveAndLoad but reach
	 * sortedKeywords only once the list is rebuilt.
	 */
	public List<String[]> getPerspectiveMapping() {
		return perspectiveMapping;
	}



	/**
	 * Takes the given list as the mapping and rebuilds sortedKeywords at once; nothing is written
	 * to disk until saveAndLoad.
	 */
	public void setPerspectiveMapping(List<String[]> perspectiveMapping) {
		this.perspectiveMapping = perspectiveMapping;
		sortedKeywords.clear();
		for(String[] arr : perspectiveMapping) {
			sortedKeywords.add(arr[0]);
		}
		Collections.sort(sortedKeywords, Collections.reverseOrder());
	}



	/**
	 * Removes the last entry with an equal keyword, then appends the new pair, so a replaced
	 * keyword moves to the end of the list.
	 */
	public void addMapping(String keyword, String perspective) {
		String[] toRemove = null;
		for(String[] arr : perspectiveMapping)
			if(arr[0].equals(keyword))
				toRemove = arr;
		if(toRemove != null)
			perspectiveMapping.remove(toRemove);
		perspectiveMapping.add(new String[] {keyword, perspective});
	}
	
	/**
	 * Removes at most one entry, the last with an equal keyword; a keyword that is not present is
	 * ignored.
	 */
	public void removeMapping(String keyword) {
		String[] toRemove = null;
		for(String[] arr : perspectiveMapping)
			if(arr[0].equals(keyword))
				toRemove = arr;
		if(toRemove != null)
			perspectiveMapping.remove(toRemove);
	}

	/**
	 * Reports the switch preference as last loaded, not whether the mapping could be read.
	 */
	public boolean isReady() {
		return switchPerspectives;
	}

	/**
	 * Must run before alarms arrive so that the preferences, the mapping and the timer are set up.
	 */
	public void init() {
		load();
	}
}
