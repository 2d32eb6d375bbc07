/*
 * Preference page with three checkbox settings stored in the plugin's preference store. When the
 * hide-tabs setting changes on OK, it offers to restart the workbench.
 */
package de.jaldavo.monitor.misc.fullscreen;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FullscreenPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public FullscreenPreferencePage() {
		super(GRID);
		setDescription(Messages.FullscreenPreferencePage_Desc);
	}

	@Override
	public void init(IWorkbench workbench) {
		// init runs before the editors load their values, so the store must be set here for them
		// to read and save.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// The atStartup key is read by the startup hook to decide whether to enter fullscreen on
		// launch.
		addField(new BooleanFieldEditor("de.jaldavo.monitor.misc.fullscreen.atStartup", Messages.FullscreenPreferencePage_AtStartup, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.misc.fullscreen.mini", Messages.FullscreenPreferencePage_Mini, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.misc.fullscreen.hideTabs", Messages.FullscreenPreferencePage_HideTabs, getFieldEditorParent()));
	}
	
	@Override
	public boolean performOk() {
		// Read before super.performOk writes the editor values, so comparing it with the value
		// read afterwards detects a change.
		boolean isFullscreen = getPreferenceStore().getBoolean("de.jaldavo.monitor.misc.fullscreen.hideTabs");
		super.performOk();
		if(isFullscreen != getPreferenceStore().getBoolean("de.jaldavo.monitor.misc.fullscreen.hideTabs")) {
			boolean restart = MessageDialog.openQuestion(getShell(), Messages.FullscreenPreferencePage_RestartTitle, Messages.FullscreenPreferencePage_RestartMessage);
			if (restart) {
				PlatformUI.getWorkbench().restart();
			}
		}
		// OK always closes the page, whether or not the restart was accepted.
		return true;
	}

}
