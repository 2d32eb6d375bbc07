/*
 * Toggles the stored application theme between the two theme ids kept in the preference store,
 * then offers a workbench restart. Nothing is changed when manual switching is off, or when
 * switching is disallowed and the user declines the warning.
 */
package de.jaldavo.monitor.application.theme;

import de.jaldavo.monitor.application.Activator;
import de.jaldavo.monitor.application.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ThemeSwitcherHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if(!ThemeController.getInstance().isManuellSwitching()) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.ThemeSwitcherHandler_CannotTitle,
					Messages.ThemeSwitcherHandler_CannotMessage);
			return null;
		}

		// Even when switching is not allowed, the user may still go ahead after accepting the
		// warning; declining leaves the preference untouched.
		if(!ThemeController.getInstance().isSwitchingAllowed()) {
			boolean restart = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
					Messages.ThemePreferencePage_RestartTitle,
					Messages.ThemeSwitcherHandler_WarningText);
			if(!restart) {
				return null;
			}
		}

		String currentTheme = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.application.pref.theme");
		String darkTheme = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme");
		String brigthTheme = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme");

		// Any value other than the dark id, including an empty one, switches to the dark theme;
		// only an exact match to the dark id switches to the bright one.
		if(currentTheme.equals(darkTheme)) {
			currentTheme = brigthTheme;
		} else {
			currentTheme = darkTheme;
		}

		// The new value is stored before the restart question, so it is kept even if the user
		// declines the restart.
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme",currentTheme);

		boolean restart = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
				Messages.ThemePreferencePage_RestartTitle,
				Messages.ThemeSwitchterHandler_Restart);
				if(restart) {
					PlatformUI.getWorkbench().restart();
				}
		return null;
	}


}
