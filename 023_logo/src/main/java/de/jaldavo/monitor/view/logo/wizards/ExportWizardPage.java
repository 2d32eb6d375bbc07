/*
 * Wizard page with one push button that opens a directory chooser and stores the chosen path,
 * which the owning wizard reads through getFolder.
 */
package de.jaldavo.monitor.view.logo.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

public class ExportWizardPage extends WizardPage {

	private Composite composite;
	/**
	 * Null means no folder has been chosen yet.
	 */
	private String folder = null;
	
	protected ExportWizardPage(){
		super(Messages.ExportWizardPage_Title);
		setTitle(Messages.ExportWizardPage_Title);
		setDescription(Messages.ExportWizardPage_Description);
	}
	
	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		final Button btnChooseFile = new Button(composite, SWT.PUSH);
		btnChooseFile.setText(Messages.ExportWizardPage_ExportButton);
		GridData data = new GridData();
		// The button stretches across the page width and sits at the bottom of its cell.
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.BOTTOM;
		btnChooseFile.setLayoutData(data);
		
		btnChooseFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The dialog uses the wizard's shell as its parent, so it opens over the wizard.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// open returns null on cancel, so cancelling after an earlier pick clears the
				// stored folder.
				folder = dialog.open();
			}
		});
		
		setControl(composite);
	}
	
	/**
	 * Can return null: before any choice, or after the last dialog was cancelled.
	 */
	public String getFolder(){
		return folder;
	}

}
