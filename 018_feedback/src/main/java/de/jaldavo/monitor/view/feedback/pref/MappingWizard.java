/*
 * Adds a person mapping or edits an existing one through a one-page JFace wizard and the
 * FeedbackController singleton. The editing constructor copies the mapping's fields and sets the
 * change flag, addPages builds the page, and performFinish reads the page values back and calls
 * editMapping or addMapping.
 */
package de.jaldavo.monitor.view.feedback.pref;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class MappingWizard extends Wizard {

	protected MappingWizardPage page1;
	private String group;
	private String id;
	private String name;
	private boolean change;

	public MappingWizard() {
		setWindowTitle(Messages.MappingWizard_Add);
	}
	
	public MappingWizard(PersonMapping mapping) {
		setWindowTitle(Messages.MappingWizard_Edit);
		group = mapping.getGroup();
		name = mapping.getName();
		id = mapping.getId();
		change = true;
	}

	@Override
	public boolean performFinish() {
		group = page1.getGroup();
		name = page1.getMappingName();
		id = page1.getId();
		
		FeedbackController con = FeedbackController.getInstance();
		try {
			if(change) {
				con.editMapping(name, group, id);
			} else {
				con.addMapping(name, group, id);
			}
		} catch (FeedbackException e) {
			// The failure is logged and shown, and returning false keeps the wizard open.
			StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}

	@Override
	public void addPages() {
		// The page is prefilled only when all three fields are non-null, so the add constructor
		// always gets an empty page.
		if(group != null && name != null && id != null) {
			page1 = new MappingWizardPage(name, group, id);
		} else {
			page1 = new MappingWizardPage();
		}
		
		addPage(page1);
	}
}
