/*
 * Builds a flat page of color editors, with one fill color and one font color for each of the
 * first ten EStatus values, plus two toggles whose keys contain the number 5, all stored in the
 * plug-in's preference store. After OK stores the values, StatusController's initHelper is called.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.utils.EStatus;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatusPreferencePageKFZToLst extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public StatusPreferencePageKFZToLst() {
		super(FLAT);
		setDescription(Messages.StatusPreferencePageKFZToLst_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// The loop covers indices 0 to 9, so EStatus needs at least ten values or values()[i]
		// throws ArrayIndexOutOfBoundsException. Keys are built from getStatus(): "...status.{0}"
		// holds the fill color and "...status.font.{0}" holds the font color.
		for (int i = 0; i <= 9; i++) {
			EStatus s = EStatus.values()[i];
			addField(new ColorFieldEditor(NLS.bind("de.jaldavo.monitor.view.status.{0}", s.getStatus()), NLS.bind(Messages.StatusPreferencePageKFZToLst_Status, s.getStatus(), EStatus.getStatusDescription(s)), getFieldEditorParent()));  //$NON-NLS-1$ 
			addField(new ColorFieldEditor(NLS.bind("de.jaldavo.monitor.view.status.font.{0}", s.getStatus()), NLS.bind(Messages.StatusPreferencePageKFZToLst_FontColor, s.getStatus(), EStatus.getStatusDescription(s)), getFieldEditorParent()));  //$NON-NLS-1$
		}
		
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.5.reset", Messages.StatusPreferencePageKFZToLst_Reset, getFieldEditorParent())); //$NON-NLS-1$ 
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.5.blink", Messages.StatusPreferencePageKFZToLst_Blink, getFieldEditorParent())); //$NON-NLS-1$ 
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// initHelper is called only after super.performOk has written every editor's value to the
		// store.
		StatusController.getInstance().initHelper();
		return ok;
	}
}
