/*
 * Plays one sound file as a playable. play resolves the name through SoundController, asks
 * SoundPlayer for the length in seconds and starts playback. It then sleeps for that length, so
 * play returns only once the sound should be over. cancel calls interrupt, which can cut that
 * sleep short and skip the final log entry.
 */
package de.jaldavo.monitor.sound.tts.impl;

import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.SoundController;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;
import de.jaldavo.monitor.view.utils.SoundPlayer;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class SoundPlayable extends PlayableAbstract {

	/**
	 * Holds the sound file.
	 */
	private String soundFile;

	/**
	 * Instantiates a new Sound Playable.
	 * @param soundFile the file to play.
	 */
	public SoundPlayable(String soundFile) {
		super();
		this.soundFile = soundFile;
	}

	/* (non-Javadoc)
	 * @see de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract#play()
	 */
	@Override
	public void play() {
		ILog logger = Activator.getDefault().getLog();
		File f = new File(SoundController.getInstance().generateAudioPath(soundFile));
		// A missing path or a directory is logged as an error and nothing is played.
		if(!f.exists() || f.isDirectory()) {
			logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.SoundPlayalbe_InvalidFile, soundFile)));
		   return;
		}
		// Overwrites soundFile with the resolved absolute path, so later logs and toString show
		// that path instead of the given name.
		soundFile = f.getAbsolutePath();
		int soundLength = SoundPlayer.getInstance().getSoundFileLenght(soundFile);
		// A length of zero or less returns silently, without playback or logging.
		if(soundLength <= 0){
			return;
		}
		// Adds one second of margin to the wait: a length of 4 gives a 5000 ms sleep.
		soundLength += 1;
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.SoundPlayalbe_Length,soundFile,soundLength)));
		try {
			SoundPlayer.getInstance().playSound(soundFile);
		} catch (FileNotFoundException e) {
			// A FileNotFoundException is only logged; the sleep below still runs.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.SoundController_DoesNotExist, soundFile)));
		}
		try {
			// If interrupted, play returns at once, so the "played" entry is only logged after a
			// full wait.
			Thread.sleep(soundLength * 1000);
		} catch (InterruptedException e) {
			return;
		}
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", de.jaldavo.monitor.sound.Messages.SoundPlayalbe_Played));
	}

	@Override
	public void cancel() {
		interrupt();
	}
	
	@Override
	public String toString() {
		return "SoundPlayalbe [soundFile=" + soundFile + ", priority=" + priority + "]";
	}

}
