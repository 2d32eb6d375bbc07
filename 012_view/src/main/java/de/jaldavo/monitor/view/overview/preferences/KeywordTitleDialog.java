/*
 * Dialog for choosing a key, either from the SourceCombo's entries or by typing it into a text
 * field. Both widgets write into the key field through their listeners, so getKey returns the
 * latest choice after the dialog closes. The key given to the constructor only sets the initial
 * state.
 */
package de.jaldavo.monitor.view.overview.preferences;

import de.jaldavo.monitor.view.utils.SourceCombo;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeywordTitleDialog extends TitleAreaDialog {
	
	private SourceCombo sourceCombo;
	private Text textSource;
	/**
	 * Current choice, updated by both listeners while the dialog is open.
	 */
	private String key;
	
	public KeywordTitleDialog(Shell parentShell, String key) {
		super(parentShell);
		this.key = key;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle(de.jaldavo.monitor.view.overview.Messages.KeywordTitleDialog_Title);
		setMessage(de.jaldavo.monitor.view.overview.Messages.KeywordTitleDialog_Message,IMessageProvider.INFORMATION);

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.setLayout(new GridLayout(2, false));

		Label sourceComboLabel = new Label(parent, SWT.NONE);
		sourceComboLabel.setText(de.jaldavo.monitor.view.overview.Messages.KeywordTitleDialog_Label);
		sourceCombo = new SourceCombo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The text field is editable only when the selected entry's source is the empty
				// string; otherwise it shows that source and is locked, and key follows the text.
				textSource.setEnabled(sourceCombo.getSource().equals("")); //$NON-NLS-1$
				textSource.setText(sourceCombo.getSource());
				key = textSource.getText();
			}
		});
		
		
		// Empty placeholder label keeps the text field in the second column of the two-column
		// grid.
		new Label(parent, SWT.NONE);
		textSource = new Text(parent, SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		textSource.setLayoutData(gridData);
		textSource.setText(key);
		textSource.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Typing keeps key in step with the field, so a custom value is returned even when
				// the combo selection never changes.
				key = textSource.getText();
			}
		});
		
		// An index of -1 means the initial key matches no combo entry; then the last entry is
		// selected and the text stays editable with the key. In SWT, select does not fire
		// selection events, so the enabled state is set here by hand.
		int index = sourceCombo.getIndexFromCombo(key);
		textSource.setEnabled(index==-1);
		if(index==-1) {
			sourceCombo.select(sourceCombo.getItemCount()-1);
		} else {
			sourceCombo.select(index);
		}
	
		return parent;
	}
	
	public String getKey() {
		return key;
	}

}
