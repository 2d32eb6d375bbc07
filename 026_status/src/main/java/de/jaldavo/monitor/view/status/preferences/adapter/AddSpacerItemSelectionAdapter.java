/*
 * Handles the add-spacer button by appending a spacer unit to the group chosen by
 * getCurrentSelectedGroup, without asking for any input, and then refreshing the tree.
 */
package de.jaldavo.monitor.view.status.preferences.adapter;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * add spacer selection adapter
 */
public class AddSpacerItemSelectionAdapter extends AbstractSelectionAdapter{
	
	/**
	 * create new selection adapter
	 * @param treeView tree viewer to get status groups from
	 */
	public AddSpacerItemSelectionAdapter(TreeViewer treeView) {
		super(treeView);
	}

	public void widgetSelected(SelectionEvent e){
		try {
			StatusController.getInstance().addSpacerUnit(getCurrentSelectedGroup());
			// The refresh runs only after the controller call succeeds; a StatusException skips it
			// and is logged and shown instead.
			treeView.refresh();
		} catch (StatusException e1) {
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR,"de.jaldavo.monitor.view.status",
						e1.getLocalizedMessage()),
							StatusManager.LOG | StatusManager.SHOW);
		}
	}
}
