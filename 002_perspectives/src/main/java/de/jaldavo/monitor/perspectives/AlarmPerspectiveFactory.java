package de.jaldavo.monitor.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class AlarmPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);
				
		layout.addView("de.jaldavo.monitor.view.googlemaps.view", IPageLayout.RIGHT, 0.95f, "org.eclipse.ui.editorss"); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addView("de.jaldavo.monitor.view.alarmparams.AlarmparamsView", IPageLayout.LEFT, 0.6f, "de.jaldavo.monitor.view.googlemaps.view"); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addView("de.jaldavo.monitor.view.status.views.StatusView", IPageLayout.TOP, 0.5f, "de.jaldavo.monitor.view.alarmparams.AlarmparamsView"); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addView("de.jaldavo.monitor.view.clock.ClockView", IPageLayout.TOP, 0.3f, "de.jaldavo.monitor.view.googlemaps.view"); //$NON-NLS-1$ //$NON-NLS-2$
		
		layout.addView("de.jaldavo.monitor.view.logo", IPageLayout.RIGHT, 0.5f, "de.jaldavo.monitor.view.clock.ClockView"); //$NON-NLS-1$ //$NON-NLS-2$
		
	}
}
