package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.misc.fullscreen.Activator;
import de.jaldavo.monitor.misc.fullscreen.FullscreenHandler;
import de.jaldavo.monitor.misc.fullscreen.FullscreenStartup;
import de.jaldavo.monitor.misc.fullscreen.Messages;
import de.jaldavo.monitor.tests.UI;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class FullscreenTest {

	@Test
	public void fullscreenCommandHidesAndRestoresTheMenuBar() {
		Display.getDefault().syncExec(() -> {
			try {
				Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
				IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
				assertNotNull(shell.getMenuBar());
				handlers.executeCommand("de.jaldavo.monitor.misc.fullscreen.command", null);
				assertNull("menu bar still shown in fullscreen", shell.getMenuBar());
				handlers.executeCommand("de.jaldavo.monitor.misc.fullscreen.command", null);
				assertNotNull("menu bar not restored", shell.getMenuBar());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void fullscreenChosenOnThePageIsSetAtTheStart() throws Exception {
		try {
			UI.okOnPage("de.jaldavo.monitor.misc.fullscreen.preferences",
					page -> UI.find(page.getControl(), Button.class, b -> Messages.FullscreenPreferencePage_AtStartup.equals(b.getText())).setSelection(true));
			new FullscreenStartup().earlyStartup();
			assertTrue("not in fullscreen after the start", UI.waitUntil(() -> UI.window().getShell().getMenuBar() == null, 5000));
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.misc.fullscreen.atStartup");
			UI.sync(() -> {
				if (UI.window().getShell().getMenuBar() == null)
					FullscreenHandler.SET_FULLSCREEN();
				return null;
			});
		}
	}
}
