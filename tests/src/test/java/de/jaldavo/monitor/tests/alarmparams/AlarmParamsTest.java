package de.jaldavo.monitor.tests.alarmparams;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.openPreferences;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static de.jaldavo.monitor.tests.UI.waitForShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.alarmparams.Activator;
import de.jaldavo.monitor.view.alarmparams.AlarmParamSingleView;
import de.jaldavo.monitor.view.alarmparams.AlarmParamsView;
import de.jaldavo.monitor.view.alarmparams.KeywordTitleDialog;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/**
 * The alarm parameters: the three-part view and the single views fed by the alarm receiver, the field
 * chosen per view (KeywordTitleDialog) and the two preference pages.
 */
public class AlarmParamsTest {

	private static final String VIEW_ID = "de.jaldavo.monitor.view.alarmparams.AlarmparamsView";
	private static final String SINGLE_ID = "de.jaldavo.monitor.view.alarmparams.view.single";

	@Test
	public void viewShowsKeywordAddressRouteAndMessageOfTheAlarm() throws Exception {
		AlarmParamsView view = ui(() -> (AlarmParamsView) page().showView(VIEW_ID));
		send(alarm("keyword", "B3 Wohnhausbrand", "location", "Hauptstraße 5", "message", "Personen im Gebäude",
				"distanceText", "3,2 km", "durationText", "5 min"));

		waitFor(() -> "B3 Wohnhausbrand".equals(label(view, "firstLabel")));
		assertEquals("Hauptstraße 5", label(view, "secondLabel"));
		assertEquals("Personen im Gebäude", label(view, "thirdLabel"));
		assertTrue("the message is not drawn", UI.waitUntil(() -> drawn(view, "thirdLabel"), 5000));
		ExpandableJLabel address = ui(() -> (ExpandableJLabel) field(view, "secondLabel"));
		ImageData whole = ui(() -> paint(address, address.getSize().x, address.getSize().y));
		ImageData part = ui(() -> paint(address, whole.width / 2, whole.height / 2)); // as after a dialog over it
		int differing = 0;
		for (int x = 0; x < whole.width / 2; x++)
			for (int y = 0; y < whole.height / 2; y++)
				differing += whole.getPixel(x, y) == part.getPixel(x, y) ? 0 : 1;
		assertEquals("pixels of the address drawn otherwise when only a part is redrawn", 0, differing);
		assertEquals("3,2 km", label(view, "distanceLabel"));
		assertEquals("5 min", label(view, "traveltimeLabel"));
	}

	@Test
	public void silentAlarmIsNotShown() throws Exception {
		AlarmParamsView view = ui(() -> (AlarmParamsView) page().showView(VIEW_ID));
		send(alarm("keyword", "THL 1", "location", "Bahnhof", "message", "Tür öffnen"));
		waitFor(() -> "THL 1".equals(label(view, "firstLabel")));

		AlarmData silent = alarm("keyword", "Stiller Alarm", "location", "Rathaus", "message", "leise");
		silent.setSilent(true);
		send(silent);
		ui(() -> null);
		assertEquals("THL 1", label(view, "firstLabel"));
	}

	@Test
	public void singleViewShowsTheFieldChosenInTheKeywordDialog() throws Exception {
		String secondary = "t" + System.currentTimeMillis();
		AlarmParamSingleView view = ui(
				() -> (AlarmParamSingleView) page().showView(SINGLE_ID, secondary, IWorkbenchPage.VIEW_ACTIVATE));
		send(alarm("keyword", "RD 1", "location", "Marktplatz 2"));
		waitFor(() -> "RD 1".equals(label(view, "label")));

		ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
				if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(
								de.jaldavo.monitor.view.alarmparams.Messages.AlarmparamSingleView_ChooseKey)) {
					Display.getDefault().asyncExec(((ActionContributionItem) item).getAction()::run);
					return null;
				}
			}
			fail("no action to choose the field");
			return null;
		});
		Shell dialog = waitForShell(KeywordTitleDialog.class);
		ui(() -> {
			Text text = find(dialog, Text.class, t -> (t.getStyle() & SWT.BORDER) != 0);
			text.setText("location");
			text.notifyListeners(SWT.KeyUp, null);
			find(dialog, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
					.notifyListeners(SWT.Selection, null);
			return null;
		});
		File settings = Activator.getDefault().getStateLocation().append("settings_" + secondary + ".xml").toFile();
		waitFor(() -> settings.exists() && settings.length() > 0);
		String saved = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"location\""));

		send(alarm("keyword", "RD 2", "location", "Lindenweg 7"));
		waitFor(() -> "Lindenweg 7".equals(label(view, "label")));
		ui(() -> {
			page().hideView(view);
			return null;
		});
	}

	@Test
	public void preferencePageChoosesTheFieldOfTheTopArea() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		AlarmParamsView view = ui(() -> (AlarmParamsView) page().showView(VIEW_ID));
		try {
			ui(() -> {
				PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.alarmparams.preferences");
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				SourceCombo top = find(page.getControl(), SourceCombo.class, c -> true);
				for (int i = 0; i < top.getItemCount(); i++) {
					top.select(i);
					if ("city".equals(top.getSource()))
						break;
				}
				top.notifyListeners(SWT.Selection, null);
				assertTrue(page.performOk());
				dlg.close();
				return null;
			});
			assertEquals("city", store.getString("de.jaldavo.monitor.view.alarmparams.keyword"));
			send(alarm("keyword", "B2", "city", "Augsburg", "location", "Gartenweg", "message", "Gartenhaus"));
			waitFor(() -> "Augsburg".equals(label(view, "firstLabel")));
		} finally {
			store.setToDefault("de.jaldavo.monitor.view.alarmparams.keyword");
		}
	}

	@Test
	public void colorPageGivesTheViewItsOwnColors() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		AlarmParamsView view = ui(() -> (AlarmParamsView) page().showView(VIEW_ID));
		send(alarm("keyword", "F Kamin", "location", "Am Hang 3", "message", "Kaminbrand"));
		waitFor(() -> "F Kamin".equals(label(view, "firstLabel")));
		PreferenceConverter.setValue(store, "de.jaldavo.monitor.view.alarmparams.color.first", new RGB(10, 20, 30));
		try {
			ui(() -> {
				PreferenceDialog dlg = openPreferences("de.jaldavo.monitor.view.alarmparams.preferences.color");
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				find(page.getControl(), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0).setSelection(false);
				assertTrue(page.performOk());
				dlg.close();
				return null;
			});
			waitFor(() -> new RGB(10, 20, 30).equals(ui(() -> {
				ExpandableJLabel l = (ExpandableJLabel) field(view, "firstLabel");
				Field fg = ExpandableJLabel.class.getDeclaredField("foreground");
				fg.setAccessible(true);
				return ((Color) fg.get(l)).getRGB();
			})));
		} finally {
			store.setToDefault("de.jaldavo.monitor.view.alarmparams.color.auto");
		}
	}

	private static String label(Object view, String name) {
		return ui(() -> {
			ExpandableJLabel l = (ExpandableJLabel) field(view, name);
			return l == null || l.isDisposed() ? null : l.getText();
		});
	}

	/** The label's area on the screen holds more than its background colour. */
	private static boolean drawn(Object view, String name) {
		return ui(() -> {
			ExpandableJLabel l = (ExpandableJLabel) field(view, name);
			Rectangle r = l.getDisplay().map(l, null, l.getClientArea());
			Image image = new Image(l.getDisplay(), r.width, r.height);
			GC gc = new GC(l.getDisplay());
			gc.copyArea(image, r.x, r.y);
			gc.dispose();
			ImageData data = image.getImageData();
			image.dispose();
			for (int x = 0; x < data.width; x++)
				for (int y = 0; y < data.height; y++)
					if (data.getPixel(x, y) != data.getPixel(0, 0))
						return true;
			return false;
		});
	}

	/** The label painted into an image of its size, as on a paint event for the given part of it (UI thread). */
	private static ImageData paint(ExpandableJLabel l, int width, int height) {
		Image image = new Image(l.getDisplay(), l.getSize().x, l.getSize().y);
		GC gc = new GC(image);
		gc.setClipping(0, 0, width, height);
		Event event = new Event();
		event.gc = gc;
		event.width = width;
		event.height = height;
		l.notifyListeners(SWT.Paint, event);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.alarmparams").receiveAlarm(ad);
	}
}
