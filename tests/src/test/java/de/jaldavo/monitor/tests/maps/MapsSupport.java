package de.jaldavo.monitor.tests.maps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.ConfigurationChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Helpers of the map tests: alarms and configuration changes through the registered receivers, UI access. */
final class MapsSupport {

	static final String MAPS_RECEIVER = "de.jaldavo.monitor.view.googlemaps.MapsAlarmDataReceiver";
	static final String OSM_RECEIVER = "de.jaldavo.monitor.view.osm2.AlarmReceiver";

	private MapsSupport() {
	}

	static AlarmData alarm(String... keyValues) {
		Hashtable<String, String> p = new Hashtable<>();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put(keyValues[i], keyValues[i + 1]);
		return new AlarmData(p, new Date());
	}

	/** The receiver that plugin.xml registers on the core's extension point. */
	static AlarmDataReceiver receiver(String className) throws Exception {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.jaldavo.monitor.core.alarmDataReceiver")) {
			if (className.equals(e.getAttribute("class")))
				return (AlarmDataReceiver) e.createExecutableExtension("class");
		}
		fail(className + " not registered");
		return null;
	}

	static void send(String receiver, AlarmData ad) throws Exception {
		receiver(receiver).receiveAlarm(ad);
	}

	/** A configuration message from FE2, as the alarm data carries it. */
	static void configure(EConfigMessageType type, String json) throws Exception {
		ConfigurationChange c = alarm("configType", type.name(), "configData", json, "source", "FE2").getConfigChange();
		receiver(MAPS_RECEIVER).configurationChanged(c);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static PreferenceDialog openPreferences(String id) {
		PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), id, new String[] { id }, null);
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertNotNull(dlg.getSelectedPage());
		return dlg;
	}

	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object invoke(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	static <T> T ui(Callable<T> c) {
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

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		assertTrue("condition not met within 15 s", condition.getAsBoolean());
	}
}
