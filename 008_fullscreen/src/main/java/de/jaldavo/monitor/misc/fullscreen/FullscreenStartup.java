/*
 * Enters fullscreen on workbench start when the atStartup preference is set.
 */
package de.jaldavo.monitor.misc.fullscreen;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;

public class FullscreenStartup implements IStartup {

	public void earlyStartup() {
		boolean fullscreen = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.misc.fullscreen.atStartup");
		if(fullscreen) {
			// earlyStartup runs off the UI thread, so the toggle is queued on the display thread;
			// from the initial off state it switches fullscreen on.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					FullscreenHandler.SET_FULLSCREEN();
				}
			});
		}
	}

}
