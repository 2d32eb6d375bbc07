/*
 * Shows the licence text read from Activator in a read-only box and requires ticking a checkbox
 * before the page counts as complete. The checkbox listener mirrors its state into page
 * completion, and InitWizard reads hasLicenceAccepted both when finishing and when cancelling.
 */
package de.jaldavo.monitor.alarmcontributor.wizard;

import de.jaldavo.monitor.alarmcontributor.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LicenceWizardPage extends WizardPage {
	
	private Text text;
	private Button btnCheckButton;

	/**
	 * Create the wizard.
	 */
	protected LicenceWizardPage() {
		super(Messages.LicenceWizardPage_Accept);
		setMessage(Messages.LicenceWizardPage_Message);
		setTitle(Messages.LicenceWizardPage_Title);
		setDescription(Messages.LicenceWizardPage_AcceptDescription);
		setImageDescriptor(Activator.getImageDescriptor("icons/m_64.png")); //$NON-NLS-1$
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	@Override
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label lblHeader = new Label(container, SWT.NONE);
		lblHeader.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHeader.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD)); //$NON-NLS-1$
		lblHeader.setText(Messages.LicenceWizardPage_Title);
		
		Label lblSieMssenNachfolgende = new Label(container, SWT.NONE);
		lblSieMssenNachfolgende.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblSieMssenNachfolgende.setText(Messages.LicenceWizardPage_AcceptLicence);
		
		// Read-only multi-line field with wrapping and scroll bars, stretched to take all spare
		// space so long licence text stays readable.
		text = new Text(container, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Any exception while loading the licence is replaced by a fixed message, so the page
		// still builds and the box can still be ticked.
		try {
			text.setText(Activator.getDefault().getLicence());
		} catch (Exception e1) {
			text.setText(Messages.LicenceWizardPage_CouldNotLoadLicence);
		}
		
		btnCheckButton = new Button(container, SWT.CHECK);
		btnCheckButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnCheckButton.setText(Messages.LicenceWizardPage_AcceptButton);
		
		btnCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unticking makes the page incomplete again, which disables Finish.
				setPageComplete(btnCheckButton.getSelection());
			}
		});
		
		// Starts incomplete so Finish stays off until the box is ticked.
		setPageComplete(false);
	}
	
	/**
	 * Reads the live checkbox state, so createControl must have run first; InitWizard stores this
	 * value as a preference.
	 */
	public boolean hasLicenceAccepted(){
		return btnCheckButton.getSelection();
	}

}
