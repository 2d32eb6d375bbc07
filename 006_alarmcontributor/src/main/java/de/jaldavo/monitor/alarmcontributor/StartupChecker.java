/*
 * Runs at workbench startup. It shows the InitWizard while a preference flag is unset, starts
 * OutageController, and connects MQTT on a background thread when that is enabled in the
 * preference store. The wizard is queued onto the UI thread with asyncExec, so the outage
 * controller and the MQTT connection start without waiting for it.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.alarmcontributor.alive.OutageController;
import de.jaldavo.monitor.alarmcontributor.mqtt.MqttConnectionHandler;
import de.jaldavo.monitor.alarmcontributor.wizard.InitWizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class StartupChecker implements IStartup {

		public void earlyStartup() {
			IEclipsePreferences pref = InstanceScope.INSTANCE.getNode(Activator.getPluginID());
			boolean wizardAccepted = pref.getBoolean("de.jaldavo.monitor.fe2.wizard.v2", false);
			if(!wizardAccepted) {
				// earlyStartup is called off the UI thread, so dialog work must be queued onto the
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						WizardDialog wizard = new WizardDialog(Display.getDefault().getActiveShell(), new InitWizard());
						wizard.create();
						wizard.getShell().setSize(600, 700);
						wizard.setTitleAreaColor(new RGB(255, 0, 0));
						// center the wizard on the primary monitor
						Monitor primary = wizard.getShell().getDisplay().getPrimaryMonitor();
					    Rectangle bounds = primary.getBounds();
					    Rectangle rect = wizard.getShell().getBounds();
					    
					    // Example: a 1920x1080 monitor at 0,0 and the 600x700 shell give x = 660
					    // and y = 190.
					    int x = bounds.x + (bounds.width - rect.width) / 2;
					    int y = bounds.y + (bounds.height - rect.height) / 2;
					    wizard.getShell().setLocation(x, y);
						int code = wizard.open();
						// A return code of 256 from the wizard closes the whole workbench.
						if(code == 256) {
							PlatformUI.getWorkbench().close();
						}
					}
				});
			}
			
			OutageController.getInstance().start();
			
			if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.contributor.connect.active")) {
				// Connecting runs on its own thread, so earlyStartup returns without waiting for
				// the MQTT connection.
				Thread d = new Thread(new Runnable() {
					
					@Override
					public void run() {
						Status status = new Status(IStatus.INFO, Activator.getPluginID(), Messages.Controller_Connecting);
						StatusManager.getManager().handle(status,StatusManager.LOG);
						MqttConnectionHandler.getInstance().connect();
						
					}
				});
				d.start();
			}


		}
	
}
