package de.jaldavo.monitor.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Runs every *Test class of this bundle once the workbench window of the started program is open, prints
 * "N passed, N failed" and ends the program (exit code 1 when a test failed). -Dmonitor.tests=REGEX runs only the
 * classes whose name matches.
 */
public class TestRunner implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		Thread runner = new Thread(() -> run(context.getBundle()), "monitor-tests");
		runner.setDaemon(true);
		runner.start();
	}

	@Override
	public void stop(BundleContext context) {
	}

	private static void run(Bundle bundle) {
		int failed = 1;
		try {
			waitForWindow();
			List<Class<?>> classes = new ArrayList<>();
			Enumeration<URL> entries = bundle.findEntries("de/jaldavo/monitor/tests", "*Test.class", true);
			for (URL url : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
				String name = url.getPath().substring(1).replace(".class", "").replace('/', '.');
				if (name.matches(System.getProperty("monitor.tests", ".*")))
					classes.add(bundle.loadClass(name));
			}
			classes.sort((a, b) -> a.getName().compareTo(b.getName()));
			JUnitCore core = new JUnitCore();
			core.addListener(new org.junit.runner.notification.RunListener() {
				@Override
				public void testStarted(org.junit.runner.Description description) {
					System.out.println("TEST " + description.getDisplayName());
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getMessage());
				failure.getException().printStackTrace(System.out);
			}
			failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.out.println("0 passed, 1 failed");
		}
		System.out.flush();
		Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
	}

	private static void waitForWindow() throws InterruptedException {
		boolean[] open = new boolean[1];
		while (!open[0]) {
			Thread.sleep(500);
			if (PlatformUI.isWorkbenchRunning()) {
				Display.getDefault().syncExec(() -> open[0] = PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0);
			}
		}
		Thread.sleep(2000);
	}
}
