package de.jaldavo.monitor.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;

/**
 * Helpers of the tests: work on the UI thread, wait, find controls, answer dialogs, reach the registered alarm
 * receivers.
 */
public class UI {

	/** Runs the call on the UI thread and returns its result (or throws its exception). */
	public static <T> T sync(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		if (error.get() instanceof Error)
			throw (Error) error.get();
		if (error.get() != null)
			throw (Exception) error.get();
		return result.get();
	}

	/** Like {@link #sync}, for use inside conditions: an exception of the call is thrown on unchecked. */
	public static <T> T ui(Callable<T> c) {
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Throwable t) {
				error[0] = t;
			}
		});
		if (error[0] instanceof Error)
			throw (Error) error[0];
		if (error[0] != null)
			throw new RuntimeException(error[0]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits up to 10 s until the condition holds; fails the test if it doesn't. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 10);
	}

	/** Waits up to the given seconds until the condition holds; fails the test if it doesn't. */
	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		assertTrue("condition not met within " + seconds + " s", condition.getAsBoolean());
	}

	/** Waits up to the given milliseconds until the condition, checked on the UI thread, holds; tells whether it did. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (sync(() -> condition.getAsBoolean()))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	/** The first control (depth first) below and including the given one that is of the type and fits (UI thread). */
	public static <T extends Control> T find(Control c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type, p);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every control below and including the given one that is of the given type, depth first (UI thread). */
	public static <T> List<T> findAll(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control c : ((Composite) root).getChildren())
				found.addAll(findAll(c, type));
		return found;
	}

	/** Waits (up to 10 s) for the visible shell of a dialog of the given type. */
	public static Shell waitForShell(Class<?> dialogType) throws InterruptedException {
		Shell[] shell = new Shell[1];
		waitFor(() -> ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (dialogType.isInstance(s.getData()) && s.isVisible())
					shell[0] = s;
			return shell[0] != null;
		}));
		return shell[0];
	}

	/** Opens the preference dialog on the given page, showing only that page, without blocking (UI thread). */
	public static PreferenceDialog openPreferences(String id) {
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(window().getShell(), id, new String[] { id }, null);
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertNotNull(id, dlg.getSelectedPage());
		return dlg;
	}

	/** Opens the preference page, lets the action change it once it is laid out, and presses OK. */
	public static void okOnPage(String id, Consumer<PreferencePage> action) {
		ui(() -> {
			PreferenceDialog dlg = openPreferences(id);
			while (Display.getCurrent().readAndDispatch()) // the page is laid out
				;
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			try {
				action.accept(page);
				assertTrue(id, page.performOk());
			} finally {
				dlg.close();
			}
			return null;
		});
	}

	/** What a test does on a wizard's first page before Finish. */
	public interface PageAction {
		void run(IWizardPage page) throws Exception;
	}

	/** Opens the wizard as File > Import/Export does, lets the action fill its first page and finishes it. */
	public static void runWizard(IWizard wizard, PageAction action) throws Exception {
		ui(() -> {
			if (wizard instanceof IWorkbenchWizard)
				((IWorkbenchWizard) wizard).init(PlatformUI.getWorkbench(), null);
			WizardDialog dlg = new WizardDialog(window().getShell(), wizard);
			dlg.setBlockOnOpen(false);
			dlg.open();
			action.run(wizard.getPages()[0]);
			assertTrue(wizard.performFinish());
			dlg.close();
			return null;
		});
	}

	/** Reads the file in on an import wizard's page, as the page does once the file is chosen. */
	public static void importFile(IWizardPage page, File file) throws Exception {
		set(page, "path", file.getAbsolutePath());
		Method importFile = page.getClass().getDeclaredMethod("importFile");
		importFile.setAccessible(true);
		importFile.invoke(page);
	}

	/** The value of the field, declared in the object's class or one of its superclasses. */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Sets the field, declared in the object's class or one of its superclasses. */
	public static void set(Object o, String name, Object value) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(o, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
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

	public static IWorkbenchPage page() {
		return window().getActivePage();
	}

	/** Hides the view (after a test). */
	public static void hideView(IViewPart view) throws Exception {
		sync(() -> {
			page().hideView(view);
			return null;
		});
	}

	/** Alarm data of the given key/value pairs. */
	public static AlarmData alarm(String... keyValues) {
		Hashtable<String, String> p = new Hashtable<>();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put(keyValues[i], keyValues[i + 1]);
		return new AlarmData(p, new Date());
	}

	/** The address of the program's HTTP API under the given path. */
	public static URL api(String path) throws Exception {
		return new URL("http://127.0.0.1:" + System.getProperty("org.osgi.service.http.port", "18080") + path);
	}

	/** Posts the JSON to the program's HTTP API under the given path, with the monitor's password; returns the response code. */
	public static int post(String path, String json) throws Exception {
		return post(path, json, AlarmContributor.GET_PASSWORD());
	}

	/** Posts the JSON to the program's HTTP API with this password (null: none); returns the response code. */
	public static int post(String path, String json, String password) throws Exception {
		HttpURLConnection con = (HttpURLConnection) api(path).openConnection();
		con.setRequestMethod("POST");
		if (password != null)
			con.setRequestProperty("Authorization", authorization(password));
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return con.getResponseCode();
	}

	/** The Basic authorization header that carries this password. */
	public static String authorization(String password) {
		return "Basic " + Base64.getEncoder().encodeToString((":" + password).getBytes(StandardCharsets.UTF_8));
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

	/** Hands an alarm of the given parameters to the receiver that the given bundle registers. */
	public static void sendAlarm(String bundle, Map<String, String> params) throws Exception {
		receiver(bundle).receiveAlarm(new AlarmData(new Hashtable<>(params), new Date()));
	}
}
