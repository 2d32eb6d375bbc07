/*
 * Speaks one text as a playable. play logs a start entry, asks TTSController to speak the text
 * and, if a Process comes back, waits for it to exit before logging a stop entry. cancel calls
 * interrupt; if this interrupts the wait, the process is destroyed and stop is still logged.
 */
package de.jaldavo.monitor.sound.tts.impl;

import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.tts.TTSController;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TTSPlayable extends PlayableAbstract {

	/**
	 * Holds the text to speak.
	 */
	private final String textToSpeak;
	
	/**
	 * Logging.
	 */
	private ILog logger;
	
	/**
	 * @param textToSpeak the String to speak.
	 */
	public TTSPlayable(String textToSpeak) {
		super();
		this.textToSpeak = textToSpeak;
		// The logger is taken once here, so Activator's default instance must exist before
		// construction.
		logger = Activator.getDefault().getLog();
	}

	/* (non-Javadoc)
	 * @see de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract#play()
	 */
	@Override
	public void play() {
		logger.log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.TTSPlayable_Start));
		Process p = TTSController.getInstance().speak(textToSpeak);
		// A null process leaves nothing to wait for, and play goes straight to the stop entry.
		if(p != null){
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				p.destroy();
			}
		}
		logger.log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.TTSPlayable_Stop));
	}

	/* (non-Javadoc)
	 * @see de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract#cancel()
	 */
	@Override
	public void cancel() {
		interrupt();
	}

	@Override
	public String toString() {
		return "TTSPlayable [textToSpeak=" + textToSpeak + ", priority=" + priority + "]";
	}

}
