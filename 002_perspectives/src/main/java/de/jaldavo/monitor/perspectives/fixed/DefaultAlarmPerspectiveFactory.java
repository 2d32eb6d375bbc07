/*
 * Builds the alarm screen by splitting the window among five title-less standalone views, each
 * placed relative to one added before it, so the order of calls matters.
 */
package de.jaldavo.monitor.perspectives.fixed;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DefaultAlarmPerspectiveFactory implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The editor area is hidden, so the map fills the window.
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);

		layout.addStandaloneView("de.jaldavo.monitor.view.googlemaps.view", false, IPageLayout.RIGHT, 0.95f, "org.eclipse.ui.editorss");
		// For a LEFT split the left part gets the ratio, so the parameters view takes 60% and the
		// map 40%.
		layout.addStandaloneView("de.jaldavo.monitor.view.alarmparams.AlarmparamsView", false, IPageLayout.LEFT, 0.6f, "de.jaldavo.monitor.view.googlemaps.view");
		layout.addStandaloneView("de.jaldavo.monitor.view.status.views.StatusView", false, IPageLayout.TOP, 0.5f, "de.jaldavo.monitor.view.alarmparams.AlarmparamsView");
		// The clock takes the top 30% of the map's column, and the logo then takes half of the
		// clock's space.
		layout.addStandaloneView("de.jaldavo.monitor.view.clock.ClockView", false, IPageLayout.TOP, 0.3f, "de.jaldavo.monitor.view.googlemaps.view");
		layout.addStandaloneView("de.jaldavo.monitor.view.logo", false, IPageLayout.RIGHT, 0.5f, "de.jaldavo.monitor.view.clock.ClockView");
	}

}
