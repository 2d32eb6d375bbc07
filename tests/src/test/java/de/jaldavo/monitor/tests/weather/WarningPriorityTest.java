package de.jaldavo.monitor.tests.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.WarningsPriorityController;
import de.jaldavo.monitor.view.weather.data.WeatherWindCodes;
import de.jaldavo.monitor.view.weather.enums.EWarningType;

import java.nio.file.Files;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** Ranking of the warning types: moved on the weather preference page, saved, and used for the warning symbol. */
public class WarningPriorityTest {

	private static String moveUp(String type, int times) throws Exception {
		return UI.sync(() -> {
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(null, "de.jaldavo.monitor.view.weather.page", null, null);
			dlg.setBlockOnOpen(false);
			dlg.open();
			PreferencePage page = (PreferencePage) dlg.getSelectedPage();
			List list = UI.findAll(page.getControl(), List.class).get(0);
			ToolBar bar = UI.findAll(page.getControl(), ToolBar.class).get(0);
			for (int i = 0; i < times; i++) {
				list.setSelection(list.indexOf(type));
				bar.getItem(0).notifyListeners(SWT.Selection, null);
			}
			String order = String.join(",", list.getItems());
			page.performOk();
			dlg.close();
			return order;
		});
	}

	@Test
	public void rainMovedAboveIceGivesTheRainSymbol() throws Exception {
		assertEquals("/icons/weather/gl\u00e4tte.png", WeatherWindCodes.getInstance().getImagePathWeatherWarning(EWarningType.ICE, EWarningType.RAIN));

		String order = moveUp("Regen", 2);
		assertEquals("Gewitter,Regen,Gl\u00e4tte,Wind,Hitze,Schnee,Frost,Nebel", order);
		assertEquals("/icons/weather/starkregen-Neu.png", WeatherWindCodes.getInstance().getImagePathWeatherWarning(EWarningType.ICE, EWarningType.RAIN));
		String saved = new String(Files.readAllBytes(Activator.getDefault().getStateLocation().append("warningPrioritySettings.txt").toFile().toPath()));
		assertTrue(saved, saved.startsWith("[\"THUNDERSTORM\",\"RAIN\",\"ICE\""));
		WarningsPriorityController.getInstance().reset();
		WarningsPriorityController.getInstance().save();
	}
}
