package de.jaldavo.monitor.tests.clock;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.ui.IViewPart;
import org.junit.Test;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;

public class ClockTest {

	private static List<String> shownTexts(IViewPart view) throws Exception {
		return UI.sync(() -> UI.findAll(view.getSite().getShell(), ExpandableJLabel.class).stream().map(ExpandableJLabel::getText).collect(Collectors.toList()));
	}

	@Test
	public void showsTheTimeAndDuringAnAlarmTheTimeSinceIt() throws Exception {
		IViewPart view = UI.sync(() -> UI.window().getActivePage().showView("de.jaldavo.monitor.view.clock.ClockView"));
		assertTrue(shownTexts(view).toString(), UI.waitUntil(() -> UI.ui(() -> shownTexts(view)).stream()
				.anyMatch(t -> t.contains(new SimpleDateFormat("HH:mm").format(new Date()))), 5000));

		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("alarmType", "ALARM");
		AlarmDataReceiver receiver = UI.receiver("de.jaldavo.monitor.view.clock");
		receiver.receiveAlarm(new AlarmData(parameters, new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 10000)));
		try {
			Thread.sleep(2500);
			assertTrue(shownTexts(view).toString(), shownTexts(view).stream().anyMatch(t -> t.startsWith("00:05:")));
		} finally {
			receiver.receiveAlarm(null);
		}
	}
}
