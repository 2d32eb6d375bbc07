package de.jaldavo.monitor.tests.directioncard;

import static de.jaldavo.monitor.tests.UI.sendAlarm;
import static de.jaldavo.monitor.tests.UI.waitUntil;
import static de.jaldavo.monitor.tests.website.Views.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.ViewPart;
import de.jaldavo.monitor.tests.UI;
import org.junit.After;
import org.junit.Test;

/** On an alarm the direction card view downloads the card the alarm names, in its page and rotation. */
public class DirectioncardTest {

	private static final String BUNDLE = "de.jaldavo.monitor.view.directioncard";
	private ViewPart view;

	private ViewPart open(int page, String rotation) throws Exception {
		String secondary = "t" + System.nanoTime();
		settings(BUNDLE, "DirectioncardViewPart_" + secondary + ".xml", Map.of("page", page, "rotation", rotation));
		return view = show("de.jaldavo.monitor.view.directioncard.view", secondary);
	}

	@After
	public void close() throws Exception {
		UI.hideView(view);
	}

	@Test
	public void showsTheCardOfTheAlarmInTheConfiguredPageAndRotation() throws Exception {
		open(2, "CW_90");
		sendAlarm(BUNDLE, Map.of("alarmType", "ALARM", "building_directioncard_nbr", "1",
				"building_directioncard_id", "4711", "building_directioncard", "BMA Schule",
				"building_directioncard_url_1", STUB + "/directioncard/4711",
				"building_directioncard_url_token", "jwt-token"));
		assertTrue(waitUntil(() -> view.getPartName().startsWith("BMA Schule - "), 20000));
		File card = Platform.getStateLocation(Platform.getBundle(BUNDLE)).append("47112CW_90").toFile();
		BufferedImage image = ImageIO.read(card);
		assertTrue("turned by 90 degrees", image.getWidth() > image.getHeight());
	}

	@Test
	public void alarmWithoutCardShowsNoContent() throws Exception {
		open(1, "NONE");
		sendAlarm(BUNDLE, Map.of("alarmType", "ALARM", "building_directioncard_nbr", "0"));
		assertTrue(waitUntil(() -> "Keine Laufkarte vorhanden".equals(view.getPartName()), 10000));
	}
}
