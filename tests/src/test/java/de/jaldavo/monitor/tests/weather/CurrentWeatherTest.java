package de.jaldavo.monitor.tests.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.WeatherComposite;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Current weather: the city set on the weather preference page is fetched (stand-in OpenWeatherMap) and shown. */
public class CurrentWeatherTest {

	@Test
	public void weatherOfTheConfiguredCityIsShownInTheView() throws Exception {
		WeatherComposite comp = UI.sync(() -> {
			UI.page().showView("de.jaldavo.monitor.view.weather.WeatherView");
			return UI.findAll(UI.page().getWorkbenchWindow().getShell(), WeatherComposite.class).get(0);
		});
		UI.sync(() -> {
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(null, "de.jaldavo.monitor.view.weather.page", null, null);
			dlg.setBlockOnOpen(false);
			dlg.open();
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			for (Text t : UI.findAll(page.getControl(), Text.class))
				if (t.getText().equals("Augsburg"))
					t.setText("Hamburg");
			for (Combo c : UI.findAll(page.getControl(), Combo.class))
				if (c.indexOf("\u00d6sterreich") == 1)
					c.select(1);
			page.performOk();
			return dlg.close();
		});
		List<ExpandableJLabel> labels = UI.sync(() -> UI.findAll(comp, ExpandableJLabel.class));
		assertTrue("Ortsname erscheint", UI.waitUntil(() -> labels.get(0).getText().equals("Hamburg"), 30000));

		String json = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.weather.run.owm.json");
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		assertEquals("AT", o.getAsJsonObject("sys").get("country").getAsString());
		long temp = Math.round(o.getAsJsonObject("main").get("temp").getAsDouble());
		assertEquals(temp + " \u00b0C", UI.sync(() -> labels.get(1).getText()));
	}
}
