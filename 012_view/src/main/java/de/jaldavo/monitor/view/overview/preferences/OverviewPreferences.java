/*
 * Builds the overview preference page. Standard field editors bind the font size and the hide
 * flags directly to the plugin store, while three source combos are handled by hand. init reads
 * the three source strings into fields before createFieldEditors builds the combos from them. The
 * combo listeners update those fields, and performOk writes them back, shows an optional hint
 * dialog and passes the hide flags to the shared overview controller.
 */
package de.jaldavo.monitor.view.overview.preferences;

import de.jaldavo.monitor.view.overview.Activator;
import de.jaldavo.monitor.view.overview.AlarmOverviewController;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;
import de.jaldavo.monitor.view.utils.SourceCombo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class OverviewPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, ISelectionChangedListener {

	/**
	 * Combos choosing where each overview field takes its text from; the last item of each stands
	 * for a custom keyword entered in a dialog.
	 */
	private SourceCombo sourceAnCombo;
	private SourceCombo sourceTextCombo;
	private SourceCombo sourceAdditionCombo;
	
	/**
	 * Current choice for each combo, loaded in init and held in memory until performOk stores it;
	 * these are not field editors, so the base class neither loads nor saves them.
	 */
	private String sourceAn;
	private String sourceText;
	private String sourceAddition;

	public OverviewPreferences() {
		// GRID places the editors in a common grid on one parent composite, which the labels and
		// combos added in createFieldEditors share.
		super(GRID);
		setDescription(Messages.OverviewPreferences_Desc);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The store must be set before any getPreferenceStore call below and before
		// createFieldEditors binds its editors to it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// showToday defaults to true; if it has been turned off, the page opens with an error
		// message about the impact.
		if (!getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.showToday")) { //$NON-NLS-1$
			setErrorMessage(Messages.OverviewPreferences_NegativeImpact);
		}
		
		// Each value comes from the store or, if unset, from the defaults registered by the
		// initializer.
		sourceAn = getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.an"); //$NON-NLS-1$
		sourceText = getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.text"); //$NON-NLS-1$
		sourceAddition = getPreferenceStore().getString("de.jaldavo.monitor.view.overview.source.addition"); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		// Each row pairs a visible label with the value stored under the height key when that
		// label is chosen, giving four rows for the four sizes.
		String[][] tmp = new String[4][2];

		tmp[0][0] = Messages.OverviewPreferences_Small;
		tmp[0][1] = "de.jaldavo.monitor.view.overview.height.small"; //$NON-NLS-1$
		tmp[1][0] = Messages.OverviewPreferences_Medium;
		tmp[1][1] = "de.jaldavo.monitor.view.overview.height.medium"; //$NON-NLS-1$
		tmp[2][0] = Messages.OverviewPreferences_Large;
		tmp[2][1] = "de.jaldavo.monitor.view.overview.height.large"; //$NON-NLS-1$
		tmp[3][0] = Messages.OverviewPreferences_Giant;
		tmp[3][1] = "de.jaldavo.monitor.view.overview.height.giant"; //$NON-NLS-1$

		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.overview.height", Messages.OverviewPreferences_FontSize, tmp, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.fms", Messages.OverviewPreferences_HideFMS, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.weather", Messages.OverviewPreferences_HideWeather, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.waldbrand", Messages.OverviewPreferences_HideWaldbrand, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.info", Messages.OverviewPreferences_HideInfo, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.feedback", Messages.OverviewPreferences_HideFeedback, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.overview.availability", Messages.OverviewPreferences_HideAvailability, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor(OverviewPreferenceInitializer.FALLBACK_TO_MESSAGE, Messages.OverviewPreferences_Fallback, getFieldEditorParent()));
		
		// The label and combo are added directly to the editor parent, and the GridData below lets
		// the combo stretch across the spare horizontal space.
		Label sourceFirstComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceFirstComboLabel.setText(Messages.OverviewPreferences_SourceAnLabel);
		sourceAnCombo = new SourceCombo(getFieldEditorParent(), SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		sourceAnCombo.setLayoutData(data);
		sourceAnCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Choosing the last item opens the keyword dialog, seeded with the current value.
				// If the dialog is cancelled, sourceAn keeps its old value while the combo still
				// shows the last item. Choosing any other item sets sourceAn from the combo's
				// source.
				if(sourceAnCombo.getSelectionIndex()==sourceAnCombo.getItemCount()-1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceAn);
					if(dlg.open()==Dialog.OK) {
						sourceAn = dlg.getKey();
					}
				} else {
					sourceAn = sourceAnCombo.getSource();
				}
			}
		});
		// An index of -1 means the stored value is not one of the fixed entries, so it is treated
		// as a custom keyword and the last item is selected. Selecting in code does not fire the
		// listener, so the dialog does not open here.
		int index = sourceAnCombo.getIndexFromCombo(sourceAn);
		if(index==-1) {
			sourceAnCombo.select(sourceAnCombo.getItemCount()-1);
		} else {
			sourceAnCombo.select(index);
		}
		
		Label sourceTextComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceTextComboLabel.setText(Messages.OverviewPreferences_TextField);
		sourceTextCombo = new SourceCombo(getFieldEditorParent(), SWT.READ_ONLY | SWT.DROP_DOWN);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		sourceTextCombo.setLayoutData(data);
		sourceTextCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Same pattern as the first combo, updating sourceText instead.
				if(sourceTextCombo.getSelectionIndex()==sourceTextCombo.getItemCount()-1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceText);
					if(dlg.open()==Dialog.OK) {
						sourceText = dlg.getKey();
					}
				} else {
					sourceText = sourceTextCombo.getSource();
				}
			}
		});
		// Same lookup as above: an unknown value selects the custom keyword item.
		index = sourceTextCombo.getIndexFromCombo(sourceText);
		if(index==-1) {
			sourceTextCombo.select(sourceTextCombo.getItemCount()-1);
		} else {
			sourceTextCombo.select(index);
		}
		
		Label sourceAdditionComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceAdditionComboLabel.setText(Messages.OverviewPreferences_AdditionField);
		sourceAdditionCombo = new SourceCombo(getFieldEditorParent(), SWT.READ_ONLY | SWT.DROP_DOWN);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		sourceAdditionCombo.setLayoutData(data);
		sourceAdditionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Same pattern again, updating sourceAddition.
				if(sourceAdditionCombo.getSelectionIndex()==sourceAdditionCombo.getItemCount()-1) {
					KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), sourceAddition);
					if(dlg.open()==Dialog.OK) {
						sourceAddition = dlg.getKey();
					}
				} else {
					sourceAddition = sourceAdditionCombo.getSource();
				}
			}
		});
		index = sourceAdditionCombo.getIndexFromCombo(sourceAddition);
		if(index==-1) {
			sourceAdditionCombo.select(sourceAdditionCombo.getItemCount()-1);
		} else {
			sourceAdditionCombo.select(index);
		}
	}

	@Override
	public boolean performOk() {
		// The base class stores every field editor value first; its result is returned unchanged
		// at the end.
		boolean result = super.performOk();	
		
		 // hideHint stays false until the user ticks the dialog's toggle, so the hint appears on
		 // every OK until then; the toggle state is saved right after the dialog closes.
		 if(!getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.hideHint")) { //$NON-NLS-1$
			MessageDialogWithToggle tgl = new MessageDialogWithToggle(getShell(), 
					Messages.OverviewPreferences_Hint,
					getImage(),
					Messages.OverviewPreferences_HintText, 
					MessageDialog.INFORMATION, 
					new String[] {Messages.OverviewPreferences_OK} , 
					0, 
					Messages.OverviewPreferences_DontShowAgain, 
					false);
			tgl.open();
			getPreferenceStore().setValue("de.jaldavo.monitor.view.overview.hideHint", tgl.getToggleState()); //$NON-NLS-1$
		}
		
		// The three source strings are written here because no field editor owns them.
		getPreferenceStore().setValue("de.jaldavo.monitor.view.overview.source.an", sourceAn); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.overview.source.text", sourceText); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.view.overview.source.addition", sourceAddition); //$NON-NLS-1$
		
		// The hide flags are read back from the store, which super.performOk has just updated, and
		// handed to the controller singleton.
		AlarmOverviewController con = AlarmOverviewController.getInstance();
		con.setHideFMS(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.fms")); //$NON-NLS-1$
		con.setHideWaldbrand(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.waldbrand")); //$NON-NLS-1$
		con.setHideWeather(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.weather")); //$NON-NLS-1$
		con.setHideInfo(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.info")); //$NON-NLS-1$
		con.setHideAvailability(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.availability")); //$NON-NLS-1$
		con.setHideFeedback(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.overview.feedback")); //$NON-NLS-1$
		return result;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	}
}
