package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class for playing sound files.
 * <br/>
 * Every sound file is sent to this class to get played.
 * This implementation will only play one sound at a time!
 * If another sound file was send, the currently playing sound will be stopped
 * and the new one will be playing immediately.
 */
public class SoundPlayer {

	/** Current AudioThread, only one Thread is playing at a time */
	private AudioThread currentThread;
	/** Object which will manage the sound */
	private Clip currentClip;
	/** List of Listeners, which are interested when a sound has stopped playing */
	private final List<SoundNotification> listeners = new ArrayList<SoundNotification>();

	/**
	 * Created lazily on the first call. Every caller shares this one instance, so all callers
	 * share one clip, one playback thread and one listener list.
	 */
	private static SoundPlayer INSTANCE;

	public static SoundPlayer getInstance() {
		if (INSTANCE == null)
			INSTANCE = new SoundPlayer();
		return INSTANCE;
	}

	/**
	 * Plays a new sound.
	 * <br/><br/>
	 * {@code stopCurrentlyRunning} decides whether the currently running playback should be stopped.
	 * If {@code stopCurrentlyRunning} is set to [false] and a sound is still running, the new sound file
	 * is <b>NOT</b> played and the running one keeps playing.
	 *
	 * @param file A path to an encoded .wav file
	 * @param stopCurrentlyRunning Flag, if the currently running sound should be stopped first
	 * @throws FileNotFoundException
	 */
	public void playSound(String file, boolean stopCurrentlyRunning) throws FileNotFoundException{
		try {
			if (currentClip != null) {
				// If the caller asked not to interrupt and a clip is still running, the request is
				// only logged and dropped. The method returns normally, without an exception.
				if (!stopCurrentlyRunning && currentClip.isRunning()) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils", Messages.SoundPlayer_NotCanceling));
					return;
				}
				currentClip.stop();
			}

			// Interrupting ends the old thread's sleep early. It then skips its listener
			// notification, and its finally block stops and closes its clip.
			if (currentThread != null && currentThread.isAlive())
				currentThread.interrupt();

			File f = new File(file);
			// This check runs after the old sound has been stopped, so a missing file still
			// silences the current sound.
			if (!f.isFile() || !f.exists())
				throw new FileNotFoundException(Messages.SoundPlayer_NotFound);

			currentThread = new AudioThread(file);
			currentThread.start();
		} catch (Exception e) {
			// Only FileNotFoundException reaches the caller. Every other failure is logged and
			// swallowed.
			if (e instanceof FileNotFoundException)
				throw e;
			else
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils", Messages.SoundPlayer_CouldNotPlayAudio, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Plays a new sound. The currently playing sound will be stopped.
	 *
	 * @param file A path to an encoded .wav file
	 * @throws FileNotFoundException If the sample is not available
	 */
	public void playSound(String file) throws FileNotFoundException {
		this.playSound(file, true);
	}

	/**
	 * Gets the length of an encoded audio file and returns the number of seconds as Integer.
	 * One second will be added as padding, so the sound can be fully played until it is stopped.
	 *
	 * @param file A path to an encoded .wav file
	 * @return the length of the media file in seconds
	 */
	public int getSoundFileLenght(String file) {
		try (AudioInputStream aStream = AudioSystem.getAudioInputStream(new File(file).toURI().toURL())) {
			double framerate = aStream.getFormat().getFrameRate();
			long framelength = aStream.getFrameLength();
			// For example, 88200 frames at 44100 frames per second is 2.0 s, which stays 2 after
			// ceil and becomes 3 with the padding. A 1.2 s file also gives 3.
			double seconds = framelength / framerate;
			seconds = Math.ceil(seconds);
			seconds += 1; // add one second as padding
			return (int) seconds;
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils", Messages.SoundPlayer_LengthError, e)); //$NON-NLS-1$
			// -1 signals failure. Callers that use the value as a duration must check for it.
			return -1;
		}
	}

	/**
	 * Stops the currently playing sound
	 */
	public void stopCurrentSound(){
		if (currentThread != null && currentThread.isAlive())
			currentThread.interrupt();

		if (currentClip != null)
			currentClip.stop();
	}

	class AudioThread extends Thread{

		private final String file;

		public AudioThread(String file) {
			this.file = file;
		}

		@Override
		public void run(){
			Clip clip = null;
			try(AudioInputStream inputStream = AudioSystem.getAudioInputStream(new File(file));) {
				// This value is the sleep time below. A -1 from a failed lookup makes Thread.sleep
				// throw, so the clip is stopped at once in finally.
				int length = getSoundFileLenght(file);

				clip = AudioSystem.getClip();
				// The clip is stored in the shared field so that playSound and stopCurrentSound,
				// called from other threads, can stop it.
				currentClip = clip;
				currentClip.open(inputStream);
				currentClip.start();

				// The end of playback is timed by sleeping for the padded length, not by a clip
				// event. An interrupt skips the notification below, and the listeners stay
				// registered.
				Thread.sleep(length*1000);

				for (SoundNotification not : listeners)
					not.notifySoundEnded();
				// Clearing makes each registration fire only once, after the first playback that
				// completes.
				listeners.clear();

				currentClip.close();
				currentClip.drain();
				currentClip = null;
			}catch(Exception e){
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils", Messages.SoundPlayer_CouldNotPlayAudio, e)); //$NON-NLS-1$
			} finally{
				if (currentClip != null) {
					currentClip.stop();
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils", Messages.SoundPlayer_AudioStopped)); //$NON-NLS-1$
				}
				if (clip != null)
					clip.close();
			}
		}

	}

	/**
	 * Registers a listener which will be informed after a file has finished playing.
	 * Every listener will only be informed after the <b>next</b> playing has ended, not the currently playing!
	 *
	 * @param not A class which implements {@link SoundNotification}
	 */
	public void addNotifier(SoundNotification not){
		// A listener that is already registered is not added a second time.
		if (!this.listeners.contains(not)) this.listeners.add(not);
	}

	/**
	 * Notify all registered listeners.
	 * You normally don't need to call this method, it is invoked automatically
	 * after a sound has finished playing.
	 */
	public void notifyListeners(){
		// Unlike the end of playback, this does not clear the list, so listeners stay registered.
		for(SoundNotification not : listeners) not.notifySoundEnded();
	}


}
