/*
 * Single-page wizard that either edits an existing status unit or adds a new one to a given group,
 * depending on the constructor used. addPages fills the page from the unit when editing.
 * performFinish then copies the page's fields into the unit through the shared status controller.
 * Controller errors are logged and shown, and keep the wizard open.
 */
package de.jaldavo.monitor.view.status;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class UnitWizard extends Wizard{

	protected UnitWizardPage page1;
	private StatusUnit unit;
	/**
	 * True only when built with an existing unit; it selects the edit branch in performFinish.
	 */
	private boolean change;
	private String selectedGroup;
	
	public UnitWizard(String selectedGroup){
		setWindowTitle(Messages.UnitWizard_AddNewUnit);
		this.selectedGroup = selectedGroup;
	}
	
	public UnitWizard(StatusUnit unit){
		setWindowTitle(Messages.UnitWizard_EditExistingUnit);
		this.unit = unit;
		change = true;
	}
	
	@Override
	public boolean performFinish() {	
		String newCode = page1.getUnitAddress();
		StatusController con = StatusController.getInstance();
		try {
			if(change == true){
				// The duplicate-address check runs before any field is written, so a rejected edit
				// leaves the unit unchanged.
				if(con.doesUnitAddressExist(unit, page1.getUnitAddress())){
					StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", Messages.UnitWizard_Exists), StatusManager.LOG | StatusManager.SHOW);
					return false;
				}
				String oldCode = unit.getAddress();
				unit.setUnitType(page1.isVehicle()?EUnitType.VEHICLE:EUnitType.UNIT);
				unit.setName(page1.getUnitName());
				unit.setImage(page1.getImagePath());
				unit.setAddress(newCode);
				unit.setExternal(page1.isExternal());
				unit.setHideIfIsNotInEinsatz(page1.isHideIfIsNotInEinsatz());
				
				if(page1.hasAlternative()) unit.setAlternativeAddress(page1.getAlternativeAddress());
				else unit.setAlternativeAddress(null);

				// Example: changing address A to B makes every unit whose alternative address is A
				// point to B, so those links follow the change before views are told about it.
				if(!oldCode.equals(newCode)){
					for(StatusUnit u : con.getListOfStatusUnits()){
						if(oldCode.equals(u.getAlternativeAddress())){
							u.setAlternativeAddress(newCode);
						}
					}
					StatusController.getInstance().notifyViewsAboutUnitChange(unit, newCode, oldCode);
				}
					
				con.updateUnitCode(oldCode, newCode);
			} else {
				// This local variable shadows the unit field; the controller creates the unit in
				// the group passed to the constructor.
				StatusUnit unit = con.addUnit(newCode, page1.getUnitName(), selectedGroup, page1.isVehicle());
				unit.setImage(page1.getImagePath());
				unit.setExternal(page1.isExternal());
				unit.setHideIfIsNotInEinsatz(page1.isHideIfIsNotInEinsatz());

				if(page1.hasAlternative()) unit.setAlternativeAddress(page1.getAlternativeAddress());
			}
			
		} catch (StatusException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
			return false;
		}
		return true;
	}

	@Override
	public void addPages() {
		if(unit != null)
			page1 = new UnitWizardPage(unit);
		else 
			page1 = new UnitWizardPage();
		addPage(page1);
	}	
}
