/*
 * Collects a group name in a one-field wizard page, either for a new group or for renaming an
 * existing one. The constructor picks the title and description and remembers the old name.
 * createControl builds the label and text field and prefills that name. Each key release in the
 * field reruns checkFinish, which drives the error message, the error decoration and page
 * completion. getGroupName reads the text field itself, not the stored name.
 */
package de.jaldavo.monitor.view.status.wizards.group;

import de.jaldavo.monitor.view.status.Messages;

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

public class GroupWizardPage extends WizardPage {

	private Text textName;

	private String name;
	
	private ControlDecoration textDecoration;
	

	protected GroupWizardPage(String oldName) {
		super(Messages.GroupWizardPage_AddNewGroupTitle);

		if(oldName!= null) {
			setTitle(Messages.GroupWizardPage_EditExistingGroup);
			setDescription(Messages.GroupWizardPage_EditExistingGroupDescription);
			// Kept only to prefill the text field in createControl; later edits are never written
			// back here.
			name = oldName;
		} else {
			setTitle(Messages.GroupWizardPage_AddNewGroupTitle);
			setDescription(Messages.GroupWizardPage_AddNewGroupDesc);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.GroupWizardPage_NameLabel);

		textName = new Text(composite, SWT.BORDER);
		textName.setToolTipText(Messages.GroupWizardPage_NameToolTip);
		if(name != null) {
			textName.setText(name);
		}
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textName.setLayoutData(gridData);
		textName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		textDecoration = new ControlDecoration(textName, SWT.TOP | SWT.RIGHT);

		setControl(composite);
		// The page starts incomplete, and only checkFinish, run on a key release, can set it
		// complete.
		setPageComplete(false);
	}

	private void checkFinish() {
		// Only the exact empty string fails, so a name made of spaces passes as valid.
		if(textName.getText().equals("")) { //$NON-NLS-1$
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
		// Reads the live widget, so createControl must have run before this is called.
		return textName.getText();
	}

}
