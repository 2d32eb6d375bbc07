/*
 * Shows a preference page with one checkbox and three color pickers, each bound by its key to the
 * plugin's preference store, and tells AlarmParamsController after the user confirms.
 */
package de.jaldavo.monitor.view.alarmparams;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AlarmParamColorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public AlarmParamColorPreferencePage() {
		// GRID lays out each field editor's label and control in aligned columns.
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.AlarmParamColorPreferencePage_Description);
	}

	public void init(IWorkbench workbench) {
		// The store has to be set here because the field editors load and save their values
		// through it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.alarmparams.color.auto", Messages.AlarmParamColorPreferencePage_Auto, getFieldEditorParent())); //$NON-NLS-1$
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.alarmparams.color.first", Messages.AlarmParamColorPreferencePage_Fist, getFieldEditorParent())); //$NON-NLS-1$
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.alarmparams.color.second", Messages.AlarmParamColorPreferencePage_Second, getFieldEditorParent())); //$NON-NLS-1$
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.alarmparams.color.third", Messages.AlarmParamColorPreferencePage_Third, getFieldEditorParent())); //$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		// Super writes the editor values into the store first, so the controller reads the new
		// values; it is notified even when ok is false.
		boolean ok = super.performOk();
		AlarmParamsController.getInstance().preferencesChanged();
		return ok;
	}
	
}
