/*
 * Builds a preference page that mixes JFace field editors with hand-made SWT widgets. The base
 * class loads and stores the colour and boolean options itself. The two reset check boxes and the
 * two minute fields are plain widgets: they are read from the store when the page is built and
 * written back explicitly in performOk. After saving, performOk passes the status F setting to
 * StatusController and tells StatusResetController to reload its data.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusResetController;
import de.jaldavo.monitor.view.utils.EStatus;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatusPreferencePageLstToKFZ extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	
	/**
	 * Checkbox zum Rücksetzen des Status C
	 */
	private Button btnResetC;
	private Button btnResetEinsatz;
	/**
	 * Eingabefeld für Rücksetzdauer
	 */
	private Text txtMinutes;
	private Text txtMinutesEinsatz;

	/**
	 * Konstruktor
	 */
	public StatusPreferencePageLstToKFZ() {
		// GRID makes the base class lay the field editors out in a grid and adjust its column
		// count to them; the hand-made widgets below are added to the same parent composite.
		super(GRID);
		
		this.setDescription(Messages.StatusPreferencePageLstToKFZ_Description);
	}

	/**
	 * Fügt der Seite einige Preferences hinzu
	 */
	@Override
	protected void createFieldEditors() {
		
		// Farben von Status
		for (int i = 10; i <= 16; i ++) {
			// Picks statuses by their position in EStatus, indices 10 to 16 inclusive, giving
			// seven colour editors, so EStatus must declare at least 17 constants or this throws.
			// For a status whose getStatus() gives X, the key becomes
			// de.jaldavo.monitor.view.status.X.
			EStatus s = EStatus.values()[i];			
			addField(
					new ColorFieldEditor(
							NLS.bind("de.jaldavo.monitor.view.status.{0}", s.getStatus()),
							NLS.bind(Messages.StatusPreferencePageKFZToLst_Status, s.getStatus(), EStatus.getStatusDescription(s)),
							getFieldEditorParent()));
		}
		
		// Soll Status L zurückgesetzt werden?
		addField(
				new BooleanFieldEditor(
						"de.jaldavo.monitor.view.status.L.reset",
						Messages.StatusPreferencePageLstToKFZ_Reset,
						getFieldEditorParent()));
		// Soll Status H zurückgesetzt werden?
		addField(
				new BooleanFieldEditor(
						"de.jaldavo.monitor.view.status.H.reset",
						Messages.StatusPreferencePageLstToKFZ_ResetStatusH,
						getFieldEditorParent()));
		// Soll Status E zurückgesetzt werden?
		addField(
				new BooleanFieldEditor(
						"de.jaldavo.monitor.view.status.E.reset",
						Messages.StatusPreferencePageLstToKFZ_ResetStatusE,
						getFieldEditorParent()));
		// Soll Status F OPTISCH GELÖSCHT werden?
		addField(
				new BooleanFieldEditor(
						"de.jaldavo.monitor.view.status.F.hide",
						Messages.StatusPreferencePageLstToKFZ_HideStatusF,
						getFieldEditorParent()));
		// Soll Status C zurückgesetzt werden?

		boolean resetStatusC = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.C.reset");
		// The C reset flag is a plain check box, not a field editor, so its value is read from the
		// store here and only saved by performOk.
		btnResetC = new Button(getFieldEditorParent(), SWT.CHECK);
		btnResetC.setText(Messages.StatusPreferencePageLstToKFZ_ResetStatusC);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		btnResetC.setLayoutData(data);
		
		btnResetC.setSelection(resetStatusC);	
		btnResetC.addSelectionListener
		(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Both listeners recompute from both boxes, so the C reset time field stays
				// editable while at least one of them is checked.
				txtMinutes.setEnabled(btnResetEinsatz.getSelection() || btnResetC.getSelection());
			}
		});
		
		// Soll der Einsatzstatus zurückgesetzt werden?

		boolean resetStatusEinsatz = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.einsatz.reset");
		btnResetEinsatz = new Button(getFieldEditorParent(), SWT.CHECK);
		btnResetEinsatz.setText(Messages.StatusPreferencePageLstToKFZ_ResetStatusEinsatz);
		data = new GridData();
		data.horizontalSpan = 2;
		btnResetEinsatz.setLayoutData(data);
		
		btnResetEinsatz.setSelection(resetStatusEinsatz);	
		btnResetEinsatz.addSelectionListener
		(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				txtMinutes.setEnabled(btnResetEinsatz.getSelection() || btnResetC.getSelection());
			}
		});
		
		// Wie viele Minuten bis zum Zurücksetzen?
		
		Label lblSpinner = new Label(getFieldEditorParent(), SWT.NONE);
		lblSpinner.setText(Messages.StatusPreferencePageLstToKFZ_TimeInMinutes);
		data = new GridData();
		data.horizontalAlignment = SWT.END;
		lblSpinner.setLayoutData(data);
		txtMinutes = new Text(getFieldEditorParent(), SWT.BORDER);
		txtMinutes.setText(""+getPreferenceStore().getInt("de.jaldavo.monitor.view.status.C.reset.time")); //$NON-NLS-1$
		
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		txtMinutes.setLayoutData(data);
		
		// Listeners fire only on user clicks, so the initial enabled state is set here, once both
		// buttons exist.
		txtMinutes.setEnabled((btnResetEinsatz.getSelection() || btnResetC.getSelection()));		
		
		Label lblTimeEinsatz = new Label(getFieldEditorParent(), SWT.NONE);
		lblTimeEinsatz.setText(Messages.StatusPreferencePageLstToKFZ_EinsatzTime);
		data = new GridData();
		data.horizontalAlignment = SWT.END;
		lblTimeEinsatz.setLayoutData(data);
		txtMinutesEinsatz = new Text(getFieldEditorParent(), SWT.BORDER);
		txtMinutesEinsatz.setText(""+getPreferenceStore().getInt("de.jaldavo.monitor.view.status.einsatz.reset.time")); //$NON-NLS-1$
		
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		txtMinutesEinsatz.setLayoutData(data);
	}

	/**
	 * Interface Implementierung
	 */
	public void init(IWorkbench workbench) {
		// The store is set here because the workbench calls init before building the page's
		// contents, and createFieldEditors and performOk both read and write this store.
		this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	/**
	 * Wird nach Klick auf OK ausgeführt
	 */
	public boolean performOk() {
		
		// Runs first so that the field editor values, including F.hide, are in the store before
		// they are read back below.
		boolean ok = super.performOk();
		
		getPreferenceStore().setValue("de.jaldavo.monitor.view.status.C.reset", btnResetC.getSelection());
		getPreferenceStore().setValue("de.jaldavo.monitor.view.status.einsatz.reset", btnResetEinsatz.getSelection());
		
		try {
			// A non-number such as an empty text or "15 " only sets the error message; saving goes
			// on and the method can still return true.
			getPreferenceStore().setValue("de.jaldavo.monitor.view.status.einsatz.reset.time", Integer.parseInt(txtMinutesEinsatz.getText()));
		} catch (NumberFormatException e) {
			this.setErrorMessage(Messages.StatusPreferencePageLstToKFZ_InvalidTimeValue);
		}
		
		StatusController.getInstance().setHideStatusF(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.F.hide"));		
		
		// Prüfe, ob Autorücksetzung aktiviert ist
		if (btnResetC.getSelection() || btnResetEinsatz.getSelection()) {
			
			// Prüfe, ob Wert im Eingabefeld gesetzt wurde
			String errorMessage;
			// The C time is parsed and stored only when a reset box is checked; with both
			// unchecked the text is ignored. For "15" the store gets 15. For "abc" the page shows
			// an error and returns false, so the dialog stays open, although the two reset flags
			// were already written above.
			try {
				// Prüfe, ob Wert überhaupt ein Integer ist
				int minutes = Integer.parseInt(txtMinutes.getText());
				// Setze Preference
				getPreferenceStore().setValue("de.jaldavo.monitor.view.status.C.reset.time", minutes);
				// Setze Fehlermeldung zurück
				errorMessage = null;
				// Setze Fehlermeldung
				this.setErrorMessage(errorMessage);				
			} catch (Exception e) {
				this.setErrorMessage(Messages.StatusPreferencePageLstToKFZ_InvalidTimeValue);
				return false;
			}			
		} 
		// Reached only after the store holds the new values, so the reset controller reloads from
		// the confirmed settings.
		StatusResetController.getInstance().loadData();
		return ok;
	}
}
