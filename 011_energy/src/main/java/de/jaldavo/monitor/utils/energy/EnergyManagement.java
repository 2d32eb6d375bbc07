/*
 * Controls the display of the alarm monitor. It turns the monitor off or wakes it by running an
 * external command-line tool whose path comes from the preference store. It keeps a screensaver
 * from starting by simulating a Shift key press and a small mouse move with an AWT Robot. All
 * state is static: INIT loads the tool path and the pointer position, and isEnergyManagementReady
 * can load the path later and checks that the file exists. STANDBY and WAKEUP log an error and
 * return while the path is unset.
 */
package de.jaldavo.monitor.utils.energy;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Random;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class EnergyManagement {

	/**
	 * Created lazily by CANCEL_SCREENSAVER; if creation fails, for example without a display, the
	 * exception is logged there and the next call tries again.
	 */
	private static Robot robot;
	/**
	 * Path of the executable, or null while the preference is empty.
	 */
	private static String nircmd;
	/**
	 * Last pointer position, reused when MouseInfo reports none; before any position is known, the
	 * centre of the screen is used.
	 */
	private static Point lastKnownPoint;
	private static final Random random = new Random();

	public static void INIT(){
		//Check if the PreferencStore was set yet (if not nircmd will be set to null).
		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.energcy.nircmd");
		// An empty preference is stored as null, which makes STANDBY and WAKEUP log an error
		// instead of running a command.
		nircmd = tmp.equals("") ? null : tmp;
		if(MouseInfo.getPointerInfo() != null) lastKnownPoint = MouseInfo.getPointerInfo().getLocation();
	}

	public static void STANDBY(){
		try{
			if(nircmd == null){
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.EnergyManagement_nircmdNotFound));
				return;
			}

			// exec starts the tool with "monitor off" and does not wait for it, so the info log
			// only confirms that the process was started.
			Runtime.getRuntime().exec(NLS.bind("\"{0}\" monitor off", nircmd));
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.AlarmDataReceiver_Standby));
		}catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.Standby_ErrorStandby, e));
		}
	}

	public static void WAKEUP() {
		try{
			if(nircmd == null){
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.EnergyManagement_nircmdNotFound));
				return;
			}

			// Wakes the display by having the tool send a Ctrl key press; as with STANDBY, the
			// result of the process is not checked.
			Runtime.getRuntime().exec(NLS.bind("\"{0}\" sendkeypress ctrl", nircmd));
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.AlarmDataReceiver_Wakeup));

		}catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.Standby_ErrorWakeup, e));
		}
	}

	public static void CANCEL_SCREENSAVER() {
		try {
			
			if(robot == null) robot = new Robot();
			
			robot.keyPress(KeyEvent.VK_SHIFT);
			// The key is held for 50 ms before release, which blocks the calling thread, including
			// the timer thread, for that time.
			Thread.sleep(50);
			robot.keyRelease(KeyEvent.VK_SHIFT);
			
			if(MouseInfo.getPointerInfo() != null){
				lastKnownPoint = MouseInfo.getPointerInfo().getLocation();
			}else if(lastKnownPoint == null){
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				double width = screenSize.getWidth();
				double height = screenSize.getHeight();
				// Example: a 1920x1080 screen gives the point (960, 540).
				lastKnownPoint = new Point(((int) width)/2, ((int) height)/2);
			} 
			
			// Moves the pointer 10 pixels diagonally, down-right or up-left at random, so repeated
			// calls keep producing input without drifting away from the pointer's position.
			if(random.nextBoolean()){
				robot.mouseMove(((int) lastKnownPoint.getX() + 10), ((int) lastKnownPoint.getY() + 10));
			}else{
				robot.mouseMove(((int) lastKnownPoint.getX() - 10), ((int) lastKnownPoint.getY() - 10));
			}
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils.energy", Messages.EnergyManagement_CancelScreensaver));
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.EnergyManagement_CouldNotStopScreenSaver , e));
		}		
	}

	/**
	 * The path is loaded lazily when INIT found none. Example: a path set later but pointing to a
	 * deleted file is stored, an error is logged, and the method returns false.
	 */
	public static boolean isEnergyManagementReady() {
		if(nircmd == null){
			String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.energcy.nircmd");
			if(tmp.equals("")) return false;
			nircmd = tmp;
		}
		
		File tmp = new File(nircmd);
		if(tmp.exists()){
			return true;
		}else{
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils.energy", Messages.EnergyManagement_nircmdNotFound));
			return false;
		}

	}
}
