/*
 * JFace wizard that creates a new AAO keyword or edits an existing one from the values on its
 * single page. addPages builds the page from the current keyword, and performFinish reads the page
 * back: a new keyword gets every status unit from all groups except headers and spacers, then
 * joins the AaoController list, while an edited one is updated in place.
 */
package de.jaldavo.monitor.view.status.wizards.aao;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class AAOWizard extends Wizard {

	protected AAOWizardPage page1;
	private AAOKeyword keyword;
	/**
	 * Set only by the editing constructor; it selects the branch taken in performFinish.
	 */
	private boolean change;

	/**
	 * Constructor for new AAO Keywords
	 */
	public AAOWizard() {
		this.setWindowTitle(Messages.AAOWizard_AAOTitle);
	}

	/**
	 * Constructor for editing AAO Keyword
	 * 
	 * @param keyword
	 *            keyword to edit
	 */
	public AAOWizard(AAOKeyword keyword) {
		this.change = true;
		this.keyword = keyword;
	}

	@Override
	public boolean performFinish() {
		String[] keywords = page1.getKeywords();
		boolean[] validDays = page1.getValidDays();

		// not change -> create new keyword
		if (!change) {
			try {
				keyword = new AAOKeyword(validDays, keywords);
				keyword.setAdditionalCondition(page1.getAdditionalCondition());
				keyword.setValidTime(page1.getValidStartTime(),
						page1.getValidEndTime());
				keyword.setORinsteadOfAND(page1.isORselected());

				for (StatusGroup group : StatusController.getInstance()
						.getListOfStatusGroups()) {
					for (StatusUnit unit : group.getUnits()) {
						if (unit.getUnitType() == EUnitType.HEADER
								|| unit.getUnitType() == EUnitType.SPACER)
							continue;
						keyword.addUnit(unit, -1);
					}
				}

				// Reached only when construction, the setters and every addUnit succeed, so a
				// StatusException leaves the list unchanged.
				AaoController.getInstance().getAAOKeywords().add(keyword);
			} catch (StatusException e) {
				// The error is logged and shown, but the method still returns true, so the wizard
				// closes anyway.
				StatusManager.getManager().handle(
						new Status(Status.ERROR, "de.jaldavo.monitor.view.status", e
								.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
			}
		} else { // edit existing keyword
			keyword.setKeywords(keywords);
			keyword.setValidDays(validDays);
			keyword.setAdditionalCondition(page1.getAdditionalCondition());
			keyword.setValidTime(page1.getValidStartTime(),
					page1.getValidEndTime());
			keyword.setORinsteadOfAND(page1.isORselected());
		}
		return true;
	}

	@Override
	public void addPages() {
		// When creating, keyword is still null here.
		this.page1 = new AAOWizardPage(this.keyword);
		this.addPage(page1);
	}

}
