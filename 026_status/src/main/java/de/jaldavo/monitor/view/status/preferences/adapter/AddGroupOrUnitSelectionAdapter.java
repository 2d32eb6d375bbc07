package de.jaldavo.monitor.view.status.preferences.adapter;

import de.jaldavo.monitor.view.status.UnitWizard;
import de.jaldavo.monitor.view.status.wizards.group.GroupWizard;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * add group or unit adapter
 */
public class AddGroupOrUnitSelectionAdapter extends AbstractSelectionAdapter{
	
	private boolean addUnitWizard;
	
	/**
	 * create new selection adapter
	 * @param addUnitWizard display wizard to add a new unit, 
	 * if false it will display wizard to add a new group
	 * @param treeView tree viewer to get status from
	 */
	public AddGroupOrUnitSelectionAdapter(boolean addUnitWizard, TreeViewer treeView) {
		super(treeView);
		this.addUnitWizard = addUnitWizard;
	}

	public void widgetSelected(SelectionEvent e){
		WizardDialog wizard;
		if(addUnitWizard)
			wizard = new WizardDialog(Display.getDefault().getActiveShell(), new UnitWizard(getCurrentSelectedGroup()));
		else
			wizard = new WizardDialog(Display.getDefault().getActiveShell(), new GroupWizard());
		wizard.create();
    	wizard.getShell().pack();
		if(wizard.open()==Window.OK){
			treeView.refresh();
		}
	}
}
