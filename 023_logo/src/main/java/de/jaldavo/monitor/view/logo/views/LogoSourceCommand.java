/*
 * Command handler that opens the logo source wizard in a modal dialog, parented to the currently
 * active shell.
 */
package de.jaldavo.monitor.view.logo.views;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class LogoSourceCommand extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Opening is queued on the display thread, so execute returns null at once, before the
		// dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				WizardDialog wizard = new WizardDialog(Display.getDefault().getActiveShell(), new LogoSourceWizard());
				wizard.create();
				wizard.getShell().setSize(wizard.getShell().getSize().x, 600);
				wizard.getShell().pack();
				wizard.open();
			}
		});
		return null;
	}

}
