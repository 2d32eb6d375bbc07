/*
 * Drives first-start setup across three pages shown in order: welcome, password entry and licence
 * acceptance. Finishing stores the licence choice and a wizard marker in instance preferences and
 * hands the entered password to AlarmContributor; cancelling closes the dialog only once the
 * licence is accepted.
 */
package de.jaldavo.monitor.alarmcontributor.wizard;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.service.prefs.BackingStoreException;

public class InitWizard extends Wizard {

	protected StartWizardPage page1;
	protected PasswordWizardPage page2;
	protected LicenceWizardPage page3;

	public InitWizard() {
		setWindowTitle(Messages.InitWizard_Title);
	}

	@Override
	public boolean performFinish() {
		IEclipsePreferences pref = InstanceScope.INSTANCE.getNode(Activator.getPluginID());
		pref.putBoolean("de.jaldavo.monitor.fe2.licenceAccepted", page3.hasLicenceAccepted()); //$NON-NLS-1$
		pref.putBoolean("de.jaldavo.monitor.fe2.wizard.v2", true); //$NON-NLS-1$
		try {
			// flush writes the instance preferences to the backing store; without it the values
			// stay in memory only.
			pref.flush();
		} catch (BackingStoreException e) {
			// preferences could not be persisted; the wizard finishes anyway
		}
		AlarmContributor.SET_AND_SAVE_PASSWORD(page2.getPw());
		return true;
	}


	@Override
	public void addPages() {
		page1 = new StartWizardPage();
		page2 = new PasswordWizardPage();
		page3 = new LicenceWizardPage();
		addPage(page1);
		addPage(page2);
		addPage(page3);
	}

	@Override
	public boolean performCancel() {
		super.performCancel();
		// Returning false makes the JFace dialog stay open, so cancel is refused until the licence
		// box is ticked.
		if(page3.hasLicenceAccepted()) return true;
		return false;
	}
}
