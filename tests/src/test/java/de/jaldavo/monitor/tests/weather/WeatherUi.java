package de.jaldavo.monitor.tests.weather;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Helpers of the weather tests: UI calls on the display thread, widget search, alarms to the receivers. */
class WeatherUi {

	static <T> T sync(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Waits (up to the timeout) until the condition, checked on the display thread, holds. */
	static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (sync(() -> condition.getAsBoolean()))
				return true;
			Thread.sleep(250);
		}
		return false;
	}

	static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control c : ((Composite) root).getChildren())
				found.addAll(find(c, type));
		return found;
	}

	/** Hands the alarm to every receiver registered on the core's alarm extension point. */
	static void alarm(Map<String, String> parameters) throws Exception {
		AlarmData ad = new AlarmData(new Hashtable<>(parameters), new Date());
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.jaldavo.monitor.core.alarmDataReceiver")) {
			if (e.getContributor().getName().startsWith("de.jaldavo.monitor.view.weather"))
				((AlarmDataReceiver) e.createExecutableExtension("class")).receiveAlarm(ad);
		}
	}
}
