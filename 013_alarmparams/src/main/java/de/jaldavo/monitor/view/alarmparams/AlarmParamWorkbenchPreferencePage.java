/*
 * Builds the preference page for the alarm parameter view: two boolean field editors, three source
 * selectors and a group of delimiter settings. init() copies the three stored source keys into
 * fields, createFieldEditors() builds the controls and preselects them from those fields and the
 * store, and the selection listeners update the fields or the enabled state. Only performOk()
 * writes the three source keys and the delimiter settings back to the store. performDefaults()
 * resets the hand-made delimiter controls.
 */
package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.view.utils.SourceCombo;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AlarmParamWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Button checkDelimiter;

	private Combo comboDelim;

	private Text textDelim;

	/**
	 * Chosen source keys, read in init() and changed by the combo listeners or the dialog, so
	 * cancelling the page leaves the store untouched.
	 */
	private String sourceFirst;
	private String sourceSecond;
	private String sourceThird;

	private Spinner spinner;

	private SourceCombo sourceFirstCombo;

	private SourceCombo sourceSecondCombo;

	private SourceCombo sourceThirdCombo;

	public AlarmParamWorkbenchPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.AlarmParamWorkbenchPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The store must be set before it is read here; the workbench calls init() before the page
		// contents, and so createFieldEditors(), are created.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		sourceFirst = getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.keyword"); //$NON-NLS-1$
		sourceSecond = getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.address"); //$NON-NLS-1$
		sourceThird = getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.message"); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.alamparams.showGrid", Messages.AlarmParamWorkbenchPreferencePage_ShowGrid, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.alamparams.hideRoute", Messages.AlarmParamWorkbenchPreferencePage_HideKm, getFieldEditorParent())); //$NON-NLS-1$

		Label sourceFirstComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceFirstComboLabel.setText(Messages.AlarmParamWorkbenchPreferencePage_Top);
		sourceFirstCombo = new SourceCombo(getFieldEditorParent(), SourceCombo.KEYWORD_DESC | SourceCombo.EMPTY);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		sourceFirstCombo.setLayoutData(data);
		sourceFirstCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The last combo entry acts as the custom choice: picking it opens
				// KeywordTitleDialog seeded with the current key. OK replaces sourceFirst, while
				// Cancel keeps the old key even though the combo now shows the last entry.
				if (sourceFirstCombo.getSelectionIndex() == sourceFirstCombo.getItemCount() - 1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceFirst);
					if (dlg.open() == Window.OK) {
						sourceFirst = dlg.getKey();
					}
				} else {
					sourceFirst = sourceFirstCombo.getSource();
				}
			}
		});

		// Reverse lookup of the stored key; -1 means it matches no listed source, so the custom
		// entry is shown while sourceFirst keeps the key. select() sends no selection event, so no
		// dialog opens here.
		int index = sourceFirstCombo.getIndexFromCombo(sourceFirst);
		if (index == -1) {
			sourceFirstCombo.select(sourceFirstCombo.getItemCount() - 1);
		} else {
			sourceFirstCombo.select(index);
		}

		Label sourceSecondComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceSecondComboLabel.setText(Messages.AlarmParamWorkbenchPreferencePage_Middle);
		sourceSecondCombo = new SourceCombo(getFieldEditorParent(), SourceCombo.KEYWORD_DESC | SourceCombo.EMPTY);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		sourceSecondCombo.setLayoutData(data);
		sourceSecondCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Same custom-entry handling as the first combo, applied to sourceSecond.
				if (sourceSecondCombo.getSelectionIndex() == sourceSecondCombo.getItemCount() - 1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceSecond);
					if (dlg.open() == Window.OK) {
						sourceSecond = dlg.getKey();
					}
				} else {
					sourceSecond = sourceSecondCombo.getSource();
				}
			}
		});
		// Preselection works as for the first combo: an unknown key selects the last entry.
		index = sourceSecondCombo.getIndexFromCombo(sourceSecond);
		if (index == -1) {
			sourceSecondCombo.select(sourceSecondCombo.getItemCount() - 1);
		} else {
			sourceSecondCombo.select(index);
		}

		Label sourceThirdComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceThirdComboLabel.setText(Messages.AlarmParamWorkbenchPreferencePage_Bottom);
		// Created without the EMPTY flag that the other two combos use.
		sourceThirdCombo = new SourceCombo(getFieldEditorParent(), SourceCombo.KEYWORD_DESC);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		sourceThirdCombo.setLayoutData(data);
		sourceThirdCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				if (sourceThirdCombo.getSelectionIndex() == sourceThirdCombo.getItemCount() - 1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceThird);
					if (dlg.open() == Window.OK) {
						sourceThird = dlg.getKey();
					}
				} else {
					sourceThird = sourceThirdCombo.getSource();
				}
			}
		});
		index = sourceThirdCombo.getIndexFromCombo(sourceThird);
		if (index == -1) {
			sourceThirdCombo.select(sourceThirdCombo.getItemCount() - 1);
		} else {
			sourceThirdCombo.select(index);
		}

		// The group spans both parent columns and lays out its own children in two columns of
		// unequal width.
		Group grpDelim = new Group(getFieldEditorParent(), 64);
		grpDelim.setText(Messages.AlarmParamWorkbenchPreferencePage_GroupTitle);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		grpDelim.setLayoutData(data);
		grpDelim.setLayout(new GridLayout(2, false));

		checkDelimiter = new Button(grpDelim, SWT.CHECK);
		checkDelimiter.setText(Messages.AlarmParamWorkbenchPreferencePage_Checkbox);
		data = new GridData();
		// Spanning both columns puts the label and control pairs below on a fresh row.
		data.horizontalSpan = 2;
		checkDelimiter.setLayoutData(data);

		checkDelimiter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				changeState(checkDelimiter.getSelection());
			}
		});

		Label labelDelim = new Label(grpDelim, SWT.NONE);
		labelDelim.setText(Messages.AlarmParamWorkbenchPreferencePage_Separator);
		comboDelim = new Combo(grpDelim, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboDelim.setItems(new String[] { Messages.AlarmParamWorkbenchPreferencePage_NewLIne, Messages.AlarmParamWorkbenchPreferencePage_SpecialChars,
				Messages.AlarmParamWorkbenchPreferencePage_Own });
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		comboDelim.setLayoutData(data);
		comboDelim.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Index 0 stores the two characters backslash and n, not a newline character.
				// Index 1 stores a fixed set of separators, and both lock the text field. Index 2
				// clears the text for the user's own entry.
				switch (comboDelim.getSelectionIndex()) {
				case 0:
					textDelim.setText("\\n"); //$NON-NLS-1$
					textDelim.setEnabled(false);
					break;
				case 1:
					textDelim.setText(",;/-"); //$NON-NLS-1$
					textDelim.setEnabled(false);
					break;
				case 2:
					textDelim.setText(""); //$NON-NLS-1$
					textDelim.setEnabled(true);
				}
			}
		});

		// An empty label fills the first column, so the text field sits under the combo.
		new Label(grpDelim, SWT.NONE);
		textDelim = new Text(grpDelim, SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		textDelim.setLayoutData(data);

		Label labelSpinner = new Label(grpDelim, SWT.NONE);
		labelSpinner.setText(Messages.AlarmParamWorkbenchPreferencePage_WordsPerLine);

		// The minimum of 1 keeps the words-per-line value from being zero or negative.
		spinner = new Spinner(grpDelim, 0);
		spinner.setIncrement(1);
		spinner.setMinimum(1);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		spinner.setLayoutData(data);

		// Stored values are loaded only after every control exists, because the switch and
		// changeState() below use them.
		checkDelimiter.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alarm.isMultiline")); //$NON-NLS-1$
		textDelim.setText(getPreferenceStore().getString("de.jaldavo.monitor.view.alarm.delimiter")); //$NON-NLS-1$
		// A stored value below 1 is adjusted into the spinner's range by SWT.
		spinner.setSelection(getPreferenceStore().getInt("de.jaldavo.monitor.view.alarm.words")); //$NON-NLS-1$

		// Maps the stored text back to a combo entry. For example, ",;/-" selects index 1, while
		// an empty string or any other text selects index 2.
		switch (textDelim.getText()) {
		case "\\n": //$NON-NLS-1$
			comboDelim.select(0);
			break;
		case ",;/-": //$NON-NLS-1$
			comboDelim.select(1);
			break;
		default:
			comboDelim.select(2);
		}

		// Must run after the combo selection above, because changeState() reads the combo index.
		changeState(checkDelimiter.getSelection());
	}

	/**
	 * Enables or disables the spinner and the delimiter combo together. The text field ends up
	 * editable only while the custom entry, index 2, is selected.
	 */
	private void changeState(boolean isEnabled) {
		spinner.setEnabled(isEnabled);
		textDelim.setEnabled(isEnabled);
		comboDelim.setEnabled(isEnabled);
		textDelim.setEnabled(comboDelim.getSelectionIndex() == 2);
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// super.performDefaults() resets only the registered field editors, so the manual controls
		// get their defaults here: 5 words and the backslash-n delimiter.
		spinner.setSelection(5);
		comboDelim.select(0);
		// select() fires no event, so the text and checkbox are reset here
		textDelim.setText("\\n"); //$NON-NLS-1$
		checkDelimiter.setSelection(false);
		changeState(false);
	}

	@Override
	public boolean performOk() {
		// Snapshot taken before super.performOk() stores the field editor values, so the
		// comparison below can tell whether the value changed across this save.
		boolean disableControls = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alamparams.disableControls"); //$NON-NLS-1$
		boolean ok = super.performOk();
		// The source keys and delimiter settings are written on every OK, whether or not they
		// changed.
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarmparams.keyword", sourceFirst); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarmparams.address", sourceSecond); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarmparams.message", sourceThird); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarm.isMultiline", checkDelimiter.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarm.delimiter", textDelim.getText()); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.alarm.words", spinner.getSelection()); //$NON-NLS-1$

		// The hint appears only when the flag differs from its snapshot and the user has not
		// suppressed it. For example, a change from false to true with the hint key still false
		// opens the dialog.
		if (disableControls != getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alamparams.disableControls") //$NON-NLS-1$
				&& !getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alarmparams.disableControls.hint")) { //$NON-NLS-1$
			final MessageDialogWithToggle tgl = new MessageDialogWithToggle(getShell(), Messages.AlarmParamWorkbenchPreferencePage_Hint, getImage(),
					Messages.AlarmParamWorkbenchPreferencePage_HintTitle, MessageDialog.INFORMATION, new String[] { Messages.AlarmParamWorkbenchPreferencePage_Ok }, 0,
					Messages.AlarmParamWorkbenchPreferencePage_DontShowAgain, false);
			tgl.open();
			// Storing the toggle state means "don't show again" blocks the check above on later
			// saves.
			getPreferenceStore().setValue("de.jaldavo.monitor.view.alarmparams.disableControls.hint", tgl.getToggleState()); //$NON-NLS-1$
		}

		// Returns the field editors' result; the manual values above are stored whatever it is.
		return ok;
	}
}
