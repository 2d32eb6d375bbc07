/*
 * Asks the shared TTS controller for its next playable item, logs whether one was available, and
 * plays it if so. Each run calls next only once, so it handles at most one item.
 */
package de.jaldavo.monitor.sound.tts.utils;

import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.tts.TTSController;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Simple runnable which is responsible for playing the next playable element
 * from the TTS engine.
 *
 *
 */
public class TTSExecuterWorker implements Runnable {

    @Override
    public void run() {
        final ILog logger = Activator.getDefault().getLog();
        final PlayableAbstract pa = TTSController.getInstance().next();

        // A null result means nothing is waiting, so the run only logs that and returns without
        // playing anything.
        if (pa == null) {
            logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", Messages.TTSExecuterWorker_Empty)); //$NON-NLS-1$
        } else {
            logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", Messages.TTSExecuterWorker_Working)); //$NON-NLS-1$
            pa.play();
        }
    }

}
