package de.jaldavo.monitor.utils;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class UtilsWorkbenchPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public UtilsWorkbenchPreferencePage() {
		super(GRID);
		setDescription(Messages.UtilsWorkbenchPreferencePage_Description);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.mozilla", Messages.UtilsWorkbenchPreferencePage_Mozilla, getFieldEditorParent()));
		
		Label lblNote = new Label(getFieldEditorParent(), SWT.WRAP);
		lblNote.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		lblNote.setText(Messages.UtilsWorkbenchPreferencePage_Hint);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		lblNote.setLayoutData(gd);
	}

}
