package de.jaldavo.monitor.sound.tts.impl;

import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TTSBalabolka extends PlayableAbstract {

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
	public TTSBalabolka(String textToSpeak) {
		super();
		this.textToSpeak = textToSpeak;
		logger = Activator.getDefault().getLog();
	}

	/* (non-Javadoc)
	 * @see de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract#play()
	 */
	@Override
	public void play() {
		logger.log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.TTSBalabolka_Started));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(textToSpeak), null);
		logger.log(new Status(IStatus.INFO,"de.jaldavo.monitor.sound",Messages.TTSBalabolka_Stopped));
	}

	@Override
	public void cancel() {
		// Nothing to cancel, the text is only handed over via the clipboard.
	}

	@Override
	public String toString() {
		return "TTSBalabolka [textToSpeak=" + textToSpeak + ", priority=" + priority + "]";
	}

}
