package de.jaldavo.monitor.tests;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Runs every *Test class of this bundle once the workbench window of the started program is open, prints
 * "N passed, N failed" and Maven's "Tests run: N, Failures: N, Errors: 0, Skipped: N", writes a JUnit XML report per
 * class into the folder -Dmonitor.reports names and ends the program (exit code 1 when a test failed).
 * -Dmonitor.tests=REGEX runs only the classes whose name matches.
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
			Map<String, Suite> suites = new TreeMap<>();
			core.addListener(new RunListener() {
				private long start;
				private Failure failure;

				@Override
				public void testStarted(Description description) {
					System.out.println("TEST " + description.getDisplayName());
					start = System.currentTimeMillis();
					failure = null;
				}

				@Override
				public void testFailure(Failure f) {
					failure = f;
					if (f.getDescription().getMethodName() == null) { // the class failed before or after its tests
						start = System.currentTimeMillis();
						testFinished(f.getDescription());
					}
				}

				@Override
				public void testIgnored(Description description) {
					report(description, "<skipped/>", 0);
				}

				@Override
				public void testFinished(Description description) {
					report(description, failure == null ? "" : "<failure message=\"" + xml(failure.getMessage()) + "\" type=\""
							+ failure.getException().getClass().getName() + "\">" + xml(failure.getTrace()) + "</failure>", System.currentTimeMillis() - start);
					failure = null;
				}

				private void report(Description d, String result, long millis) {
					Suite suite = suites.computeIfAbsent(d.getClassName(), c -> new Suite());
					suite.cases.append(String.format(Locale.ROOT, "  <testcase classname=\"%s\" name=\"%s\" time=\"%.3f\">%s</testcase>%n",
							d.getClassName(), xml(d.getMethodName() == null ? d.getClassName() : d.getMethodName()), millis / 1000.0, result));
					suite.tests++;
					suite.failures += result.startsWith("<failure") ? 1 : 0;
					suite.skipped += result.startsWith("<skipped") ? 1 : 0;
					suite.millis += millis;
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getMessage());
				failure.getException().printStackTrace(System.out);
			}
			writeReports(suites);
			failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			System.out.println("Tests run: " + result.getRunCount() + ", Failures: " + failed + ", Errors: 0, Skipped: " + result.getIgnoreCount());
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.out.println("0 passed, 1 failed");
			System.out.println("Tests run: 0, Failures: 1, Errors: 0, Skipped: 0");
		}
		System.out.flush();
		Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
	}

	/** The JUnit XML report of one test class. */
	private static class Suite {
		final StringBuilder cases = new StringBuilder();
		int tests, failures, skipped;
		long millis;
	}

	/** Writes TEST-<class>.xml, as Maven's Surefire does, into the folder -Dmonitor.reports names. */
	private static void writeReports(Map<String, Suite> suites) throws IOException {
		String dir = System.getProperty("monitor.reports");
		if (dir == null)
			return;
		Files.createDirectories(Paths.get(dir));
		for (Map.Entry<String, Suite> e : suites.entrySet()) {
			Suite suite = e.getValue();
			Files.write(Paths.get(dir, "TEST-" + e.getKey() + ".xml"), String.format(Locale.ROOT,
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n<testsuite name=\"%s\" tests=\"%d\" failures=\"%d\" errors=\"0\" skipped=\"%d\" time=\"%.3f\">%n%s</testsuite>%n",
					e.getKey(), suite.tests, suite.failures, suite.skipped, suite.millis / 1000.0, suite.cases).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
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
