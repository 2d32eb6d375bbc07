package de.jaldavo.monitor.sound.tts;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.Messages;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;
import de.jaldavo.monitor.sound.tts.utils.PlayableComparator;
import de.jaldavo.monitor.sound.tts.utils.TTSExecuterWorker;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This controller works as a wrapper for the bundled TTS executable.
 */
public class TTSController {

	private static TTSController INSTANCE;
	
	public static TTSController getInstance(){
		if(INSTANCE == null){
			INSTANCE = new TTSController();
		}
		return INSTANCE;
	}
	
	/**
	 * Holds true if the TTS is ready to use.
	 */
	private boolean isReady = false;
	
	/**
	 * Holds the tts exe.
	 */
	private File ttsExe;
	
	/**
	 * Holds all {@link PlayableAbstract}s as a queue. 
	 */
	private final PriorityQueue<PlayableAbstract> queue;
	
	/**
	 * Holds the lock on manipulating the queue.
	 */
	private final Lock lock = new ReentrantLock();
	
	/**
	 * Holds the current TTS process.
	 */
	private Process currentProcess = null;
	
	/**
	 * Holds a single thread executor service for sequental executions.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Logging.
	 */
	private ILog logger;

	/**
	 * Creates a new TTS controller.
	 * 
	 */
	public TTSController(){
		logger = Activator.getDefault().getLog();
		queue = new PriorityQueue<>(10, new PlayableComparator());
		try {
			URL url = new URL("platform:/plugin/de.jaldavo.monitor.sound/tts/TTS.exe");
			url = FileLocator.find(url);
			url = FileLocator.toFileURL(url);
			ttsExe = new File(url.getPath());
			isReady = true;
		} catch (Exception e) {
			logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_CouldNotLoad, e));
		}
	}
	
	/**
	 * Returns a list of {@link TTSVoice}s available in the system.
	 * @return the voices.
	 */
	public List<TTSVoice> getLstOfVoices(){
		List<TTSVoice> lst = new ArrayList<>();
		
		if(isReady == false){
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_CouldNotLoadListOfVoices));
			return lst;
		}
		try {
			Process p = Runtime.getRuntime().exec(NLS.bind("\"{0}\" --list", ttsExe.getAbsolutePath()));
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
			String s;
			TTSVoice voice = null;
			while((s = r.readLine()) != null){
				if(s.startsWith("Name")){ 
					if(voice == null){
						voice = new TTSVoice();
					}
					voice.setName(s.substring(6));
				}
				if(s.startsWith("Description")){ 
					voice.setDescription(s.substring(13));
				}
				if(s.startsWith("Gender")){ 
					voice.setGender(s.substring(8));
				}
				if(s.startsWith("Culture")){
					voice.setCulture(s.substring(9));
					lst.add(voice);
					voice = null;
				}

			}
			if(voice != null){
				lst.add(voice);
			}
			
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_VoicesNotLoaded, e));
		}
		return lst;
	}
	
	/**
	 * Adds a {@link PlayableAbstract} to the queue.
	 * @param playable the {@link PlayableAbstract}.
	 */
	public void addPlayable(PlayableAbstract playable){
		lock.lock();
		
		playable.setTimestamp(System.currentTimeMillis());
				
		queue.add(playable);
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.TTSController_Added, queue.size())));
		executor.execute(new TTSExecuterWorker());
		
		lock.unlock();
	}
	
	public String createTextForTTS(AlarmData ad){
		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.text");
		Pattern pattern = Pattern.compile("&[\\w_]*&", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(tmp);
		while(matcher.find()){
			String value = matcher.group();
			value = value.replaceAll("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
			/*
			 * Special abbreviation handling for AAOs.
			 */
			if(value.equals("aao")){ //$NON-NLS-1$
				AAOKeyword aao = null;
				for (int i = 0; i < 5; i++) {
					aao = StatusController.getInstance().getCurrentAAO();
					if(aao != null){
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(aao == null){
					tmp = tmp.replaceAll(matcher.group(),de.jaldavo.monitor.sound.Messages.SoundController_NoAAOActive);
					continue;
				}
				tmp = tmp.replaceAll(matcher.group(),aao.getSpeakableText(!Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.aao")));
			}
			/*
			 * Regular parameters
			 */
			else{
				tmp = tmp.replaceAll(matcher.group(), ad.getParameter(value));
			}
		}
		return optimizeTextForTTS(tmp);
	}
	
	
	/**
	 * Optimizes a string for better pronunciation.
	 * @param text the text.
	 * @return the new and hopefully better text.
	 */
	private String optimizeTextForTTS(String text){
		if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.sound.tts.optimize") == false){
			return text;
		}
		text = text.replaceAll("[:\\|]", "."); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("/", " "); //$NON-NLS-1$ //$NON-NLS-2$
		text = text.replaceAll("-", " Strich "); //$NON-NLS-1$ //$NON-NLS-2$
		
		StringBuffer buf = new StringBuffer(text);
		
		/*
		 * Replace the first five-digit number with spaced digits, as the
		 * TTS will read them as thousands otherwise.
		 */
		Pattern pattern = Pattern.compile("(\\d){5}", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(text);
		if(matcher.find()){
			String plz = matcher.group();
			buf.delete(matcher.start(), matcher.end());
			StringBuffer b = new StringBuffer();
			for(char c : plz.toCharArray()){
				b.append(c).append(" "); //$NON-NLS-1$
			}
			buf.insert(matcher.start(), b.toString().trim());
		}
		
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.SoundController_OptimizedText, buf.toString())));

		return buf.toString();
	}
	
	/**
	 * Clears the queue.
	 */
	public void clearQueue(){
		lock.lock();
		queue.clear();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_Deleted));
		lock.unlock();
	}
	
	/**
	 * Returns the next text to play.
	 * @return the next text to play.
	 */
	public PlayableAbstract next(){
		lock.lock();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", queue.toString()));
		PlayableAbstract pa = queue.poll();
		lock.unlock();
		return pa;
	}	
	
	/**
	 * Reads a text by the preferences.
	 * @param text the text to read.
	 * @return the current process of the running TTS.
	 */
	public Process speak(String text){
		try {
			String voice = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.voice");
			// Quotes in the text would break out of the quoted argument
			if(text != null){
				text = text.replace("\"", "");
			}
			String path;
			if(voice == null || voice.isEmpty() ){
				path = String.format("\"%s\" -i \"%s\"", ttsExe.getAbsolutePath(), text);
			}else{
				path = String.format("\"%s\" -i \"%s\" --voice \"%s\"", ttsExe.getAbsolutePath(), text, voice);
			}
			logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.TTSController_Read, text, path)));
			currentProcess = Runtime.getRuntime().exec(path);
			return currentProcess;
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_CouldNotRead, e));
			return null;
		}
	}
	
	/**
	 * Stops any process of the TTS.
	 */
	public void stop(){
		try {
			if(currentProcess != null){
				currentProcess.destroyForcibly();
			}
			currentProcess = null;
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.TTSController_CouldNotStopTTS));
		}
	}
}
