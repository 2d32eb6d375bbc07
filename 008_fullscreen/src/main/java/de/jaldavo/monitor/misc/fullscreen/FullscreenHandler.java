/*
 * Toggles fullscreen mode for the workbench, either as a command handler or through the static
 * entry point. Each call flips a shared static flag and collects the distinct shells of the
 * workbench windows and of their already created views. It sets each shell to the new state and
 * removes or restores the menu bar captured from the first shell it handled. The menu bar manager
 * of the active window is then hidden or shown to match. All state is static, so every caller
 * shares one on/off cycle.
 */
package de.jaldavo.monitor.misc.fullscreen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class FullscreenHandler extends AbstractHandler {
	/**
	 * Current mode; it starts off, so the first call switches fullscreen on.
	 */
	private static boolean isFullscreen = false;
	/**
	 * Menu bar taken from the first shell processed, kept so it can be reattached when fullscreen
	 * ends.
	 */
	private static Menu menu;
	/**
	 * Title of that first shell; only shells with the same title get their menu bar removed or
	 * restored.
	 */
	private static String shellTitle = null;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		SET_FULLSCREEN();
		return null;
	}

	/**
	 *  Activates or deactivates the fullscreen mode for each window.
	 */
	public static void SET_FULLSCREEN() {
		try {
			isFullscreen = !isFullscreen;

			List<Shell> shells = new ArrayList<Shell>();
			for(IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				if (workbenchWindow == null)
					continue;

				// The contains check keeps each shell once, since a view usually shares its
				// window's shell.
				if (!shells.contains(workbenchWindow.getShell())) {
					shells.add(workbenchWindow.getShell());
				}

				for(IWorkbenchPage page : workbenchWindow.getPages()) {
					for(IViewReference ref : page.getViewReferences()) {
						if (ref == null)
							continue;
						// Passing false skips views that were never instantiated, so no view is
						// restored just to look up its shell.
						IViewPart viewPart = ref.getView(false);
						if (viewPart == null)
							continue;
						IViewSite viewSite = viewPart.getViewSite();
						if (viewSite == null)
							continue;
						Shell shell = viewSite.getShell();
						if (!shells.contains(shell)) {
							shells.add(shell);
						}
					}
				}


				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.misc.fullscreen", 
						NLS.bind(Messages.FullscreenHandler_OpenWindows,shells.size())));

				for(Shell shell : shells) {
					shell.setFullScreen(isFullscreen);
					shell.forceFocus();

					// Captured only while unset; if the first shell has no menu bar, the next
					// shell is tried and the stored title is overwritten.
					if (menu == null) {
						menu = shell.getMenuBar();
						shellTitle = shell.getText();
					}

					if (menu != null) {
						if (shellTitle.equals(shell.getText())) {
							if (isFullscreen) {
								shell.setMenuBar(null);
							} else {
								shell.setMenuBar(menu);
								shell.setMaximized(true);
							}
						}
					}
				}

				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// Reaches the menu bar manager through the internal WorkbenchWindow class; every
				// item and the manager itself get the inverse of the fullscreen flag, and
				// update(true) then rebuilds the menu with that visibility.
				IContributionItem[] contributionItems = ((WorkbenchWindow) win).getMenuBarManager().getItems();
				for (IContributionItem item : contributionItems) {
					item.setVisible(!isFullscreen);
				}
				
				((WorkbenchWindow) win).getMenuBarManager().setVisible(!isFullscreen);
				((WorkbenchWindow) win).getMenuBarManager().update(true);
			}
		} catch (IllegalStateException e) {
			// PlatformUI.getWorkbench throws IllegalStateException when the workbench is not
			// running; that case is only logged.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.misc.fullscreen", 
					Messages.FullscreenHandler_FailureWorkbench));
		}
	}
}
