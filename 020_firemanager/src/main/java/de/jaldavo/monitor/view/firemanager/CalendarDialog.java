/*
 * Shows a multi-line text box prefilled with the given strings, one per line, and turns the edited
 * text back into a list of non-blank lines. The modify listener copies the text into tmp on each
 * edit, so the result can be read after the dialog closes. getStrings then rewrites the list
 * passed to the constructor in place.
 */
package de.jaldavo.monitor.view.firemanager;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CalendarDialog extends TitleAreaDialog {

	private Text textInput;
	private List<String> strings;
	private String tmp;
	
	/**
	 * @param parentShell
	 * @param strings 
	 */
	public CalendarDialog(Shell parentShell, List<String> strings) {
		super(parentShell);
		this.strings = strings;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle(Messages.CalendarDialog_Title);
		setMessage(Messages.CalendarDialog_Message, IMessageProvider.INFORMATION);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		textInput = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.minimumHeight=80;
		textInput.setLayoutData(gridData);
		// An empty list gives an empty box.
		textInput.setText(String.join("\n", strings)); //$NON-NLS-1$
		
		textInput.addModifyListener(new ModifyListener() {

			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			@Override
			public void modifyText(ModifyEvent e) {
				tmp=textInput.getText();
			}
		});
		return parent;	
	}
	
	/**
	 * @return the input as list
	 */
	public List<String> getStrings() {
		// tmp stays null if the text was never edited, and the list is then returned unchanged.
		if (tmp!=null) {
			// Splitting on either \n or \r leaves an empty piece inside \r\n; e.g. "a\r\nb\n \n"
			// yields "a", "", "b", " ", and the blank check keeps only "a" and "b".
			String[] arr = tmp.split("[\\n\\r]"); //$NON-NLS-1$
			strings.clear();
			for (String string : arr) {
				if(!string.trim().isEmpty())
					strings.add(string);
			}
		}
		return strings;
	}
}
