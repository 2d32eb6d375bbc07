/*
 * Either adds a new group or renames an existing one through the StatusController singleton,
 * depending on which constructor built the wizard. addPages creates the single page seeded with
 * the old name, and performFinish reads the entered name from it, so pages must exist before
 * finishing.
 */
package de.jaldavo.monitor.view.status.wizards.group;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class GroupWizard extends Wizard {

	protected GroupWizardPage page1;
	
	private String oldName;
	
	/**
	 * True only after the name-taking constructor; selects rename over add.
	 */
	private boolean change;
		
	public GroupWizard() {
		super();
		setWindowTitle(Messages.GroupWizard_AddNewGroupTitle);
	}
	
	public GroupWizard(String name) {
		super();
		setWindowTitle(Messages.GroupWizard_EditExistingGroup);
		oldName = name;
		change = true;
	}
	
	@Override
	public boolean performFinish() {
		String newName = page1.getGroupName();
		StatusController con = StatusController.getInstance();
		try {
			// If an existing group is edited, rename it unless the name is unchanged
			if(change) {
				if(oldName.equals(newName)) {
					return true;
				} else {
					con.editGroup(oldName,newName);
				}
			} else {
				con.addGroup(newName);
			}
			return true;
		} catch (StatusException e) {
			// Logs and shows the error; returning false keeps the wizard open.
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
		}
		return false;
	}

	@Override
	public void addPages() {	
		// oldName is null when adding a new group.
		page1 = new GroupWizardPage(oldName);
		addPage(page1);
	}
}
