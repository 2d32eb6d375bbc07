/*
 * Shows a grid page that edits the Allnet settings in the plugin's preference store: the address,
 * the HTTPS flag, the user name and the two alarm flags go through field editors. The password is
 * kept in a plain masked text box instead, filled from the store when the page is built and
 * written back in performOk, after which AllNetController reloads.
 */
package de.jaldavo.monitor.utils.energy;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AllnetPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Text txtPw;

	public AllnetPreferencePage(){
		super(GRID);
		setDescription(Messages.AllnetPreferencePage_Title);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The store must be set here, because createFieldEditors later reads the password straight
		// from it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());

	}

	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor("de.jaldavo.monitor.utils.energy.allnet.ip", Messages.AllnetPreferencePage_IP, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.energy.allnet.alarm.https", Messages.AllnetPreferencePage_HTTPS, getFieldEditorParent()));
		addField(new StringFieldEditor("de.jaldavo.monitor.utils.energy.allnet.user", Messages.AllnetPreferencePage_Username, getFieldEditorParent()));
		

		Label lblPw = new Label(getFieldEditorParent(), SWT.NONE);
		lblPw.setText(Messages.AllnetPreferencePage_Password);
		// This box is not a field editor, so Restore Defaults and the editors' own load and store
		// never touch the password.
		txtPw = new Text(getFieldEditorParent(), SWT.BORDER);
		txtPw.setEchoChar('\u25CF');
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		txtPw.setLayoutData(gd);

		txtPw.setText(getPreferenceStore().getString("de.jaldavo.monitor.utils.energy.allnet.password"));

		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.energy.allnet.alarm.on", Messages.AllnetPreferencePage_TurnOn, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.energy.allnet.alarm.off", Messages.AllnetPreferencePage_TurnOff, getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		super.performOk();

		// putValue saves the text without firing property change events. It runs after
		// super.performOk, so every value is in the store before the reload below.
		getPreferenceStore().putValue("de.jaldavo.monitor.utils.energy.allnet.password", txtPw.getText());

		AllNetController.getInstance().load();

		// Always reports success, whatever super.performOk returned.
		return true;
	}

}
