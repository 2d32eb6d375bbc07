package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
}
