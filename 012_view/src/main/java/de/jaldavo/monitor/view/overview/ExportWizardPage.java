/*
 * Wizard page for an export, offering check boxes for alarm, status and other rows plus a button
 * that opens a directory chooser. The wizard reads the choices only through the getters. The check
 * box getters need createControl to have run first, because the buttons are created there.
 */
package de.jaldavo.monitor.view.overview;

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
	private Button isAlarm;
	private Button isFMS;
	private Button isOther;
	/**
	 * Null until a directory is chosen; DirectoryDialog.open returns null on cancel, and that
	 * overwrites any earlier choice.
	 */
	private String folder = null;

	protected ExportWizardPage() {
		super(Messages.ExportWizardPage_Title);
		setTitle(Messages.ExportWizardPage_Title);
		setDescription(Messages.ExportWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		isAlarm = new Button(composite, SWT.CHECK);
		isAlarm.setText(Messages.ExportWizardPage_Alarm);
		isFMS = new Button(composite, SWT.CHECK);
		isFMS.setText(Messages.ExportWizardPage_Status);
		isOther = new Button(composite, SWT.CHECK);
		isOther.setText(Messages.ExportWizardPage_Misc);
		
		Button btnChooseFile = new Button(composite, SWT.PUSH);
		btnChooseFile.setText(Messages.ExportWizardPage_Destination);
		
		// Taking the spare space and aligning to the bottom pushes the destination button below
		// the check boxes, to the bottom of the page.
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.BOTTOM;
		btnChooseFile.setLayoutData(data);
		btnChooseFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				DirectoryDialog d = new DirectoryDialog(getShell());
				folder = d.open();
			
			}
		});
		
		setControl(composite);
		
	}
	
	/**
	 * Reads the live check box state, so the page's control must still exist when it is called.
	 */
	public boolean isAlarm(){
		return isAlarm.getSelection();
	}

	public boolean isFMS(){
		return isFMS.getSelection();
	}

	public boolean isOther(){
		return isOther.getSelection();
	}
	
	public String getFolder(){
		return folder;
	}
}
