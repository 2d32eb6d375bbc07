package de.jaldavo.monitor.tests.list;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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

			store.setValue("de.jaldavo.monitor.view.list.misc.separator", "|");
			AlarmlistController.getInstance().load();
			send(alarm("keyword_misc", "RTW 1|NEF 2"));
			waitFor(() -> Arrays.asList("RTW 1", "NEF 2").equals(entries(view)));
		} finally {
			store.setToDefault("de.jaldavo.monitor.view.list.misc.separator");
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

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.list").receiveAlarm(ad);
	}
}
