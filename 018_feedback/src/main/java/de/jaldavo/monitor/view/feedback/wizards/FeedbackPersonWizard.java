/*
 * A single-page JFace wizard that creates a feedback person or edits one passed to the
 * constructor. On finish it copies the page's name, gender, image path, own-image flag, functions
 * and code onto the person. Only a new person is added to the group through the shared
 * FeedbackController. Save is then called in both modes. Controller errors are logged and shown,
 * and finishing returns false.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class FeedbackPersonWizard extends Wizard {

	protected FeedbackPersonWizardPage page1;

	private FeedbackPerson person;
	private FeedbackPersonGroup group;

	public FeedbackPersonWizard() {
		setWindowTitle(Messages.UnitWizard_Title);
	}

	/**
	 * Edit mode: the page is prefilled from this person, and performFinish changes it in place.
	 */
	public FeedbackPersonWizard(FeedbackPersonGroup group, FeedbackPerson person) {
		setWindowTitle(Messages.UnitWizard_TitleChange);
		this.person = person;
		this.group = group;
	}

	public FeedbackPersonWizard(FeedbackPersonGroup group) {
		setWindowTitle(Messages.UnitWizard_Title);
		this.group = group;
	}

	@Override
	public boolean performFinish() {
		FeedbackController con = FeedbackController.getInstance();
		try {
			String name = page1.getPersonName();
			boolean isMale = page1.isMale();

			boolean addPerson = false;
			// A null person means add mode. Only in that mode is the person handed to addPerson.
			if (person == null) {
				person = new FeedbackPerson();
				addPerson = true;
			}

			person.setMale(isMale);
			person.setName(name);
			person.setImagePath(page1.getImagePath());
			person.setUseOwnImage(page1.isUseOwnImage());
			person.setFunctions(page1.getFunctions());
			person.setCode(page1.getPersonCode());
			if (addPerson) {
				con.addPerson(group, person);
			}
			// Save runs in both modes, because an edited person gets no other controller call.
			con.save();
			return true;
		} catch (FeedbackException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);

			return false;
		}

	}

	@Override
	public void addPages() {
		if (person != null) {
			page1 = new FeedbackPersonWizardPage(person);
		} else {
			page1 = new FeedbackPersonWizardPage();
		}

		addPage(page1);
	}

}
