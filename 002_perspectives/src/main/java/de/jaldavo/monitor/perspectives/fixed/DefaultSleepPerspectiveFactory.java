/*
 * Builds the idle screen from five title-less standalone views, each placed against one added
 * earlier, so reordering the calls breaks the references.
 */
package de.jaldavo.monitor.perspectives.fixed;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DefaultSleepPerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);

		layout.addStandaloneView("de.jaldavo.monitor.view.clock.ClockView", false, IPageLayout.RIGHT, 0.95f, "org.eclipse.ui.editorss");
		// With a LEFT ratio of 0.4, the alarm overview gets 40% of the width and the clock column
		// 60%.
		layout.addStandaloneView("de.jaldavo.monitor.view.overview.AlarmOverview", false, IPageLayout.LEFT, 0.4f, "de.jaldavo.monitor.view.clock.ClockView");
		layout.addStandaloneView("de.jaldavo.monitor.view.logo", false, IPageLayout.TOP, 0.4f, "de.jaldavo.monitor.view.clock.ClockView");
		layout.addStandaloneView("de.jaldavo.monitor.view.weather.WeatherView", false, IPageLayout.LEFT, 0.5f, "de.jaldavo.monitor.view.logo");
		// For a BOTTOM split the top part keeps the ratio, so the ticker gets the lower 20% under
		// the overview.
		layout.addStandaloneView("de.jaldavo.monitor.view.ticker.view", false, IPageLayout.BOTTOM, 0.8f, "de.jaldavo.monitor.view.overview.AlarmOverview");
	}

}
