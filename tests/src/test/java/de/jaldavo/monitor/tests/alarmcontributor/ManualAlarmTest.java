package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.pref.ManualAlarmDialog;
import de.jaldavo.monitor.alarmcontributor.pref.Messages;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.tests.UI;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class ManualAlarmTest {

	@Test
	public void manualAlarmFromTheDialogIsShownWithItsVehiclesAndManualCancelEndsIt() throws Exception {
		TestReceiver.register();
		UI.endAlarms();
		TestReceiver.ALARMS.clear();

		execute("de.jaldavo.monitor.alarmcontributor.manualAlarm");
		Shell[] dialog = new Shell[1];
		for (int i = 0; i < 50 && dialog[0] == null; i++) {
			Thread.sleep(200);
			Display.getDefault().syncExec(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (s.getData() instanceof ManualAlarmDialog)
						dialog[0] = s;
			});
		}
		assertNotNull("manual alarm dialog not opened", dialog[0]);
		Display.getDefault().syncExec(() -> {
			try {
				Field f = ManualAlarmDialog.class.getDeclaredField("txtKeyword");
				f.setAccessible(true);
				((Text) f.get(dialog[0].getData())).setText("Manuell-1");
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			UI.find(dialog[0], Button.class, b -> Messages.ManualAlarmDialog_Alert.equals(b.getText())).notifyListeners(SWT.Selection, null);
		});
		AlarmData ad = TestReceiver.await(a -> a.getParameter("keyword").equals("Manuell-1"));
		assertNotNull("manual alarm not handed out", ad);
		assertTrue(AlarmContributor.getAlarms().contains(ad));
		assertEquals("the manual alarm's vehicles", "1234567 1234568 1234569",
				ad.getVehicles().stream().map(AlarmVehicle::getId).collect(Collectors.joining(" ")));
		assertEquals("LF 1/40/1\nLF 1/40/2\nELW 1/12/1", ad.getParameter("vehicles"));

		execute("de.jaldavo.monitor.alarmcontributor.manualCancel");
		assertNotNull("cancel not handed out", TestReceiver.await(AlarmData::isCancel));
		assertTrue("no idle signal after the cancel", TestReceiver.awaitNull());
		assertTrue(AlarmContributor.getAlarms().isEmpty());
	}

	private static void execute(String command) {
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
