package de.jaldavo.monitor.tests.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.view.list.Activator;
import de.jaldavo.monitor.view.list.AlarmlistController;
import de.jaldavo.monitor.view.list.AlarmlistView;
import de.jaldavo.monitor.view.list.ListEntry;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The alarm list: the view fed by the alarm receiver and its preference page.
 */
public class AlarmlistTest {

	private static final String VIEW_ID = "de.jaldavo.monitor.view.list.AlarmlistView";

	@Test
	public void viewListsTheVehiclesOfTheAlarmAndTheEndClearsIt() throws Exception {
		AlarmlistView view = openView();
		AlarmData ad = alarm("keyword", "B3");
		ad.setVehicles(Arrays.asList(new AlarmVehicle("1", "HLF 20"), new AlarmVehicle("2", "DLK 23/12")));
		send(ad);
		waitFor(() -> Arrays.asList("HLF 20", "DLK 23/12").equals(entries(view)));

		send(null);
		waitFor(() -> entries(view).isEmpty());
	}

	@Test
	public void preferencePageChoosesFieldAndOwnSeparator() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		AlarmlistView view = openView();
		try {
			ui(() -> {
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "de.jaldavo.monitor.view.list.preferences",
						null, null);
				dlg.setBlockOnOpen(false);
				dlg.open();
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				assertNotNull(page);
				SourceCombo source = find(page.getControl(), SourceCombo.class, c -> true);
				for (int i = 0; i < source.getItemCount(); i++) {
					source.select(i);
					if ("keyword_misc".equals(source.getSource()))
						break;
				}
				source.notifyListeners(SWT.Selection, null);
				find(page.getControl(), Combo.class, c -> c.getItemCount() == 3 && !(c instanceof SourceCombo)).select(2);
				find(page.getControl(), Text.class, t -> true).setText(";");
				assertTrue(page.performOk());
				dlg.close();
				return null;
			});
			send(alarm("keyword_misc", "RTW 1; ;NEF 2;KTW"));
			waitFor(() -> Arrays.asList("RTW 1", "NEF 2", "KTW").equals(entries(view)));
		} finally {
			store.setToDefault("de.jaldavo.monitor.view.list.field");
			store.setToDefault("de.jaldavo.monitor.view.list.separator");
			AlarmlistController.getInstance().load();
			send(null);
		}
	}

	private static AlarmlistView openView() {
		return ui(() -> (AlarmlistView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW_ID));
	}

	/** The texts of the list's entries, in their order. */
	private static List<String> entries(AlarmlistView view) {
		return ui(() -> {
			List<String> texts = new ArrayList<>();
			Field f = AlarmlistView.class.getDeclaredField("listComposite");
			f.setAccessible(true);
			Composite list = (Composite) f.get(view);
			if (list == null || list.isDisposed())
				return texts;
			Field text = ListEntry.class.getDeclaredField("text");
			text.setAccessible(true);
			for (Control c : list.getChildren())
				texts.add((String) text.get(c));
			return texts;
		});
	}

	private static AlarmData alarm(String key, String value) {
		Hashtable<String, String> p = new Hashtable<>();
		p.put(key, value);
		return new AlarmData(p, new Date());
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.list").receiveAlarm(ad);
	}

	private static <T extends Control> T find(Control c, Class<T> type, Predicate<T> p) {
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

	private static <T> T ui(Callable<T> c) {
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

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		assertTrue("condition not met within 10 s", condition.getAsBoolean());
	}
}
