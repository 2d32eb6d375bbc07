/*
 * Preference page for the password that AlarmContributor uses for alarm encryption. init binds the
 * page to the plug-in preference store. createFieldEditors builds a two-column grid holding a
 * placeholder field editor, a label and a masked text field filled from
 * AlarmContributor.GET_PASSWORD. On OK, the typed text is saved through
 * AlarmContributor.SET_AND_SAVE_PASSWORD.
 */
package de.jaldavo.monitor.alarmcontributor;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EncryptionWorkbenchPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Created in createFieldEditors, so performOk relies on the page controls already existing.
	 */
	Text txtPw;
	public EncryptionWorkbenchPreferencePage() {
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.EncryptionWorkbenchPreferencePage_Description);
	}

	@Override
	protected void createFieldEditors() {
		
			
		//Dummy
		addField(new FieldEditor() {
			@Override
			protected void adjustForNumColumns(int numColumns) {
			}
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
			}
			@Override
			protected void doLoadDefault() {
			}
			@Override
			protected void doLoad() {
			}
			@Override
			protected void doStore() {
			}
			@Override
			public int getNumberOfControls() {
				// FieldEditorPreferencePage sizes its GRID layout to the largest control count
				// among its editors, so returning 2 puts the label and text below side by side.
				return 2;
			}
			
		});
		Label lblPw = new Label(getFieldEditorParent(), SWT.NONE);
		lblPw.setText(Messages.EncryptionWorkbenchPreferencePage_Password);
		txtPw = new Text(getFieldEditorParent(), SWT.BORDER);
		txtPw.setEchoChar('\u25CF');
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		txtPw.setLayoutData(gd);
		txtPw.setText(AlarmContributor.GET_PASSWORD());
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// The result of super.performOk is returned unchanged; the password is saved whatever that
		// result is.
		AlarmContributor.SET_AND_SAVE_PASSWORD(txtPw.getText());
		return ok;
	}



}
