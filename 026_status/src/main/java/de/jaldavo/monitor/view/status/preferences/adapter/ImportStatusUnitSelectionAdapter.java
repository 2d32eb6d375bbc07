/*
 * Opens the vehicle import wizard from the preference page and refreshes the tree only when the
 * wizard finishes with OK.
 */
package de.jaldavo.monitor.view.status.preferences.adapter;

import de.jaldavo.monitor.view.status.imports.ImportVehiclesWizard;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * import status unit adapter
 */
public class ImportStatusUnitSelectionAdapter extends SelectionAdapter{
	
	private TreeViewer treeView;

	/**
	 * create new adapter
	 * @param treeView tree viewer to refresh after import
	 */
	public ImportStatusUnitSelectionAdapter(TreeViewer treeView) {
		this.treeView = treeView;
	}

	public void widgetSelected(SelectionEvent e){
		WizardDialog wizard = new WizardDialog(Display.getDefault().getActiveShell(), new ImportVehiclesWizard());
		// create builds the dialog shell before open, so its size can be set to 500 by 700 pixels
		// before it is shown.
		wizard.create();
    	wizard.getShell().setSize(500, 700);
		if(wizard.open()==Window.OK){
			// Cancel leaves the tree as it was.
			treeView.refresh();
		}
	}
}
