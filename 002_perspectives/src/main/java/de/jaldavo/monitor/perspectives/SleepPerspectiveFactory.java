/*
 * Builds the initial sleep layout with the editor area hidden and views that can still be moved.
 * Each view after the first is placed relative to a view added earlier, so the order of the calls
 * matters.
 */
package de.jaldavo.monitor.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SleepPerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);
		
		// The clock is the anchor, placed against the hidden editor area. The alarm overview goes
		// left of it and the logo above it.
		layout.addView("de.jaldavo.monitor.view.clock.ClockView", IPageLayout.RIGHT, 0.95f, IPageLayout.ID_EDITOR_AREA);
		layout.addView("de.jaldavo.monitor.view.overview.AlarmOverview", IPageLayout.LEFT, 0.4f, "de.jaldavo.monitor.view.clock.ClockView");
		layout.addView("de.jaldavo.monitor.view.logo", IPageLayout.TOP, 0.4f, "de.jaldavo.monitor.view.clock.ClockView");
		// The weather view sits left of the logo, and the ticker sits under the alarm overview.
		layout.addView("de.jaldavo.monitor.view.weather.WeatherView", IPageLayout.LEFT, 0.5f, "de.jaldavo.monitor.view.logo");
		layout.addView("de.jaldavo.monitor.view.ticker.view", IPageLayout.BOTTOM, 0.8f, "de.jaldavo.monitor.view.overview.AlarmOverview");
	}

}
