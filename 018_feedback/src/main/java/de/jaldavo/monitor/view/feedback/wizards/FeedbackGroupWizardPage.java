/*
 * A single-field wizard page collects a group name and can be pre-filled with an existing name for
 * editing. createControl builds a label and a bordered text field, and every key release in that
 * field runs checkFinish. checkFinish sets or clears the error message, the completion flag and an
 * error decoration, depending on whether the text is empty. getGroupName reads the text widget
 * directly, so it works only after createControl has run and while the widgets exist.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FeedbackGroupWizardPage extends WizardPage {

	private Text textName;
	private String name;
	private ControlDecoration textDecoration;

	/**
	 * A non-null name switches the title and description to the change variants and is kept to
	 * pre-fill the field; null means a new group.
	 */
	protected FeedbackGroupWizardPage(String name) {
		super(Messages.GroupWizard_Title);
		if (name != null) {
			setTitle(Messages.GroupWizard_TitleChange);
			setDescription(Messages.GroupWizardPage_DescriptionChange);
			this.name = name;
		} else {
			setTitle(Messages.GroupWizard_Title);
			setDescription(Messages.GroupWizardPage_Description);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.GroupWizardPage_Groupname);

		textName = new Text(composite, SWT.BORDER);

		if (name != null) {
			textName.setText(name);
		}

		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textName.setLayoutData(gridData);

		textName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});

		textDecoration = new ControlDecoration(textName, SWT.RIGHT | SWT.TOP);

		setControl(composite);
		// The page starts incomplete even when a name was pre-filled, so the wizard cannot finish
		// until a key is released in the field and checkFinish runs.
		setPageComplete(false);
	}

	private void checkFinish() {
		// Only the exact empty string is rejected, so a name of just spaces counts as valid.
		if (textName.getText().equals("")) {
			setErrorMessage(Messages.GroupWizardPage_ErrorNameEmpty);
			setPageComplete(false);

			textDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			textDecoration.setDescriptionText(Messages.GroupWizardPage_ErrorNameEmpty);
		} else {
			textDecoration.setImage(null);

			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public String getGroupName() {
		return textName.getText();
	}
}
