package de.jaldavo.monitor.tests.alarmcontributor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.alive.OutageController;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;
import de.jaldavo.monitor.view.utils.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SurveillanceTest {

	@Test
	public void heartbeatReachesTheBackendAndTheLicenceIsRefused() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.alive.active", true);
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.alive.id", "1");
		OutageController.getInstance().start();
		boolean seen = false;
		for (int i = 0; i < 50 && !seen; i++) {
			Thread.sleep(200);
			try (InputStream in = new URL(Constants.GET_BACKEND() + "/fe2/surveillance?email=a&pw=b").openStream()) {
				seen = !new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"id\":1,\"type\":\"AM3\",\"name\":\"Monitor Wache\",\"lastSeen\":0");
			}
		}
		assertTrue("no heartbeat at the backend", seen);
		assertFalse("licence must be refused", LicenceController.getInstance().isLoginValid("wache@example.de", "geheim"));
	}
}
