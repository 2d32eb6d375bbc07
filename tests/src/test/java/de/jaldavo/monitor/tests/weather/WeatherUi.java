package de.jaldavo.monitor.tests.weather;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;

/** Helpers of the weather tests: widget search, waiting for the view, alarms to the weather receiver. */
class WeatherUi {

	static IWorkbenchPage page() {
		return UI.window().getActivePage();
	}

	/** Waits (up to the timeout) until the condition, checked on the display thread, holds. */
	static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (UI.sync(() -> condition.getAsBoolean()))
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

	/** Hands the alarm to the weather plug-in's receiver on the core's alarm extension point. */
	static void alarm(Map<String, String> parameters) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.weather").receiveAlarm(new AlarmData(new Hashtable<>(parameters), new Date()));
	}
}
