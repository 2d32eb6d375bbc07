/*
 * Builds a fixed workbench perspective of seven title-less standalone views with the editor area
 * hidden. Each view after the first splits one already added, so each reference id must be added
 * before it is used.
 */
package de.jaldavo.monitor.perspectives.fixed;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class InningenAlarmPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
				
		layout.addStandaloneView("de.jaldavo.monitor.view.googlemaps.view", false, IPageLayout.RIGHT, 0.5f, IPageLayout.ID_EDITOR_AREA);
		layout.addStandaloneView("de.jaldavo.monitor.view.osm2.OSMMap", false, IPageLayout.LEFT, 0.5f, "de.jaldavo.monitor.view.googlemaps.view");
		// In a TOP split the upper part takes the ratio, so the clock gets the top 40% of the maps
		// view's space.
		layout.addStandaloneView("de.jaldavo.monitor.view.clock.ClockView", false, IPageLayout.TOP, 0.4f, "de.jaldavo.monitor.view.googlemaps.view");
		layout.addStandaloneView("de.jaldavo.monitor.view.logo", false, IPageLayout.TOP, 0.7f, "de.jaldavo.monitor.view.clock.ClockView");
		layout.addStandaloneView("de.jaldavo.monitor.view.feedback.small", false, IPageLayout.RIGHT, 0.5f, "de.jaldavo.monitor.view.logo");
		layout.addStandaloneView("de.jaldavo.monitor.view.googlemaps.traffic", false, IPageLayout.TOP, 0.4f, "de.jaldavo.monitor.view.osm2.OSMMap");
		// Nested splits compound: this view takes the top 70% of the traffic view's area, itself
		// 40% of the OSM map's, so 28% of the left column's height.
		layout.addStandaloneView("de.jaldavo.monitor.view.alarmparams.AlarmparamsView", false, IPageLayout.TOP, 0.7f, "de.jaldavo.monitor.view.googlemaps.traffic");
	}

}
