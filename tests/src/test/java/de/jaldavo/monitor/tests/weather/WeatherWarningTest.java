package de.jaldavo.monitor.tests.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.WeatherComposite;
import de.jaldavo.monitor.view.weather.WeatherController;
import de.jaldavo.monitor.view.weather.data.WeatherWarningDWD;
import de.jaldavo.monitor.view.weather.enums.EWarningLevel;
import de.jaldavo.monitor.view.weather.enums.EWarningType;
import de.jaldavo.monitor.view.weather.waldbrand.WaldbrandPainter;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** DWD warnings and the forest-fire index, arriving as alarms, in the weather views. */
public class WeatherWarningTest {

	private static final String BUNDLE = "de.jaldavo.monitor.view.weather";

	private static Map<String, String> warning(String district, String level, Date end) {
		Map<String, String> p = new HashMap<>();
		p.put("alarmType", "WEATHER");
		p.put("address", "wetter");
		p.put("district", district);
		p.put("weatherWarnLevel", level);
		p.put("startTime", WeatherController.formatter.format(new Date()));
		p.put("endTime", WeatherController.formatter.format(end));
		p.put("message", "Amtliche UNWETTERWARNUNG vor DAUERREGEN");
		p.put("weatherWarningTyps", "Stark- und Dauerregen;Gewitter");
		return p;
	}

	@Test
	public void warningIsShownKeptAndCancelled() throws Exception {
		List<ExpandableJLabel> labels = UI.sync(() -> {
			UI.page().showView("de.jaldavo.monitor.view.weather.WeatherView");
			WeatherComposite comp = UI.findAll(UI.page().getWorkbenchWindow().getShell(), WeatherComposite.class).get(0);
			return UI.findAll(comp, ExpandableJLabel.class);
		});
		assertTrue("Wetter geladen", UI.waitUntil(() -> !labels.get(1).getText().equals("---"), 30000));
		String weatherLocation = UI.sync(() -> labels.get(0).getText());

		// an expired warning is ignored
		UI.sendAlarm(BUNDLE, warning("Kreis Abgelaufen", "Unwetterwarnung", new Date(System.currentTimeMillis() - 3600000)));
		assertEquals(weatherLocation, UI.sync(() -> labels.get(0).getText()));

		long end = System.currentTimeMillis() + 2 * 3600000;
		UI.sendAlarm(BUNDLE, warning("Dillingen a.d. Donau", "Unwetterwarnung", new Date(end)));
		assertTrue("Warnung erscheint", UI.waitUntil(() -> labels.get(0).getText().equals("Dillingen a.d. Donau"), 10000));
		assertEquals("Regen, Gewitter", UI.sync(() -> labels.get(5).getText()));
		WeatherWarningDWD saved = WeatherWarningDWD.load();
		assertEquals(EWarningLevel.RED, saved.getLevel());
		assertArrayEquals(new EWarningType[] { EWarningType.RAIN, EWarningType.THUNDERSTORM }, saved.getTypes());
		UI.sendAlarm(BUNDLE, warning("Dillingen a.d. Donau", "Warnung vor extremem Unwetter", new Date(end)));
		assertTrue("extreme Warnung", UI.waitUntil(() -> WeatherWarningDWD.load().getLevel() == EWarningLevel.PURPLE, 10000));

		UI.sendAlarm(BUNDLE, warning("Dillingen a.d. Donau", "Keine Wetterwarnung", new Date(end)));
		assertTrue("Warnung aufgehoben", UI.waitUntil(() -> labels.get(0).getText().equals(weatherLocation), 10000));
		assertEquals(EWarningLevel.BLUE, WeatherWarningDWD.load().getLevel());
	}

	@Test
	public void forestFireIndexIsDrawnAndSaved() throws Exception {
		WaldbrandPainter painter = UI.sync(() -> {
			UI.page().showView("de.jaldavo.monitor.view.weather.waldbrand");
			return UI.findAll(UI.page().getWorkbenchWindow().getShell(), WaldbrandPainter.class).get(0);
		});
		Map<String, String> p = new HashMap<>();
		p.put("alarmType", "WALDBRAND");
		p.put("today", "1");
		p.put("today+1", "2");
		p.put("today+2", "3");
		p.put("today+3", "4");
		p.put("today+4", "x");
		UI.sendAlarm(BUNDLE, p);
		Field values = WaldbrandPainter.class.getDeclaredField("values");
		values.setAccessible(true);
		assertTrue("Index gezeichnet", UI.waitUntil(() -> {
			try {
				return ((int[]) values.get(painter))[3] == 4;
			} catch (IllegalAccessException e) {
				return false;
			}
		}, 10000));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 0 }, (int[]) values.get(painter));
		String file = new String(Files.readAllBytes(Activator.getDefault().getStateLocation().append("waldbrand.txt").toFile().toPath())).trim();
		assertEquals("[1,2,3,4,0]", file);
	}
}
