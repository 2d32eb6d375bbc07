package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.maps.MapsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.view.googlemaps.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Base64;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

/**
 * Printing the alarm with the Jasper templates on the printer chosen in the preferences: the CUPS PDF
 * printer "PDF" that the README sets up (its PDFs land in ~/PDF of the user running CUPS jobs).
 */
public class PrintTest {

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@After
	public void reset() {
		store.setToDefault("de.jaldavo.monitor.view.googlemaps.print.printer");
		store.setToDefault("de.jaldavo.monitor.view.googlemaps.print.mode");
		store.setToDefault("de.jaldavo.monitor.view.maps.static.api");
	}

	@Test
	public void alarmToPrintAndThePrintCommandPrintOnTheChosenPrinter() throws Exception {
		ui(() -> {
			PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.googlemaps.preferences.print");
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			Combo printers = printerCombo(page.getControl());
			printers.select(printers.indexOf("PDF"));
			printers.notifyListeners(SWT.Selection, null);
			assertTrue(page.performOk());
			dlg.close();
			return null;
		});
		assertEquals("PDF", store.getString("de.jaldavo.monitor.view.googlemaps.print.printer"));
		int before = completedJobs();
		send(MAPS_RECEIVER, alarm("keyword", "B3 Wohnhausbrand", "street", "Hauptstraße", "house", "1", "city", "Augsburg",
				"message", "Rauch aus dem Dach", "print", "true"));
		waitForJobs(before + 1);

		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("de.jaldavo.monitor.view.googlemaps.print", null));
		waitForJobs(before + 2);
	}

	@Test
	public void printWithTwoMapsFetchesBothMapsOnce() throws Exception {
		store.setValue("de.jaldavo.monitor.view.googlemaps.print.printer", "PDF");
		store.setValue("de.jaldavo.monitor.view.googlemaps.print.mode", "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.twomaps");
		store.setValue("de.jaldavo.monitor.view.maps.static.api", "test-key");
		int before = completedJobs();
		send(MAPS_RECEIVER, alarm("keyword", "THL 2", "lat", "48.3005", "lng", "10.9005", "print", "true"));
		waitForJobs(before + 1);
		String prefix = String.format("%f,%f-PRINT_", 48.3005, 10.9005);
		int maps = 0;
		for (File f : Activator.getDefault().getStateLocation().toFile().listFiles()) {
			String n = f.getName();
			if (n.startsWith("MAP_") && new String(Base64.getDecoder().decode(n.substring(4, n.length() - 4))).startsWith(prefix))
				maps++;
		}
		assertTrue("maps: " + maps, maps == 2);

		// already printed: the same alarm again prints nothing
		for (int i = 0; i < 30 && pendingJobs() > 0; i++)
			Thread.sleep(1000);
		int after = completedJobs();
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("de.jaldavo.monitor.view.googlemaps.print", null));
		Thread.sleep(8000);
		assertTrue(completedJobs() == after);
	}

	private static Combo printerCombo(Control c) {
		if (c instanceof Combo && ((Combo) c).indexOf("PDF") >= 0)
			return (Combo) c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Combo found = printerCombo(child);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void waitForJobs(int n) throws InterruptedException {
		for (int i = 0; i < 90 && completedJobs() < n; i++)
			Thread.sleep(1000);
		assertTrue("printer PDF has not completed " + n + " jobs", completedJobs() >= n);
	}

	/** Completed jobs of the printer PDF, as CUPS lists them */
	private static int completedJobs() {
		return jobs("completed");
	}

	private static int pendingJobs() {
		return jobs("not-completed");
	}

	private static int jobs(String which) {
		try {
			Process p = new ProcessBuilder("lpstat", "-W", which, "-o", "PDF").redirectErrorStream(true).start();
			int n = 0;
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l; (l = r.readLine()) != null;)
					if (l.startsWith("PDF-"))
						n++;
			}
			return n;
		} catch (Exception e) {
			return -1;
		}
	}
}
