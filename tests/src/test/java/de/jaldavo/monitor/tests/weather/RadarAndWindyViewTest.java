package de.jaldavo.monitor.tests.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.tests.website.Views;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.Test;

/** The weather views of the browser: windy.com asked for the configured position; the rain radar needs Chromium. */
public class RadarAndWindyViewTest {

	@Test
	public void windyOpensAtTheConfiguredPosition() throws Exception {
		ScopedPreferenceStore maps = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps");
		maps.setValue("de.jaldavo.monitor.view.maps.converted.lat", 48.37);
		maps.setValue("de.jaldavo.monitor.view.maps.converted.lng", 10.89);
		Browser browser = UI.sync(() -> {
			IViewPart view = UI.page().showView("de.jaldavo.monitor.view.weather.windy");
			Field field = view.getClass().getDeclaredField("browser");
			field.setAccessible(true);
			return (Browser) field.get(view);
		});
		assertEquals(Views.STUB + "/windy/?48.370000,10.890000", UI.sync(() -> browser.getUrl()));
	}

	@Test
	public void rainRadarWithoutChromiumSaysSo() throws Exception {
		IViewPart view = UI.sync(() -> UI.page().showView("de.jaldavo.monitor.view.weather.rainradar"));
		List<Label> labels = UI.sync(() -> UI.findAll(UI.window().getShell(), Label.class));
		assertTrue(view.getTitle(), UI.sync(() -> labels.stream().anyMatch(l -> l.getText().equals("Das Regenradar braucht den Chromium-Browser."))));
	}
}
