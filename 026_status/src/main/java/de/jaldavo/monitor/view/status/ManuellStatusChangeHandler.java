/*
 * Command handler that builds an AllStatusDialog with the currently active shell as parent,
 * creates its controls, opens it and returns null.
 */
package de.jaldavo.monitor.view.status;

import de.jaldavo.monitor.view.status.views.AllStatusDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class ManuellStatusChangeHandler extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AllStatusDialog dia = new AllStatusDialog(Display.getDefault().getActiveShell());
		dia.create();
		dia.open();
		
		return null;
	}
}
