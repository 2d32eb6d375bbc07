package de.jaldavo.monitor.view.firemanager;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Lädt die Seite einer Ansicht nach einer Größenänderung mit der neuen Breite
 */
public class RefreshResizeTimer extends TimerTask {

	private final IRefreshableView view;

	public RefreshResizeTimer(IRefreshableView view) {
		this.view = view;
	}

	@Override
	public void run() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				view.refresh(true);
			}
		});
	}
}
