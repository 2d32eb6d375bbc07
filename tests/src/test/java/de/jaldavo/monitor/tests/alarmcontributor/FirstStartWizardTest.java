package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.wizard.InitWizard;
import de.jaldavo.monitor.tests.UI;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class FirstStartWizardTest {

	@Test
	public void wizardOpensAtFirstStartAndStoresPasswordAndAcceptance() throws Exception {
		WizardDialog[] dialog = new WizardDialog[1];
		for (int i = 0; i < 100 && dialog[0] == null; i++) {
			Display.getDefault().syncExec(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (s.getData() instanceof WizardDialog && ((WizardDialog) s.getData()).getCurrentPage().getWizard() instanceof InitWizard)
						dialog[0] = (WizardDialog) s.getData();
			});
			Thread.sleep(200);
		}
		assertNotNull("first-start wizard not open", dialog[0]);
		Display.getDefault().syncExec(() -> {
			Shell shell = dialog[0].getShell();
			for (IWizardPage page : dialog[0].getCurrentPage().getWizard().getPages()) {
				Text pw = UI.find(page.getControl(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
				if (pw != null)
					pw.setText("test");
				Button accept = UI.find(page.getControl(), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
				if (accept != null) {
					accept.setSelection(true);
					accept.notifyListeners(SWT.Selection, null);
				}
			}
			UI.find(shell, Button.class, b -> Integer.valueOf(IDialogConstants.FINISH_ID).equals(b.getData())).notifyListeners(SWT.Selection, null);
			assertTrue("wizard not closed", shell.isDisposed());
		});
		assertTrue(InstanceScope.INSTANCE.getNode(Activator.getPluginID()).getBoolean("de.jaldavo.monitor.fe2.wizard.v2", false));
		assertTrue(InstanceScope.INSTANCE.getNode(Activator.getPluginID()).getBoolean("de.jaldavo.monitor.fe2.licenceAccepted", false));
		assertEquals("test", AlarmContributor.GET_PASSWORD());
	}
}
