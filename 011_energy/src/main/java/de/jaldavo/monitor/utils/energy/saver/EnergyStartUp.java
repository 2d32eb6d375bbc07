/*
 * Runs at workbench early startup. It copies the standby and screensaver flags from the plugin
 * preference store into AlarmDataReceiver's static fields, then initializes EnergyManagement and
 * the screensaver controller, the same sequence the preference page's performOk runs after saving.
 */
package de.jaldavo.monitor.utils.energy.saver;

import de.jaldavo.monitor.utils.energy.Activator;
import de.jaldavo.monitor.utils.energy.AlarmDataReceiver;
import de.jaldavo.monitor.utils.energy.EnergyManagement;

import org.eclipse.ui.IStartup;

public class EnergyStartUp implements IStartup {

	@Override
	public void earlyStartup() {
		
		AlarmDataReceiver.IS_ENERGY_ACTIVATED = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.utils.energy.standby"); //$NON-NLS-1$
		AlarmDataReceiver.IS_SCREENSAVER_ACTIVATED = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.utils.energy.screensaver"); //$NON-NLS-1$
		
		EnergyManagement.INIT();
		
		ScreenSaverController.getInstance().init();
	}

}
