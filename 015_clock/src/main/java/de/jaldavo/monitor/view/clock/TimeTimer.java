package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.view.utils.SoundPlayer;

import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Timetask running in a time interval, updating the clock
 */
class TimeTimer extends TimerTask {
	
	/**
	 * The time to get to the accident (milliseconds once set)
	 */
	private int hilfsfrist = 10;

	/**
	 * The time to warn about the upcoming end of the Hilfsfrist (milliseconds once set).
	 */
	private int hilfsfristLimit = 2;

	/**
	 * True, when a Hilfsfrist is displayed
	 */
	private boolean showHilfsfrist;
	
    /**
     * True, when the remaining Hilfsfrist is within its warning limit
     */
    private boolean isAtLimit = false;
	/**
	 * The time in milliseconds, when the incident occurred
	 */
	private final long alarmingTimeMillis;

    public TimeTimer(long alarmingTimeMillis) {
        this.alarmingTimeMillis = alarmingTimeMillis;
    }

	/**
	 * Sets the Hilfsfrist values
	 * */
	public void setHilfsfrist(boolean showHilfsfrist, int hilfsfrist, int hilfsfristLimit){
		this.hilfsfrist = hilfsfrist*1000*60;
		this.showHilfsfrist = showHilfsfrist;
		this.hilfsfristLimit = hilfsfristLimit * 1000 * 60;
	}

    /**
     * Stops the Hilfsfrist
     */
    public void stopHilfsfrist() {
        this.showHilfsfrist = false;
    }
	
	@Override
	public void run() {
		if(!TimingController.getInstance().isAlarmRunning()){
			cancel();
			return;
		}
		long currentMillis = System.currentTimeMillis();
		long ellapsedMillis = currentMillis - alarmingTimeMillis;
		
		// Ellapsed Time
		int sec = 0;
		int min = 0;
		int h = 0;
		
		if(showHilfsfrist) {
            long hilfsfristToGo = hilfsfrist - ellapsedMillis;
			
			if ((hilfsfristToGo >= 0) && (hilfsfristToGo <= 1000)) { // the Hilfsfrist has finished
				
				if (Activator.getDefault().getPreferenceStore().getBoolean(Strings.playSound)) {
					final String filePath = Activator.getDefault().getPreferenceStore().getString(Strings.soundPath);
					if (filePath != null && !filePath.equals("")) {
						Activator
								.getDefault()
								.getLog()
								.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.clock", Messages.AlarmingTimeReceiver_HilfsfristOver));
						Thread soundThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String osFilePath = Path.fromOSString(filePath).toOSString();
									long wait = SoundPlayer.getInstance().getSoundFileLenght(osFilePath);
									SoundPlayer.getInstance().playSound(osFilePath);
									Thread.sleep(wait * 1000);
								} catch (Exception e) {
									Activator
											.getDefault()
											.getLog()
											.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.clock",
													Messages.AlarmingTimeReceiver_CouldNotPlaySound, e));
								}
							}
						});
						soundThread.start();
					}
				}

			} else if (hilfsfristToGo > 0) { // the Hilfsfrist is running
                ellapsedMillis = hilfsfristToGo;
                
                if (ellapsedMillis < hilfsfristLimit)
                	isAtLimit = true;
			} else { // the Hilfsfrist is already over
           
				isAtLimit = false;
			}
			ellapsedMillis /= 1000;
			sec = (int) (ellapsedMillis % 60);
			ellapsedMillis /= 60;
			min = (int) (ellapsedMillis % 60);
			ellapsedMillis /= 60;
			h = (int) (ellapsedMillis % 24);

		} else {
			ellapsedMillis /= 1000;
			sec = (int) (ellapsedMillis % 60);
			ellapsedMillis /= 60;
			min = (int) (ellapsedMillis % 60);
			ellapsedMillis /= 60;
			h = (int) (ellapsedMillis % 24);
		}
		
		String secString = Integer.toString(sec);
		if (secString.length() == 1)
			secString = "0".concat(secString);//$NON-NLS-1$
		
		String minString = Integer.toString(min);
		if (minString.length() == 1)
			minString = "0".concat(minString);//$NON-NLS-1$
		
		String hString = Integer.toString(h);
		if (hString.length() == 1)
			hString = "0".concat(hString);//$NON-NLS-1$
		
		final String elapsedTime = hString+":"+minString+":"+secString;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final int elapsedTimeInMinutes = min + h * 60;
		Display.getDefault().asyncExec(new Runnable() {
            // run in main thread
			@Override
			public void run() {
                for (ClockView view : TimingController.getInstance().getRegisteredViews()){
                    // Swap color, if in range of display time.
                    if(showHilfsfrist && isAtLimit){
                        view.swapFontColor();
                    }	
                    view.setElapsedTime(elapsedTimeInMinutes, elapsedTime, TimingController.getInstance().getNumberOfRecalculations() < 5);
                }
				TimingController.getInstance().incrementNumberOfRecalculations();
			}
		});
	}
}
