/*
 * A single-page JFace wizard that adds a feedback group or renames one, depending on the
 * constructor used. On finish it sends the page's name to the shared FeedbackController. A
 * FeedbackException is logged and shown, and the wizard stays open.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;

public class FeedbackGroupWizard extends Wizard {

	protected FeedbackGroupWizardPage page1;

	private String oldName;


	/**
	 * This is set only by the renaming constructor. When false, finishing adds a new group.
	 */
	private boolean change;

	public FeedbackGroupWizard() {
		setWindowTitle(Messages.GroupWizard_Title);
	}

	public FeedbackGroupWizard(String name) {
		setWindowTitle(Messages.GroupWizard_TitleChange);
		this.oldName = name;
		this.change = true;
	}

	@Override
	public boolean performFinish() {
		final String newName = page1.getGroupName();
		FeedbackController con = FeedbackController.getInstance();
		try {
			if(change){
				// Keeping the same name finishes without calling the controller.
				if(oldName.equals(newName)){
					return true;
				}
				con.editGroup(oldName, newName);
			}else{
				con.addGroup(newName);
			}
			
			return true;
		} catch (FeedbackException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);

			return false;
		}

	}

	@Override
	public void addPages() {
		// In add mode oldName is null, and it is passed to the page as is.
		page1 = new FeedbackGroupWizardPage(oldName);
		addPage(page1);
	}
}
