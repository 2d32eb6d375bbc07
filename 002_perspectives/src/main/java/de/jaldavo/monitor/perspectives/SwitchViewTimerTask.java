package de.jaldavo.monitor.perspectives;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Brings, in every stack of views of the shown perspective, the next view to the top.
 */
public class SwitchViewTimerTask extends TimerTask {

	@Override
	public void run() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage page = window == null ? null : window.getActivePage();
					if (page == null)
						return;
					// the views on top of their stacks, taken before any stack changes
					List<IViewPart> shown = new ArrayList<>();
					for (IViewReference reference : page.getViewReferences()) {
						IViewPart view = reference.getView(false);
						if (view != null && page.isPartVisible(view))
							shown.add(view);
					}
					for (IViewPart view : shown) {
						IViewPart[] stack = page.getViewStack(view);
						if (stack != null && stack.length > 1)
							page.bringToTop(stack[stack.length - 1]);
					}
				} catch (Exception e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.perspectives", Messages.SwitchViewTimerTask_Error, e));
				}
			}
		});
	}
}
