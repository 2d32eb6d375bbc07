/*
 * Builds a grid-layout preference page for list settings. Height, design and color go through
 * field editors, which save themselves. The information source and the separator are plain widgets
 * that performOk writes to the store by hand. The chosen source lives in textSource from init
 * until performOk, and saving finishes by reloading AlarmlistController.
 */
package de.jaldavo.monitor.view.list;

import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;
import de.jaldavo.monitor.view.utils.SourceCombo;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ListPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private Text txtSeparator;
	/**
	 * Source text that is saved. It is read in init, changed by combo picks or the input dialog,
	 * and written back in performOk.
	 */
	private String textSource;
	private Combo cmbSeparator;
	private SourceCombo sourceCombo;

	public ListPreferencePage() {
		super(GRID);
		setDescription(Messages.ListPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		textSource = getPreferenceStore().getString("de.jaldavo.monitor.view.list.field"); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		// Each row pairs a label shown to the user with the value stored for it, and is given to
		// SmartComboFieldEditor.
		String[][] tmp = new String[4][2];
		tmp[0] = new String[] { Messages.ListPreferencePage_Small, "de.jaldavo.monitor.view.list.height.small" }; //$NON-NLS-1$
		tmp[1] = new String[] { Messages.ListPreferencePage_Medium, "de.jaldavo.monitor.view.list.height.medium" }; //$NON-NLS-1$
		tmp[2] = new String[] { Messages.ListPreferencePage_Large, "de.jaldavo.monitor.view.list.height.large" }; //$NON-NLS-1$
		tmp[3] = new String[] { Messages.ListPreferencePage_Huge, "de.jaldavo.monitor.view.list.height.huge" }; //$NON-NLS-1$
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.list.height", Messages.ListPreferencePage_Height, tmp, getFieldEditorParent())); //$NON-NLS-1$

		tmp = new String[2][2];
		tmp[0] = new String[] { Messages.ListPreferencePage_Simple, "de.jaldavo.monitor.view.list.design.simple" }; //$NON-NLS-1$
		tmp[1] = new String[] { Messages.ListPreferencePage_Modern, "de.jaldavo.monitor.view.list.design.modern" }; //$NON-NLS-1$
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.list.design", Messages.ListPreferencePage_Design, tmp, getFieldEditorParent())); //$NON-NLS-1$
		
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.list.color", Messages.ListPreferencePage_Color, getFieldEditorParent())); //$NON-NLS-1$

		Label lblSource = new Label(getFieldEditorParent(), SWT.NONE);
		lblSource.setText(Messages.ListPreferencePage_InformationField);

		IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// Only the empty string is refused, and the returned message blocks OK in the
				// dialog. Null accepts the text.
				if (newText.equals("")) //$NON-NLS-1$
					return Messages.ListPreferencePage_Validator;
				return null;
			}
		};

		sourceCombo = new SourceCombo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		sourceCombo.setLayoutData(gridData);

		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// the last entry lets the user enter a custom source text
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1) {
					InputDialog dlg = new InputDialog(getShell(), Messages.ListPreferencePage_DialogTitle, Messages.ListPreferencePage_DialogMessage, textSource, validator);
					if (dlg.open() == Window.OK) {
						textSource = dlg.getValue();
					}
				} else {
					textSource = sourceCombo.getSource();
				}
			}
		});
		// If the stored source has no match (index -1), the custom entry is selected, so a
		// hand-typed source still shows as custom.
		int index = sourceCombo.getIndexFromCombo(textSource);
		if (index == -1) {
			sourceCombo.select(sourceCombo.getItemCount() -1);
		} else {
			sourceCombo.select(index);
		}

		Label lblSeparator = new Label(getFieldEditorParent(), SWT.NONE);
		lblSeparator.setText(Messages.ListPreferencePage_Separator);

		cmbSeparator = new Combo(getFieldEditorParent(), SWT.READ_ONLY);
		cmbSeparator.add(Messages.ListPreferencePage_Newline);
		cmbSeparator.add(Messages.ListPreferencePage_Tabulator);
		cmbSeparator.add(Messages.ListPreferencePage_Misc);

		cmbSeparator.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The text field is editable only for the third entry. The first two entries fill
				// it with a fixed escape text, such as backslash plus n, not an actual newline.
				txtSeparator.setEnabled(cmbSeparator.getSelectionIndex() == 2);
				switch (cmbSeparator.getSelectionIndex()) {
				case 0:
					txtSeparator.setText("\\n"); //$NON-NLS-1$
					break;
				case 1:
					txtSeparator.setText("\\t"); //$NON-NLS-1$
					break;
				case 2:
					txtSeparator.setText(getPreferenceStore().getString("de.jaldavo.monitor.view.list.misc.separator")); //$NON-NLS-1$
					break;
				}
			}
		});

		// Empty label that fills the label column, so the text field lines up under the separator
		// combo.
		new Label(getFieldEditorParent(), SWT.NONE);
		txtSeparator = new Text(getFieldEditorParent(), SWT.BORDER);
		txtSeparator.setEnabled(false);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		txtSeparator.setLayoutData(gridData);

		// The combo is selected only after txtSeparator exists, because the modify listener uses
		// it. Here the misc case fills and enables the field directly, so the custom separator
		// shows from the start.
		String separator = getPreferenceStore().getString("de.jaldavo.monitor.view.list.separator"); //$NON-NLS-1$
		// A stored value that matches no case leaves the combo unselected, and performOk then
		// falls back to newline.
		switch (separator) {
		case "de.jaldavo.monitor.view.list.separator.misc": //$NON-NLS-1$
			cmbSeparator.select(2);
			txtSeparator.setText(getPreferenceStore().getString("de.jaldavo.monitor.view.list.misc.separator")); //$NON-NLS-1$
			txtSeparator.setEnabled(true);
			break;
		case "de.jaldavo.monitor.view.list.separator.tabulator": //$NON-NLS-1$
			cmbSeparator.select(1);
			break;
		case "de.jaldavo.monitor.view.list.separator.newline": //$NON-NLS-1$
			cmbSeparator.select(0);
			break;
		}
	}

	@Override
	public boolean performOk() {
		// Super stores the field editors first. The separator and source are not field editors, so
		// they are saved below.
		boolean ok = super.performOk();

		String separator = "de.jaldavo.monitor.view.list.separator.newline"; //$NON-NLS-1$
		switch (cmbSeparator.getSelectionIndex()) {
		case 0:
			separator = "de.jaldavo.monitor.view.list.separator.newline"; //$NON-NLS-1$
			break;
		case 1:
			separator = "de.jaldavo.monitor.view.list.separator.tabulator"; //$NON-NLS-1$
			break;
		case 2:
			separator = "de.jaldavo.monitor.view.list.separator.misc"; //$NON-NLS-1$
			// The custom separator text is stored only when misc is chosen. Otherwise the earlier
			// custom text stays in the store.
			getPreferenceStore().setValue("de.jaldavo.monitor.view.list.misc.separator", txtSeparator.getText()); //$NON-NLS-1$
			break;
		}

		getPreferenceStore().setValue("de.jaldavo.monitor.view.list.separator", separator); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.list.field", textSource); //$NON-NLS-1$

		// Reloads the controller after every store write so that it reads the new values.
		AlarmlistController.getInstance().load();
		// Returns only the field editors' result, since the manual writes report no failure.
		return ok;
	}
}
