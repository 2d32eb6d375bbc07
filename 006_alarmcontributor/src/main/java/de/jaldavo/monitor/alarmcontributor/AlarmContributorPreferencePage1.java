/*
 * Builds a preference page that mixes JFace field editors with hand-made SWT widgets. The field
 * editors cover port, timespan, quick buttons and the one-alarm setting, and super.performOk()
 * saves them. The page cannot save the hand-made widgets itself: the automatic-delete check box,
 * its spinner and the status check boxes. createFieldEditors() loads their values from the store
 * by hand, and performOk() writes them back. Check-box listeners enable or disable the controls
 * that depend on them. performOk() first requires the timespan to be a positive integer. If it is
 * not, nothing is saved.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.view.utils.EStatus;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/** 
 * This class generates the page for the global preferences.
 */
public class AlarmContributorPreferencePage1 extends FieldEditorPreferencePage implements  IWorkbenchPreferencePage {

	/**
	 * Raw widgets have no field editors, so the code below loads and stores their state
	 * explicitly.
	 */
	private Button btnAutomatic;
	private Button btnStatus2;
	private Button btnStat1;
	private Button btnStat2;
	private Button btnStat6;
	private Button btnStat7;
	private Button btnStat8;
	private Spinner spnTime;
	/**
	 * Kept in a field so performOk() can validate its text before anything is saved.
	 */
	private StringFieldEditor timespanEditor;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#FieldEditorPreferencePage(int)
	 */
	public AlarmContributorPreferencePage1() {
		// In the GRID layout a string editor takes two columns (label and text), so horizontalSpan
		// = 2 below makes a widget fill a whole row.
		super(GRID);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	public
	void createFieldEditors() {
		// The per-status keys are built from this one by appending ".stat1", ".stat2" and so on.
		// performOk() writes the same full keys.
		final String automatic = "de.jaldavo.monitor.contributor.automatic";
		final String status2 = "de.jaldavo.monitor.contributor.status2";
		
		addField(new StringFieldEditor("port", Messages.AlarmContributorPreferencePage1_Port, getFieldEditorParent()));
		timespanEditor = new StringFieldEditor("timespan",Messages.AlarmContributorPreferencePage1_TimeSpan, getFieldEditorParent());
		addField(timespanEditor);
		addField(new BooleanFieldEditor("de.jaldavo.monitor.contributor.showButtons", Messages.AlarmContributorPreferencePage1_QuickButtons, getFieldEditorParent()));
		
		btnAutomatic = new Button(getFieldEditorParent(), SWT.CHECK);
		btnAutomatic.setText(Messages.AlarmContributorPreferencePage1_DeleteAutomatically);
		
		btnAutomatic.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The spinner is editable only while automatic deletion is checked.
				spnTime.setEnabled(btnAutomatic.getSelection());
			}
		});
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		btnAutomatic.setLayoutData(gridData);	

		// The label and the spinner share one two-column row.
		Label lblTime = new Label(getFieldEditorParent(), SWT.NONE);
		lblTime.setText(Messages.AlarmContributorPreferencePage1_DeleteAlarm);
		
		spnTime = new Spinner(getFieldEditorParent(), SWT.NONE);
		spnTime.setMinimum(1);
		spnTime.setIncrement(1);
		spnTime.setPageIncrement(5);
		// Limits the value to 1 through 1000. Larger values read from the store are clamped by
		// setSelection.
		spnTime.setMaximum(1000);
		
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		spnTime.setLayoutData(gridData);
	
		btnStatus2 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStatus2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// One check box enables or disables all five status check boxes together.
				boolean selection = btnStatus2.getSelection();
				btnStat1.setEnabled(selection);
				btnStat2.setEnabled(selection);
				btnStat6.setEnabled(selection);
				btnStat7.setEnabled(selection);
				btnStat8.setEnabled(selection);
			}
		});
		
		btnStatus2.setText(Messages.AlarmContributorPreferencePage1_DeleteStatus2);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		btnStatus2.setLayoutData(gridData);	
		
		btnStat1 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStat1.setText(EStatus.STATUS_1.getDescription());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.grabExcessHorizontalSpace = true;
		btnStat1.setLayoutData(gridData);	
		
		btnStat2 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStat2.setText(EStatus.STATUS_2.getDescription());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.grabExcessHorizontalSpace = true;
		btnStat2.setLayoutData(gridData);	
		
		btnStat6 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStat6.setText(EStatus.STATUS_6.getDescription());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.grabExcessHorizontalSpace = true;
		btnStat6.setLayoutData(gridData);
		
		btnStat7 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStat7.setText(EStatus.STATUS_7.getDescription());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.grabExcessHorizontalSpace = true;
		btnStat7.setLayoutData(gridData);
		
		btnStat8 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnStat8.setText(EStatus.STATUS_8.getDescription());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.RIGHT;
		gridData.grabExcessHorizontalSpace = true;
		btnStat8.setLayoutData(gridData);
		
		
		addField(new BooleanFieldEditor(AlarmContributorIDs.oneAlarm, 
				Messages.AlarmContributorPreferencePage1_OneAlarm, getFieldEditorParent()));
		
		boolean isAuto=false;
		boolean isStatus2=false;

		// When a status2 value exists, both flags come from the store. Otherwise status2 defaults
		// to the opposite of automatic. For example, automatic=true with no status2 value gives
		// isStatus2=false.
		if (getPreferenceStore().contains(status2)) {
			isAuto = getPreferenceStore().getBoolean(automatic);
			isStatus2 = getPreferenceStore().getBoolean(status2);
		} else {
			isAuto = getPreferenceStore().getBoolean(automatic);
			isStatus2 = !isAuto;
		}

		btnAutomatic.setSelection(isAuto);
		spnTime.setEnabled(isAuto);
		// The store must hold an integer string under maxTimeAlarmDisplay, because parseInt throws
		// on empty or non-numeric text.
		spnTime.setSelection(Integer.parseInt(getPreferenceStore().getString("maxTimeAlarmDisplay"))); //$NON-NLS-1$

		btnStatus2.setSelection(isStatus2);
		// Each status box is enabled according to isStatus2, but its saved selection is loaded
		// either way, so it is kept while disabled.
		btnStat1.setEnabled(isStatus2); 
		btnStat1.setSelection(getPreferenceStore().getBoolean(automatic+".stat1")); //$NON-NLS-1$
		btnStat2.setEnabled(isStatus2);
		btnStat2.setSelection(getPreferenceStore().getBoolean(automatic+".stat2")); //$NON-NLS-1$
		btnStat6.setEnabled(isStatus2);
		btnStat6.setSelection(getPreferenceStore().getBoolean(automatic+".stat6")); //$NON-NLS-1$
		btnStat7.setEnabled(isStatus2);
		btnStat7.setSelection(getPreferenceStore().getBoolean(automatic+".stat7")); //$NON-NLS-1$
		btnStat8.setEnabled(isStatus2);
		btnStat8.setSelection(getPreferenceStore().getBoolean(automatic+".stat8")); //$NON-NLS-1$

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		
		String value = timespanEditor.getStringValue();
		
		// "0", "-3", "abc" and "" all fail and return false, which keeps the page open. In that
		// case nothing reaches the store, because super.performOk() is never called. "15" passes.
		try {
			int i = Integer.parseInt(value);
			if (i <= 0) {
				setErrorMessage(Messages.AlarmContributorPreferencePage1_InvalidValue);
				return false;
			}
		} catch (Exception ex) {
			setErrorMessage(Messages.AlarmContributorPreferencePage1_InvalidValue);
			return false;
		}
		
		// Saves the field editors. Its result is returned at the end, but the manual values below
		// are written whatever it returns.
		boolean ok = super.performOk();	
		
		IPreferenceStore store = getPreferenceStore();
		// Written as a string, to match the getString/parseInt read in createFieldEditors().
		store.setValue("maxTimeAlarmDisplay", "" + spnTime.getSelection());
		
		setValid(true);
		store.setValue("de.jaldavo.monitor.contributor.newPrefs", true);
		
		// These keys must match the ones read in createFieldEditors(), or saved choices will not
		// reload.
		store.setValue("de.jaldavo.monitor.contributor.automatic", btnAutomatic.getSelection());
		store.setValue("de.jaldavo.monitor.contributor.status2", btnStatus2.getSelection());
		
		store.setValue("de.jaldavo.monitor.contributor.automatic.stat1", btnStat1.getSelection());
		store.setValue("de.jaldavo.monitor.contributor.automatic.stat2", btnStat2.getSelection());
		store.setValue("de.jaldavo.monitor.contributor.automatic.stat6", btnStat6.getSelection());
		store.setValue("de.jaldavo.monitor.contributor.automatic.stat7", btnStat7.getSelection());
		store.setValue("de.jaldavo.monitor.contributor.automatic.stat8", btnStat8.getSelection());
		
		// Applies the automatic-delete choice to AlarmContributor at once, in addition to storing
		// it.
		AlarmContributor.SET_CANCELLING_MODE(btnAutomatic.getSelection());
		
		return ok;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Makes the page read and write the plug-in's store. This requires the plug-in to have
		// started, because getDefault() is null before start().
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.AlarmContributorPreferencePage1_Description);
	}
}
