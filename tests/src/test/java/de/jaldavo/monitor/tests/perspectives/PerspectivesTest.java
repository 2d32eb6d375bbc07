package de.jaldavo.monitor.tests.perspectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.perspectives.Activator;
import de.jaldavo.monitor.perspectives.MappingWizard;
import de.jaldavo.monitor.perspectives.PerspectiveController;
import de.jaldavo.monitor.perspectives.PluginIDs;
import de.jaldavo.monitor.perspectives.SwitchViewTimerTask;
import de.jaldavo.monitor.tests.UI;

public class PerspectivesTest {

	private static final String SLEEP = "de.jaldavo.monitor.perspectives.perspective.sleep";

	private static String shown() throws Exception {
		return UI.sync(() -> UI.window().getActivePage().getPerspective().getId());
	}

	private static AlarmData alarm(String message) {
		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("alarmType", "ALARM");
		parameters.put("message", message);
		return new AlarmData(parameters, new Date());
	}

	@Before
	@After
	public void backToSleep() throws Exception {
		UI.endAlarms();
		PerspectiveController.getInstance().setPerspectiveMapping(new ArrayList<>());
		receive(null);
	}

	private static void receive(AlarmData ad) throws Exception {
		AlarmDataReceiver receiver = UI.receiver("de.jaldavo.monitor.perspectives");
		UI.sync(() -> {
			receiver.receiveAlarm(ad);
			return null;
		});
	}

	@Test
	public void startsInTheSleepPerspective() throws Exception {
		assertEquals(SLEEP, shown());
	}

	@Test
	public void alarmSwitchesToTheAlarmPerspectiveAndBack() throws Exception {
		receive(alarm("B2 Brand"));
		assertEquals("de.jaldavo.monitor.perspectives.perspective.alarm", shown());
		receive(null);
		assertEquals(SLEEP, shown());
	}

	@Test
	public void keywordMappingChoosesThePerspective() throws Exception {
		UI.sync(() -> {
			MappingWizard wizard = new MappingWizard();
			WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			Composite page = (Composite) wizard.getPages()[0].getControl();
			for (Control control : page.getChildren()) {
				if (control instanceof Text)
					((Text) control).setText("THL");
				if (control instanceof Combo)
					((Combo) control).select(((Combo) control).indexOf("Alarm (Standard)"));
			}
			wizard.performFinish();
			dialog.close();
			return null;
		});
		PerspectiveController.getInstance().saveAndLoad();
		receive(alarm("THL 1 Ölspur"));
		assertEquals("de.jaldavo.monitor.perspectives.perspective.alarm.default", shown());
	}

	@Test
	public void sleepPerspectiveChosenOnThePageIsShownWhenTheAlarmEnds() throws Exception {
		try {
			UI.okOnPage("de.jaldavo.monitor.perspectives.page", page -> {
				Combo sleep = UI.find(page.getControl(), Combo.class, c -> c.indexOf("Alarm (Standard)") >= 0);
				sleep.select(sleep.indexOf("Alarm (Standard)"));
			});
			receive(alarm("B2 Brand"));
			receive(null);
			assertEquals("de.jaldavo.monitor.perspectives.perspective.alarm.default", shown());
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.perspectives.sleep.default");
			receive(alarm("B2 Brand"));
			receive(null);
		}
	}

	@Test
	public void viewsPageStartsTheViewSwitchingWithItsTime() throws Exception {
		try {
			UI.okOnPage("de.jaldavo.monitor.perspectives.views", page -> {
				UI.find(page.getControl(), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0).setSelection(true);
				UI.find(page.getControl(), Text.class, t -> true).setText("7");
			});
			assertEquals(true, UI.field(PerspectiveController.getInstance(), "switchViews"));
			assertEquals(7, UI.field(PerspectiveController.getInstance(), "switchViewTime"));
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault(PluginIDs.SWITCH_VIEWS);
			Activator.getDefault().getPreferenceStore().setToDefault(PluginIDs.SWITCH_VIEWS_TIME);
			PerspectiveController.getInstance().saveAndLoad();
		}
	}

	@Test
	public void silentAlarmKeepsThePerspective() throws Exception {
		AlarmData ad = alarm("B2 Brand");
		ad.setSilent(true);
		receive(ad);
		assertEquals(SLEEP, shown());
	}

	@Test
	public void viewSwitchingBringsTheNextViewOfAStackToTheTop() throws Exception {
		String id = "de.jaldavo.monitor.view.alarmparams.view.single";
		IViewPart first = UI.sync(() -> UI.window().getActivePage().showView(id, "switch1", IWorkbenchPage.VIEW_ACTIVATE));
		UI.sync(() -> UI.window().getActivePage().showView(id, "switch2", IWorkbenchPage.VIEW_ACTIVATE));
		try {
			IViewPart top = UI.sync(() -> UI.window().getActivePage().getViewStack(first)[0]);
			new SwitchViewTimerTask().run();
			IViewPart next = UI.sync(() -> UI.window().getActivePage().getViewStack(first)[0]);
			assertNotEquals(top, next);
		} finally {
			UI.sync(() -> {
				for (IViewReference reference : UI.window().getActivePage().getViewReferences())
					if (id.equals(reference.getId()) && reference.getSecondaryId() != null && reference.getSecondaryId().startsWith("switch"))
						UI.window().getActivePage().hideView(reference);
				return null;
			});
		}
	}
}
