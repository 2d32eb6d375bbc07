/*
 * Preference page with a checkbox for view switching and an integer field for its time. Both are
 * stored by the field editor base class in the plugin store. On OK, the PerspectiveController
 * saveAndLoad runs after the values are stored.
 */
package de.jaldavo.monitor.perspectives;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ViewPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, ISelectionChangedListener {

	public ViewPreferencePage() {
		super(GRID);
		setDescription(Messages.ViewPreferencePage_Title);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(PluginIDs.SWITCH_VIEWS, Messages.ViewPreferencePage_Switch, getFieldEditorParent()));
		// IntegerFieldEditor checks that the input is a whole number and marks the page invalid
		// until it is.
		addField(new IntegerFieldEditor(PluginIDs.SWITCH_VIEWS_TIME, Messages.ViewPreferencePage_Time, getFieldEditorParent()));
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		PerspectiveController.getInstance().saveAndLoad();
		return ok;
	}

	/**
	 * Required by ISelectionChangedListener. This page does nothing on selection changes.
	 */
	public void selectionChanged(SelectionChangedEvent event) {}
}
