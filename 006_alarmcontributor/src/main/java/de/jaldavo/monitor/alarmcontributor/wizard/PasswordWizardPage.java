/*
 * Asks for the overall password and marks the page complete only while the field is non-empty. The
 * modify listener runs checkIsFinish on every edit, and InitWizard.performFinish reads the entered
 * value through getPw to save it. Because the JFace wizard enables Finish only when every page is
 * complete, an empty password blocks finishing.
 */
package de.jaldavo.monitor.alarmcontributor.wizard;

import de.jaldavo.monitor.alarmcontributor.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PasswordWizardPage extends WizardPage {

	/**
	 * Password field; the text is kept as typed, including leading or trailing spaces.
	 */
	private Text txtPw;

	/**
	 * Create the wizard.
	 */
	protected PasswordWizardPage() {
		super(Messages.PasswordWizardPage_Passwort);
		setTitle(Messages.PasswordWizardPage_Overall);
		setDescription(Messages.PasswordWizardPage_Description);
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
		container.setLayout(new GridLayout(2, false));
		
		Label lblHeader = new Label(container, SWT.NONE);
		lblHeader.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD)); //$NON-NLS-1$
		lblHeader.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 2, 1));
		lblHeader.setText(Messages.PasswordWizardPage_Overall);
		
		Label lblHeaderImage = new Label(container, SWT.NONE);
		lblHeaderImage.setImage(ResourceManager.getPluginImage("de.jaldavo.monitor.alarmcontributor", "icons/secure.png")); //$NON-NLS-1$ //$NON-NLS-2$
		GridData gd_lblHeaderImage = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
		gd_lblHeaderImage.verticalIndent = 10;
		lblHeaderImage.setLayoutData(gd_lblHeaderImage);
		
		Label lblPasswortFrVerschlsselung = new Label(container, SWT.NONE);
		lblPasswortFrVerschlsselung.setAlignment(SWT.CENTER);
		lblPasswortFrVerschlsselung.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL)); //$NON-NLS-1$
		lblPasswortFrVerschlsselung.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 2, 1));
		lblPasswortFrVerschlsselung.setText(Messages.PasswordWizardPage_PasswordText);
		
		Label lblPasswort = new Label(container, SWT.NONE);
		lblPasswort.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD)); //$NON-NLS-1$
		GridData gd_lblPasswort = new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1);
		gd_lblPasswort.horizontalIndent = 10;
		lblPasswort.setLayoutData(gd_lblPasswort);
		lblPasswort.setText(Messages.PasswordWizardPage_Passwort);
		
		txtPw = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtPw.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

		txtPw.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				checkIsFinish();
			}
		});
		// Starts incomplete because the field is empty when built.
		setPageComplete(false);
	}

	/**
	 * Example: typing "x" completes the page; deleting back to "" makes it incomplete again. No
	 * length or strength rule is applied beyond non-empty.
	 */
	private void checkIsFinish() {
		String pw = txtPw.getText();
		if(pw.isEmpty()){
			setPageComplete(false);
			return;
		}
		setPageComplete(true);
	}
	
	/**
	 * Returns the raw text; createControl must have run, as the field is created there.
	 */
	public String getPw(){
		return txtPw.getText();
	}
}
