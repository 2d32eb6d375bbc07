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
import java.util.Optional;
import java.util.Set;
import java.util.Timer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;

public class SoundController {

	private static SoundController controller;
	private final String[] gongItems = new String[] {"3_Hoch", "3_Tief", "4_Tief", "Doppel_Schnell_Hoch", "Doppel_Schnell_Tief","Dreiklang"};
	private Map<String,String> data;
	private boolean hasAlarm = false;
	private boolean useInternalTTSEngine = true;
	private final List<String> keys = new ArrayList<>();
	private Timer timer = new Timer();
	private Timer statusTimer = new Timer();
	private IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
	private static final int MIN_DELAY = 5000;
	private long lastStatusSound = 0;

	public static SoundController getInstance() {
		if(controller == null) {
			controller = new SoundController();
			controller.loadData();
		}
		return controller;
	}

	/**
	 * Adds a new sound for a key. If there is already a sound for the key a {@link SoundException} will be thrown
	 * @param keyword key of the sound
	 * @param filePath absolute path to the new sound file
	 * @throws SoundException if keyword already exists
	 */
	public void addSound(String keyword, String filePath) throws SoundException {
		if(data.containsKey(keyword)) {
			throw new SoundException(NLS.bind(Messages.SoundController_KeywordExists,keyword));
		}
		data.put(keyword, filePath);
	}

	public String generateAudioPath(String pathPart) {
		for(String gong : gongItems) {
			if(gong.equals(pathPart)) {
				Bundle bundle = Platform.getBundle("de.jaldavo.monitor.sound");
				Path path = new Path("gong/");
				URL fileURL = FileLocator.find(bundle, path, null);
				try {
					fileURL = FileLocator.toFileURL(fileURL);

					File sound = new File(String.format("%s/%s.wav", fileURL.getPath(),pathPart));
					return sound.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return pathPart;
	}

	public void setSound(String keyword, String filePath) {
		data.put(keyword, filePath);
	}

	/**
	 * Returns the soundPath for the given {@link AlarmData}. Since we are using multiple rules to determine the correct
	 * sound path this method will return null if we cannot find a sound path for the given alarm.
	 * @param ad matching alarm
	 * @return absolute path if we have a matching sound path, null if not
	 */
	private String getSoundForAlarm(AlarmData ad) {
		String source = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.source");
		String soundPath = null;

		// check if the current selected text source for the alarm is not empty
		if(!ad.getParameter(source).equals("")) {
			String text = ad.getParameter(source).toLowerCase();
			// this way find the longest fitting keyword and it will be our sound
			for(String keyword : keys) {
				if(text.indexOf(keyword.toLowerCase()) != -1) {
					soundPath = data.get(keyword);
					break;
				}
			}
		}

		// if we cannot find a sound for the current alarm use a default sound if one is defined, else return null
		if(soundPath == null && data.containsKey("Default")) {
			soundPath = data.get("Default");
		}
		return soundPath;
	}

	/**
	 * Removes a sound with the given keyword
	 * @param keyword key of the sound
	 * @throws SoundException if keyword not exists
	 */
	public void removeSound(String keyword) throws SoundException {
		if(!data.containsKey(keyword)) {
			throw new SoundException(NLS.bind(Messages.SoundController_KeywordDoesNotExist,keyword));
		} 
		data.remove(keyword);
	}

	public Set<String> getKeywords() {
		return data.keySet();
	}

	public String getSoundPath(String keyword) {
		if(!data.containsKey(keyword)) {
			return "";
		}
		return data.get(keyword);
	}

	/**
	 * Loads the settings file and sets the state
	 */
	private void loadData() {
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File stateFile = stateLocation.append("soundSettings.txt").toFile();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile),"Cp1252"));
			
			String json = reader.readLine();
			Type collectionType = new TypeToken<Map<String,String>>() {}.getType();
			
			data = Helper.gson.fromJson(json, collectionType);
			
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_Loaded));
		} catch (FileNotFoundException e1) {
			// this is okay the user simply has not written or created any sounds in the program yet
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", Messages.SoundController_ErrorLoading, e));
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {}
			}
			if(data == null) {
				data = new HashMap<>();
			}
			orderKeys();
		}

		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.mode");
		if(tmp.isEmpty()) {
			useInternalTTSEngine = true;
		} else {
			useInternalTTSEngine = ETTSMode.valueOf(tmp) == ETTSMode.INTERNAL;
		}
	}

	private void orderKeys() {
		keys.clear();
		for(String s : data.keySet()) {
			keys.add(s);
		}
		Collections.sort(keys, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				if(o1.length() > o2.length()) {
					return -1;
				} else if(o1.length() < o2.length()) {
					return 1;
				}
				return 0;
			}
		});
	}

	/**
	 * Saves the settings file that are currently active
	 */
	public void saveData() {
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final File stateFile = stateLocation.append("soundSettings.txt").toFile();
		try {
			PrintWriter writer = new PrintWriter(stateFile,"Cp1252");
			
			String json = Helper.gson.toJson(data);
			writer.println(json);
			
			writer.flush();
			writer.close();
			orderKeys();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", Messages.SoundController_Saved));
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",e.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
		}
	}

	public void clear() {
		keys.clear();
		data.clear();
	}



	private AlarmData currentAlarm = null;

	public void speakCurrentAlarm(boolean isIntelligent) {
		if(currentAlarm == null) {
			return;
		}

		Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.SoundController_Triggered));
		if(isIntelligent) {
			long diff = (System.currentTimeMillis() - currentAlarm.getLastChanged().getTime())/1000/60;
			if(diff > 10) {
				Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.SoundController_TooOld));
				return;
			}

			if(!currentAlarm.getParameter("lastTimeSpoken").equals("")) {
				diff = (System.currentTimeMillis() - Long.parseLong(currentAlarm.getParameter("lastTimeSpoken")))/1000;
				if(diff < 60) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.SoundController_TooOften));
					return;
				}
			}
		}

		String text = TTSController.getInstance().createTextForTTS(currentAlarm);
		PlayableAbstract pa;
		if(useInternalTTSEngine) {
			pa = new TTSPlayable(text);
		} else {
			pa = new TTSBalabolka(text);
		}
		String soundBeforeTTS = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.sound");
		TTSTimerTask task = new TTSTimerTask(1);
		if(!soundBeforeTTS.isEmpty()) task.add(new SoundPlayable(soundBeforeTTS));//Added to the same task as TTS
		task.add(pa);
		
		timer.schedule(task, 0);

		currentAlarm.getParameters().put("lastTimeSpoken", System.currentTimeMillis()+"");
	}

	public boolean isReady() {
		return true;
	}

	public boolean isUseInternalTTSEngine() {
		return useInternalTTSEngine;
	}

	public void setUseInternalTTSEngine(boolean useInternalTTSEngine) {
		this.useInternalTTSEngine = useInternalTTSEngine;
	}

	public void handleAlarm(AlarmData ad) {
		if(ad == null) {
			if(hasAlarm) {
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
		
		switch(ad.getDataState()) {
			case UPDATE:
				
				// Check if we should play some gong sounds after an update. But we should not play them if this is a repeated alarm because else we will play lots of unnecessary sounds.
				if(pref.getBoolean(SoundPreferenceInitializer.SOUND_ON_UPDATE) && !ad.isRepeated()) {
					
					Optional<String> soundFile = getFilePathForUpdateSound();
					if(soundFile.isPresent()) {
		
						TTSTimerTask task = new TTSTimerTask(1);
						task.add(new SoundPlayable(soundFile.get()),true);
						statusTimer.schedule(task, 0);
					}
				}
				
				break;
				
			default:
				
				if(ad.getAlarmType() == EAlarmType.ALARM || ad.getAlarmType() == EAlarmType.PREALARM) {
					if(pref.getBoolean("de.jaldavo.monitor.sound.active") || pref.getBoolean("de.jaldavo.monitor.sound.tts.active")) {
						
						currentAlarm = ad;
						hasAlarm = true;
						if(ad.isSilent()) return;//Should not play, if user wants to be silent
						if(ad.isRepeated()) return; //Should not play, if an alarm is being repeated
						
						TTSTimerTask task = new TTSTimerTask(pref.getInt("de.jaldavo.monitor.sound.tts.repeat"));
						
						// check if the user wants to have a sound
						
						if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.active")) {
							String soundPath = getSoundForAlarm(ad);
							if(soundPath != null) task.add(new SoundPlayable(soundPath), true);
						}
	
						int secondsBetweenRepeats = pref.getInt("de.jaldavo.monitor.sound.tts.repeat.seconds");
						
						if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.tts.active")) {
							String text = TTSController.getInstance().createTextForTTS(currentAlarm);
							PlayableAbstract pa;
							if(useInternalTTSEngine) {
								pa = new TTSPlayable(text);
							} else {
								pa = new TTSBalabolka(text);
							}
							String soundBeforeTTS = pref.getString("de.jaldavo.monitor.sound.tts.sound");
							if(!soundBeforeTTS.isEmpty()) task.add(new SoundPlayable(soundBeforeTTS));//Added to the same task as TTS
							task.add(pa);
						}
						
						timer.cancel();
						timer.purge();
						timer = new Timer();
						timer.schedule(task, 0,secondsBetweenRepeats * 1000);
						
					}
				}
	
				if(ad.getAlarmType() == EAlarmType.STATUS) {
					EStatus status = EStatus.getStatus(ad.getParameter("status"));
					if(status != null) {
						String soundPath = pref.getString("de.jaldavo.monitor.sound.status." + status.getStatus());
						if(!soundPath.isEmpty()) {
	
							// for Status only play sound every 5 seconds (min) so if you quickly change between status the program does not
							// start to play to many sounds simultaneously
							boolean isPlayingAllowed = true;
							if(lastStatusSound != 0) {
								long diff = System.currentTimeMillis() - lastStatusSound;
								if(diff < MIN_DELAY) {
									isPlayingAllowed = false;
								}
							}
	
							if(!isPlayingAllowed) {
								Activator.getDefault().getLog().log(new Status(IStatus.WARNING,"de.jaldavo.monitor.sound",Messages.SoundController_CancelSound));
								return;
							}
	
							lastStatusSound = System.currentTimeMillis();
	
							Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",NLS.bind(Messages.SoundController_PlayStatusSound, status.getStatus())));
	
							TTSTimerTask task = new TTSTimerTask(1);
							task.add(new SoundPlayable(soundPath),true);
							statusTimer.schedule(task, 0);
						}
					}
				}
		}
	}

	public String[] getGongItems() {
		return gongItems;
	}
	
	public boolean isPathBuildInGong(String path) {
		for(String s : gongItems) {
			if(s.equalsIgnoreCase(path))
				return true;
		}
		
		return false;
	}
	
	public Optional<String> getFilePathForUpdateSound() {
		// Try to return the gong sound
		Bundle bundle = Platform.getBundle("de.jaldavo.monitor.sound");
		Path path = new Path("gong/");
		URL fileURL = FileLocator.find(bundle, path, null);
		try {
			fileURL = FileLocator.toFileURL(fileURL);

			File sound = new File(String.format("%s/alert_update.wav", fileURL.getPath()));
			if(sound.exists()) return Optional.of(sound.getAbsolutePath());
		} catch (IOException e2) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING,"de.jaldavo.monitor.sound", "alert_update.wav konnte nicht gefunden werden"));
		}
		return Optional.empty();
	}
}
