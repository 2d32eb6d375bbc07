/*
 * Handles the add-header button. It asks the user for header text in an input dialog. On OK with
 * non-empty text, it adds a header unit to the group that getCurrentSelectedGroup picks, then
 * refreshes the tree so the header appears.
 */
package de.jaldavo.monitor.view.status.preferences.adapter;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * add header adapter
 */
public class AddHeaderItemSelectionAdapter extends AbstractSelectionAdapter{
	
	/**
	 * create new selection adapter
	 * @param treeView tree viewer to get status groups from
	 */
	public AddHeaderItemSelectionAdapter(TreeViewer treeView) {
		super(treeView);
	}

	public void widgetSelected(SelectionEvent e){
		InputDialog d = new InputDialog(Display.getDefault().getActiveShell(), 
				Messages.StatusPreferencePage_HeaderTitle, Messages.StatusPreferencePage_HeaderText, "", null);
    	if (d.open() == Window.OK) {
	        String sp = d.getValue();
	        try {
		        // Empty text adds nothing and leaves the tree untouched, the same as pressing
		        // Cancel.
		        if(!sp.equals("")){
		        	StatusController.getInstance().addHeaderUnit(sp, getCurrentSelectedGroup());
		        	treeView.refresh();
		        }
			} catch (StatusException e1) {
				// A StatusException from the controller is both logged and shown to the user, and
				// the tree is not refreshed.
				StatusManager.getManager().handle(
						new Status(IStatus.ERROR,"de.jaldavo.monitor.view.status",
							e1.getLocalizedMessage()),
								StatusManager.LOG | StatusManager.SHOW);
			}
	        
    	}
	}
}
