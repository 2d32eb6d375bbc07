package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.WasserkarteController;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Access to the Wasserkarte API (token, range and number of water sources).
 */
public class WasserkarteWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public WasserkarteWorkbenchPreferencePage() {
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.WasserkarteWorkbenchPreferencePage_Description);
	}

	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor("de.jaldavo.monitor.view.googlemaps.wasserkarte.token", Messages.WasserkarteWorkbenchPreferencePage_Token, getFieldEditorParent()));
		addField(new IntegerFieldEditor("de.jaldavo.monitor.view.googlemaps.wasserkarte.distance", Messages.WasserkarteWorkbenchPreferencePage_MaxDistance, getFieldEditorParent()));
		addField(new IntegerFieldEditor("de.jaldavo.monitor.view.googlemaps.wasserkarte.max", Messages.WasserkarteWorkbenchPreferencePage_MaxNumber, getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		WasserkarteController.getInstance().load();
		MapsController.getInstance().updateWasserkarteInfo(WasserkarteController.getInstance().hasToken());
		return ok;
	}
}
