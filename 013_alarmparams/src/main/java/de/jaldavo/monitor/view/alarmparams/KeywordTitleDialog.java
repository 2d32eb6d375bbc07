/*
 * Lets the user choose a keyword's source from a combo or type a custom one, and keeps the chosen
 * value in the key field. The constructor stores the starting key; createDialogArea builds a
 * combo, a text field and a hint in a two-column grid. It then selects the combo entry that
 * matches the key. Listeners on the combo and the text field copy each change into key, and getKey
 * returns it once the dialog has run.
 */
package de.jaldavo.monitor.view.alarmparams;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class KeywordTitleDialog extends TitleAreaDialog {

	private SourceCombo sourceCombo;
	private Text  textSource;

	/**
	 * Holds the current keyword: it starts as the constructor value, both listeners overwrite it,
	 * and getKey reads it.
	 */
	private String key;
	public KeywordTitleDialog(Shell parentShell, String key) {
		super(parentShell);
		this.key = key;
	}
	
	
	@Override
	public void create() {
		super.create();
		setTitle(Messages.KeywordTitleDialog_Title);
		setMessage(Messages.KeywordTitleDialog_Description, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		final Label sourceComboLabel = new Label(parent,SWT.NONE);
		sourceComboLabel.setText(Messages.KeywordTitleDialog_Source);
		sourceCombo = new SourceCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// An empty source from the combo enables the free-text field for manual entry; any
				// other source is copied into the field and locks it.
				textSource.setEnabled(sourceCombo.getSource().equals(""));
				textSource.setText(sourceCombo.getSource());
				key = textSource.getText();
			}
		});
		
		// empty cell to align the text field below the combo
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
				key = textSource.getText();
			}
		});
		// A result of -1 means the key matches no combo entry, so the last entry is selected and
		// the text field stays editable to keep the custom key.
		final int index = sourceCombo.getIndexFromCombo(key);
		textSource.setEnabled(index == -1);
		if(index == -1)
			sourceCombo.select(sourceCombo.getItemCount() - 1);
		else
			sourceCombo.select(index);
		
		
		final Label hint = new Label(parent, SWT.NONE);
		hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		hint.setText(Messages.KeywordTitleDialog_Hint);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		// Spanning both grid columns lets the hint run under the label and the input together.
		gridData.horizontalSpan = 2;
		hint.setLayoutData(gridData);
		
		return parent;
	}

	public String getKey() {
		return key;
	}
}
