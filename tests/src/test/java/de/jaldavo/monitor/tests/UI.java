package de.jaldavo.monitor.tests;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;

/**
 * Helpers of the tests: work on the UI thread, answer dialogs, reach the registered alarm receivers.
 */
public class UI {

	/** Runs the call on the UI thread and returns its result (or throws its exception). */
	public static <T> T sync(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Closes (answers "no"/cancel) the next shell with the given title, once it opens on the UI thread. */
	public static void closeShellWhenOpen(String title) {
		Display display = Display.getDefault();
		display.asyncExec(() -> display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						shell.close();
						return;
					}
				}
				display.timerExec(300, this);
			}
		}));
	}

	/** Ends every alarm still shown (as the manual cancel does) and waits until the receivers handled it. */
	public static void endAlarms() throws Exception {
		for (int i = 0; i < 20 && !AlarmContributor.getAlarms().isEmpty(); i++)
			new ManualCancelThread().run();
		Thread.sleep(500);
		sync(() -> null);
	}

	public static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** The alarm receiver that the given bundle registers on the core's extension point. */
	public static AlarmDataReceiver receiver(String bundle) throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.jaldavo.monitor.core.alarmDataReceiver")) {
			if (element.getContributor().getName().equals(bundle))
				return (AlarmDataReceiver) element.createExecutableExtension("class");
		}
		throw new AssertionError("no receiver of " + bundle);
	}
}
