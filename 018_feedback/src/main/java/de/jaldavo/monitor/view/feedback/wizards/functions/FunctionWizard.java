/*
 * Creates a new FunctionStatus or edits an existing one from the values on its single page. The
 * constructor chosen sets the mode, and in create mode the new entry goes into a preset
 * FunctionGroup or the controller's first group.
 */
package de.jaldavo.monitor.view.feedback.wizards.functions;

import de.jaldavo.monitor.view.feedback.FunctionController;
import de.jaldavo.monitor.view.feedback.data.FunctionGroup;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.feedback.wizards.Messages;

import org.eclipse.jface.wizard.Wizard;

public class FunctionWizard extends Wizard {

	protected FunctionWizardPage page1;
	private FunctionStatus unit;
	/**
	 * True only when built with an existing FunctionStatus; performFinish then overwrites that
	 * object in place.
	 */
	private boolean change;
	private FunctionGroup group;
	
	public FunctionWizard() {
		super();
		setWindowTitle(Messages.FunctionWizard_Title);
	}

	/**
	 * Only read in create mode; without it the new entry goes to the controller's first group.
	 */
	public void setFunctionGroup(FunctionGroup group) {
		this.group = group;
	}
	
	public FunctionWizard(FunctionStatus unit) {
		super();
		setWindowTitle(Messages.FunctionWizard_TitleEdit);
		this.unit = unit;
		this.change = true;
	}
	
	@Override
	public boolean performFinish() {
		FunctionController con = FunctionController.getInstance();
		if (!change) {
			FunctionStatus unit = new FunctionStatus(page1.getFunction());
			unit.setColor(page1.getColor());
			unit.setForegroundYes(page1.getForegroundYes());
			unit.setForegroundNo(page1.getForegroundNo());
			unit.setForegroundFont(page1.getForegroundFont());

			// create and add a default group if none exists
			if (con.getListOfGroups().isEmpty()) con.getListOfGroups().add(new FunctionGroup());
			
			if (group != null)
				group.addFunctionEntry(unit);
			else 
				((FunctionGroup) con.getListOfGroups().get(0)).addFunctionEntry(unit);	
		}
		else {
			this.unit.setFunction(page1.getFunction());
			this.unit.setColor(page1.getColor());
			this.unit.setForegroundYes(page1.getForegroundYes());
			this.unit.setForegroundNo(page1.getForegroundNo());
			this.unit.setForegroundFont(page1.getForegroundFont());
		}
		return true;
	}
	
	@Override
	public void addPages() {
		// An edit wizard hands its status to the page, a create wizard does not.
		if (unit != null)
			page1 = new FunctionWizardPage(unit);
		else
			page1 = new FunctionWizardPage();
		addPage(page1);
	}
	
}
