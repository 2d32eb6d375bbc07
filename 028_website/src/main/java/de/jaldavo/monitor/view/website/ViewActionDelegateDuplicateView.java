/*
 * Opens one more instance of the website view each time the action runs, and writes to the plugin
 * log when the view cannot be created; selection changes and view initialisation are ignored.
 */
package de.jaldavo.monitor.view.website;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ViewActionDelegateDuplicateView implements IViewActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void run(IAction action) {
		IWorkbench wb = PlatformUI.getWorkbench();
	    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
	    IWorkbenchPage page = win.getActivePage();
	    try {
			// The millisecond timestamp as secondary ID makes each request a separate view
			// instance instead of reactivating the existing one; VIEW_VISIBLE shows the view
			// without giving it focus.
			page.showView("de.jaldavo.monitor.view.website.view", System.currentTimeMillis()+"", IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
		} catch (PartInitException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.ViewActionDelegateRefresh_CouldNotOpenView, e));
		}
	}

	@Override
	public void init(IViewPart view) {
	}

}
