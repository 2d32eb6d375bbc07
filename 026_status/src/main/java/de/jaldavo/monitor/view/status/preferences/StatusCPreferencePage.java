/*
 * Preference page for the C status view. Two checkboxes store the single-column and alarm-only
 * options, and a combo stores the entry height mode as an EMaxHeightMode constant name. The three
 * keys are public constants. After the editors' values are stored on OK, the status controller's
 * control is rebuilt.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.views.c.EMaxHeightMode;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatusCPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	public static final String STATUS_C_MAX = "de.jaldavo.monitor.view.status.c.max"; //$NON-NLS-1$
	public static final String STATUS_C_ONE_COLUMN = "de.jaldavo.monitor.view.status.c.oneColumn"; //$NON-NLS-1$
	public static final String STATUS_C_ONLY_ALARM = "de.jaldavo.monitor.view.status.c.onlyAlarm"; //$NON-NLS-1$

	public StatusCPreferencePage() {
		super(GRID);
		setDescription(Messages.StatusCPreferencePage_Description);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(STATUS_C_ONE_COLUMN, Messages.StatusCPreferencePage_OneColumn, getFieldEditorParent()));
		addField(new BooleanFieldEditor(STATUS_C_ONLY_ALARM, Messages.StatusCPreferencePage_OnlyAlarm, getFieldEditorParent()));
		
		// Rows are {label, EMaxHeightMode name}, so the stored string is a constant name such as
		// "MAX_HEIGHT".
		String[][] tmp = new String[3][2];
		tmp[0] = new String[]{Messages.StatusCPreferencePage_NormalHeight, EMaxHeightMode.NORMAL.name()};
		tmp[1] = new String[]{Messages.StatusCPreferencePage_Maximum, EMaxHeightMode.MAX_HEIGHT.name()};
		tmp[2] = new String[]{Messages.StatusCPreferencePage_MaxHeight, EMaxHeightMode.MAX_HEIGHT_WITH_LIMIT.name()};
		
		// The combo key is STATUS_C_MAX with ".type" appended, which gives
		// "de.jaldavo.monitor.view.status.c.max.type".
		addField(new SmartComboFieldEditor(STATUS_C_MAX + ".type", Messages.StatusCPreferencePage_EntrySize, tmp, getFieldEditorParent())); //$NON-NLS-1$
		
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Called only after super.performOk has written every editor value to the store, so the
		// rebuild happens after the new settings are saved.
		StatusController.getInstance().createControl();
		return ok;
	}
}
