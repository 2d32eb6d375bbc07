/*
 * Command handler that opens a ChangeTickerTextDialog on the active shell of the default display
 * and returns null, as the command has no result value.
 */
import de.jaldavo.monitor.view.ticker.views.ChangeTickerTextDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class ChangeTickerTextHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ChangeTickerTextDialog dlg = new ChangeTickerTextDialog(Display.getDefault().getActiveShell());
		dlg.open();
		return null;
	}

}
