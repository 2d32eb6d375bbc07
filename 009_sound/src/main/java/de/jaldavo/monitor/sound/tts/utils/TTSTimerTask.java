package de.jaldavo.monitor.sound.tts.utils;

import de.jaldavo.monitor.sound.Activator;
import de.jaldavo.monitor.sound.tts.TTSController;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class TTSTimerTask extends TimerTask {

	private int																	nbrOfRepeats	= 1;
	private int																	currentRepeat	= 1;

	private List<PlayableAbstract>								lstToPlay	= new ArrayList<PlayableAbstract>();
	private List<PlayableAbstract>								lstToPlayOnce	= new ArrayList<PlayableAbstract>();

	/**
	 * Creates a new TimerTask which is used as ticker.
	 * 
	 * @param nbrOfRepeats
	 *          the number of repeats.
	 */
	public TTSTimerTask(final int nbrOfRepeats) {
		this.nbrOfRepeats = nbrOfRepeats;
	}

	/**
	 * Adds a {@link PlayableAbstract} element.
	 * 
	 * @param pa
	 *          the playable object.
	 */
	public void add(final PlayableAbstract pa) {
		TTSTimerTask.this.add(pa, false);
	}
	
	/**
	 * Adds a {@link PlayableAbstract} element.
	 * 
	 * @param pa
	 *          the playable object.
	 * @param once
	 *          whether the element is played only on the first repeat.
	 */
	public void add(final PlayableAbstract pa,final boolean once) {
	  if(once){
	    this.lstToPlayOnce.add(pa);
	  } else {
	    this.lstToPlay.add(pa);
	  }
	}

	@Override
	public void run() {
		if (this.currentRepeat > this.nbrOfRepeats) {
			cancel();
			return;
		}
		ILog logger = Activator.getDefault().getLog();
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.SoundController_NumberOfRepeat, currentRepeat))); //$NON-NLS-1$
		if (this.currentRepeat == 1) {
		  for (PlayableAbstract pa : this.lstToPlayOnce) {
	      TTSController.getInstance().addPlayable(pa);
	    }
	    logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.TTSTimerTask_NbrOnce, lstToPlayOnce.size()))); //$NON-NLS-1$
		}
		
		for (PlayableAbstract pa : this.lstToPlay) {
			TTSController.getInstance().addPlayable(pa);
		}
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.sound", NLS.bind(de.jaldavo.monitor.sound.Messages.TTSTimerTask_Nbr, lstToPlay.size()))); //$NON-NLS-1$

		this.currentRepeat++;
	}
}
