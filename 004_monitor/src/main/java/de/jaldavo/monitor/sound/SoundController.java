/*
 * Plays the sounds for incoming alarm and status data: a keyword-matched sound file and a spoken
 * text for an alarm, and a throttled sound for a status change. A single shared instance keeps a
 * keyword-to-file map that is loaded from and saved to a JSON file in the plug-in state folder.
 * Matching runs over a separate key list sorted longest first, and that list is rebuilt only on
 * load and on save. Alarm playback runs on a timer that is replaced each time a new alarm comes in
 * or the alarm is cleared. Status sounds run on their own timer, so they never cancel a running
 * alarm.
 */
package de.jaldavo.monitor.sound;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.sound.tts.TTSController;
import de.jaldavo.monitor.sound.tts.enums.ETTSMode;
import de.jaldavo.monitor.sound.tts.impl.SoundPlayable;
import de.jaldavo.monitor.sound.tts.impl.TTSBalabolka;
import de.jaldavo.monitor.sound.tts.impl.TTSPlayable;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;
import de.jaldavo.monitor.sound.tts.utils.TTSTimerTask;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;

/**
 * Created only through getInstance, which also loads the stored keyword map.
 */
public class SoundController {

	/**
	 * Starts null and is set on the first getInstance call.
	 */
	private static SoundController controller;

	/**
	 * Names of the built-in gongs. generateAudioPath turns each name into a wav file in the
	 * bundle's gong folder.
	 */
	private final String[] gongItems = new String[] { "3_Hoch", "3_Tief", "4_Tief", "Doppel_Schnell_Hoch", "Doppel_Schnell_Tief", "Dreiklang" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Shortest gap in milliseconds between two status sounds. A status sound that comes sooner is
	 * dropped, not queued.
	 */
	private static final int MIN_DELAY = 5000;

	/**
	 * Maps a keyword to a sound file path or to a gong name. The key "Default" is used when no
	 * keyword matches, and the map is never null once loadData has run.
	 */
	private Map<String, String> data;

	/**
	 * Lets handleAlarm(null) tear down playback only when an alarm was actually taken.
	 */
	private boolean hasAlarm = false;
	
	private boolean useInternalTTSEngine = true;

	/**
	 * Sorted copy of data's keys, used for matching. addSound, setSound and removeSound do not
	 * update it, so a change only affects matching after saveData.
	 */
	private final List<String> keys = new ArrayList<String>();

	/**
	 * A cancelled java.util.Timer refuses new tasks, so every cancel is followed by creating a
	 * fresh Timer.
	 */
	private Timer timer = new Timer();
	private Timer statusTimer = new Timer();

	private IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
	
	/**
	 * Time in milliseconds of the last status sound that was played; 0 means none has played yet.
	 */
	private long lastStatusSound = 0; 
	
	/**
	 * The last alarm or prealarm taken by handleAlarm, which speakCurrentAlarm reads. It is set
	 * back to null when handleAlarm gets null.
	 */
	private AlarmData currentAlarm = null;

	public static SoundController getInstance() {
		// The first call creates the instance and loads the map. There is no locking, so two first
		// calls from different threads could each build an instance.
		if (controller == null) {
			controller = new SoundController();
			controller.loadData();
		}
		return controller;
	}

	/**
	 * Adds a new Sound.
	 * 
	 * @param keyword
	 * @param filePath
	 * @throws SoundException
	 */
	public void addSound(String keyword, String filePath) throws SoundException {
		// A keyword is added only once; use setSound to replace the file behind an existing
		// keyword.
		if (data.containsKey(keyword)) {
			throw new SoundException(NLS.bind(Messages.SoundController_KeywordExists, keyword));
		}
		data.put(keyword, filePath);
	}

	/**
	 * Resolves a built-in gong name to its wav file; other values are returned unchanged.
	 * 
	 * @param pathPart
	 * @return
	 */
	public String generateAudioPath(String pathPart) {
		// The match is case sensitive. For example, "Dreiklang" becomes the absolute path of
		// Dreiklang.wav inside the resolved gong folder of the bundle.
		for (String gong : gongItems) {
			if (gong.equals(pathPart)) {
				Bundle bundle = Platform.getBundle("de.jaldavo.monitor.sound");  //$NON-NLS-1$
				Path path = new Path("gong/");  //$NON-NLS-1$
				URL fileURL = FileLocator.find(bundle, path, null);
				try {
					fileURL = FileLocator.resolve(fileURL);
					File sound = new File(String.format("%s/%s.wav",fileURL.getPath(),pathPart)); //$NON-NLS-1$
					return sound.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pathPart;
	}

	/**
	 * Adds the keyword or overwrites its path, with no duplicate check.
	 */
	public void setSound(String keyword, String filePath) {
		data.put(keyword, filePath);
	}

	/**
	 * Searches the Soundkeys and return the SoudFile to the AlarmData
	 * 
	 * @param ad
	 * @return
	 */
	private String getSoundForAlarm(AlarmData ad) {
		// The preference names which alarm parameter holds the text to search for keywords.
		String source = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.source");  //$NON-NLS-1$
		String soundPath = null;

		// An empty parameter skips the keyword search and goes straight to the Default fallback.
		if (!ad.getParameter(source).equals("")) {  //$NON-NLS-1$
			search: {
				String text = ad.getParameter(source).toLowerCase();
				// Keys are sorted longest first, so for the text "brand wohnhaus" the keyword
				// "Brand Wohnhaus" wins over "Brand". The search is a case-insensitive substring
				// match.
				for (String keyword : keys) {
					if (text.indexOf(keyword.toLowerCase()) != -1) {
						soundPath = data.get(keyword);
						break search;
					}
				}
			}
		}
		// Falls back to the "Default" keyword. The result can still be null, which handleAlarm
		// takes to mean no sound.
		if (soundPath == null) {
			if (data.containsKey("Default")) { //$NON-NLS-1$
				soundPath = data.get("Default"); //$NON-NLS-1$
			}
		}
		return soundPath;
	}

	/**
	 * Removes a Sound.
	 * 
	 * @param keyword
	 * @throws SoundException
	 */
	public void removeSound(String keyword) throws SoundException {
		if (!data.containsKey(keyword)) {
			throw new SoundException(NLS.bind(Messages.SoundController_KeywordDoesNotExist, keyword));
		}
		data.remove(keyword);
	}

	/**
	 * Returns the map's own key set, so any change to it changes the map.
	 */
	public Set<String> getKeywords() {
		return data.keySet();
	}

	/**
	 * An unknown keyword gives an empty string, not null.
	 */
	public String getSoundPath(String keyword) {
		if(!data.containsKey(keyword)){
			return "";
		}
		return data.get(keyword);
	}

	/**
	 * Loads the settings.
	 */
	private void loadData() {

		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("soundSettings.txt").toFile(); //$NON-NLS-1$
		BufferedReader reader = null;
		try {
			// Only the first line is read and decoded as Cp1252, matching the single line that
			// saveData writes.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
			String json = reader.readLine();
			Type collectionType = new TypeToken<Map<String, String>>() {}.getType();
			// An empty file gives a null line, and Gson returns null for it, so the finally block
			// replaces it with an empty map.
			data = Helper.gson.fromJson(json, collectionType);
			Activator.getDefault().getLog()
					.log(new Status(Status.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_Loaded));
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			Activator.getDefault().getLog()
					.log(new Status(Status.ERROR, "de.jaldavo.monitor.sound", Messages.SoundController_ErrorLoading, e)); //$NON-NLS-1$
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			// Whatever happens above, including a missing file on first run, data ends up non-null
			// and keys is rebuilt from it.
			if (data == null)
				data = new HashMap<String, String>();
			orderKeys();
		}
		
		// No stored mode means the internal engine. Any other value must be an ETTSMode constant
		// name, since valueOf throws on an unknown name.
		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.mode"); //$NON-NLS-1$
		if(tmp.isEmpty()){
			useInternalTTSEngine = true;
		} else {
			useInternalTTSEngine = ETTSMode.valueOf(tmp) == ETTSMode.INTERNAL;
		}
	}

	/**
	 * Sorts the keywords by length, longest first, so the most specific keyword matches first.
	 */
	private void orderKeys() {
		// Keys of equal length compare as equal. Collections.sort is stable, so they keep the
		// order the map's key set gave them.
		keys.clear();
		for (String s : data.keySet()) {
			keys.add(s);
		}
		Collections.sort(keys, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				if (o1.length() > o2.length()) {
					return -1;
				}
				if (o1.length() < o2.length()) {
					return 1;
				}
				return 0;
			}
		});
	}

	/**
	 * Saves the settings.
	 */
	public void saveData() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("soundSettings.txt").toFile(); //$NON-NLS-1$

		try {
			// The whole map is written as one JSON line so that loadData can read it back with a
			// single readLine.
			PrintWriter writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			String json = Helper.gson.toJson(data);
			writer.println(json);
			writer.flush();
			writer.close();
			// Matching sees keywords added or removed since the last load or save only once this
			// runs.
			orderKeys();
			Activator.getDefault().getLog()
					.log(new Status(Status.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_Saved));
		} catch (Exception e) {			
			// A write failure is both logged and shown to the user through StatusManager.
			StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.sound", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
		}
	}

	
	/**
	 * Empties the map and the key list in memory only; the file stays as it is until saveData is
	 * called.
	 */
	public void clear() {
		keys.clear();
		data.clear();
	}

	/**
	 * Speaks the current alarm once; if intelligent, skips alarms older than ten minutes
	 * or spoken within the last minute.
	 * 
	 * @param isIntelligent
	 */
	public void speakCurrentAlarm(boolean isIntelligent) {
		if(currentAlarm == null){
			return;
		}
		Activator.getDefault().getLog()
					.log(new Status(Status.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_Triggered)); //$NON-NLS-1$
		if(isIntelligent){
			// Age in whole minutes, cut down by integer division. An alarm 10 min 59 s old gives
			// 10, which is not above 10, so it is still spoken; one 11 minutes old is skipped.
			long diff =(System.currentTimeMillis() - currentAlarm.getFormattedTime())/1000/60;
			if(diff > 10){
				Activator.getDefault().getLog()
						.log(new Status(Status.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_TooOld)); //$NON-NLS-1$
				return;
			}
			// lastTimeSpoken is the millisecond time stored as text at the end of this method, so
			// a second call within 60 seconds is skipped.
			if(!currentAlarm.getParameter("lastTimeSpoken").equals("")){ //$NON-NLS-1$
				diff = (System.currentTimeMillis() - Long.parseLong(currentAlarm.getParameter("lastTimeSpoken")))/1000; //$NON-NLS-1$
				if(diff < 60){
					Activator.getDefault().getLog()
						.log(new Status(Status.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_TooOften)); //$NON-NLS-1$
					return;
				}
			}
		}
		String text = TTSController.getInstance().createTextForTTS(currentAlarm);
		PlayableAbstract pa;
		if(useInternalTTSEngine){
			pa = new TTSPlayable(text);
		} else {
			pa = new TTSBalabolka(text);
		}
		String soundBeforeTTS = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.sound"); //$NON-NLS-1$
		// Passes 1 where handleAlarm passes the configured repeat count. The optional sound is
		// added before the speech so that it plays first.
		TTSTimerTask task = new TTSTimerTask(1);
		if(!soundBeforeTTS.isEmpty()){
			task.add(new SoundPlayable(soundBeforeTTS));
		}
		task.add(pa);						
		// Scheduled on the shared alarm timer with no delay, without cancelling tasks already on
		// it.
		timer.schedule(task, 0 );
		// Recorded for every call, including ones that are not intelligent, so a later intelligent
		// call within a minute is throttled.
		currentAlarm.getParameters().put("lastTimeSpoken", System.currentTimeMillis()+""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Always returns true.
	 */
	public boolean isReady() {
		return true;
	}
	
	public boolean isUseInternalTTSEngine() {
		return useInternalTTSEngine;
	}

	public void setUseInternalTTSEngine(boolean useInternalTTSEngine) {
		this.useInternalTTSEngine = useInternalTTSEngine;
	}

	/**
	 * Gets the Text for the TTS Process and the Sound File of this AlarmData.
	 * Also schedules the repeat timer.
	 * 
	 * @param ad
	 */
	public void handleAlarm(AlarmData ad) {
		// A null alarm ends the current one: it cancels and replaces the timer, stops speech and
		// clears the TTS queue. It does nothing if no alarm is held.
		if (ad == null) {
			if (hasAlarm) {
				currentAlarm = null;
				hasAlarm = false;
				timer.cancel();
				timer.purge();
				timer = new Timer();
				TTSController.getInstance().stop();
				TTSController.getInstance().clearQueue();	
			}
			return;
		}
		// Only alarms and prealarms are taken, and only when sound or speech is switched on.
		if ((ad.getAlarmType() == EAlarmType.ALARM || ad.getAlarmType() == EAlarmType.PREALARM) 
				&& (pref.getBoolean("de.jaldavo.monitor.sound.active") || pref.getBoolean("de.jaldavo.monitor.sound.tts.active"))) { //$NON-NLS-1$ //$NON-NLS-2$
			currentAlarm = ad;
			hasAlarm = true;
			// Silent and repeated alarms are still stored as current, so speakCurrentAlarm can
			// speak them, but they start no playback and leave the running timer alone.
			if(ad.isSilent()){
				return;
			}
			if(ad.isRepeated()){
				return;
			}
			TTSTimerTask task = new TTSTimerTask(pref.getInt("de.jaldavo.monitor.sound.tts.repeat")); //$NON-NLS-1$
			if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.active")){ //$NON-NLS-1$
				String soundPath = getSoundForAlarm(ad);
				if (soundPath != null) {
					// Only the keyword sound is added when plain sound is on. Speech and its
					// leading sound follow below in play order.
					task.add(new SoundPlayable(soundPath), true);
				}
			}
			// Used as the timer period in milliseconds. For example, 30 gives 30000, and the value
			// must be positive because Timer.schedule rejects a period that is zero or less.
			int secondsBetweenRepeats = pref.getInt("de.jaldavo.monitor.sound.tts.repeat.seconds"); //$NON-NLS-1$
			if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.tts.active")){	 //$NON-NLS-1$
				String text = TTSController.getInstance().createTextForTTS(currentAlarm);
				PlayableAbstract pa;
				if(useInternalTTSEngine){
					pa = new TTSPlayable(text);
				} else {
					pa = new TTSBalabolka(text);
				}
				String soundBeforeTTS = pref.getString("de.jaldavo.monitor.sound.tts.sound"); //$NON-NLS-1$
				if(!soundBeforeTTS.isEmpty()){
					task.add(new SoundPlayable(soundBeforeTTS));
				}
				task.add(pa);
			}
			// Replacing the timer stops the repeats of any earlier alarm before the new task
			// starts at once.
			timer.cancel();
			timer.purge();
			timer = new Timer();
			timer.schedule(task, 0, secondsBetweenRepeats*1000 );		
		}
		
		// Checked separately, but an alarm or prealarm type never equals STATUS, so only one of
		// the two branches runs.
		if(ad.getAlarmType() == EAlarmType.STATUS){
			EStatus status = EStatus.getStatus(ad.getParameter("status"));
			if(status != null){
				// The preference key is built from the status value, and an empty path means no
				// sound is set for that status.
				String soundPath = pref.getString("de.jaldavo.monitor.sound.status." + status.getStatus());	 //$NON-NLS-1$
				if(!soundPath.isEmpty()){
					boolean isPlayingAllowed = true;
					// For example, with the last status sound at t, one at t+3000 ms is dropped
					// and logged, while one at t+6000 ms plays.
					if(lastStatusSound != 0){
						long diff = System.currentTimeMillis() - lastStatusSound;
						if(diff < MIN_DELAY){
							isPlayingAllowed = false;
						}
					}
					if(!isPlayingAllowed){
						Activator.getDefault().getLog()
							.log(new Status(Status.WARNING, "de.jaldavo.monitor.sound",  Messages.SoundController_CancelSound)); //$NON-NLS-1$
						return;
					}
					// The timestamp is updated only when a sound actually plays, so dropped sounds
					// do not push the window forward.
					lastStatusSound = System.currentTimeMillis();
					Activator.getDefault().getLog()
							.log(new Status(Status.INFO, "de.jaldavo.monitor.sound",  NLS.bind(Messages.SoundController_PlayStatusSound, status.getStatus()))); //$NON-NLS-1$
					TTSTimerTask task = new TTSTimerTask(1);
					task.add(new SoundPlayable(soundPath), true);
					// Status sounds use their own timer, so they run alongside alarm playback and
					// are never cancelled with it.
					statusTimer.schedule(task, 0);
				}
			}
		}	
	}

	/**
	 * Returns the field's own array rather than a copy.
	 */
	public String[] getGongItems() {
		return gongItems;
	}

	/**
	 * Unlike generateAudioPath, this match ignores case, so "dreiklang" counts as a built-in gong
	 * here but is not resolved to a file there.
	 */
	public boolean isPathBuildInGong(String path) {
		for (String s : gongItems) {
			if (s.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}
}
