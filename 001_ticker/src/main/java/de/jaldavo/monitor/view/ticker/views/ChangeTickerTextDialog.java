/*
 * A title-area dialog for editing the ticker's standard text. The text box is prefilled from the
 * TickerController singleton. On OK, the edited text is written back to the controller and saved;
 * Cancel closes the dialog without touching the controller.
 */
package de.jaldavo.monitor.view.ticker.views;

import de.jaldavo.monitor.view.ticker.controller.TickerController;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangeTickerTextDialog extends TitleAreaDialog {
	private Text text;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ChangeTickerTextDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Creates the dialog and sets its title and message.
	 */
	@Override
	public void create() {
		super.create();
		setTitle(Messages.ChangeTickerTextDialog_Title);
		setMessage(Messages.ChangeTickerTextDialog_Message, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		text.setText(TickerController.getInstance().getStandardText());
		// Selects the whole prefilled text, so typing replaces it instead of appending.
		text.setSelection(0, text.getText().length());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 400;
		text.setLayoutData(gd);
		
		// Returns the given parent, whose layout was just replaced, so the text box fills the
		// dialog area directly.
		return parent;
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	@Override
	protected void okPressed() {
		// The text must be read before super.okPressed closes the dialog and disposes the widget.
		// The controller is updated in memory first, then saved.
		TickerController.getInstance().setStandardText(text.getText(), true);
		TickerController.getInstance().saveStandardText();
		super.okPressed();
	}
}
