/*
 * Lets the user enter an email address and password and checks them through LicenceController in a
 * background job before the page counts as complete. Both text fields call isReadyToConnect on
 * every edit, which enables the connect button only when both hold text. Pressing the button runs
 * checkLogin, which schedules a LoginJob with the current values. LoginJob switches to the UI
 * thread to show the progress bar, performs the check on its own thread, then switches back to
 * report the result and set page completion. createControl must run before any other method, since
 * every method reads the widgets it creates.
 */
package de.jaldavo.monitor.alarmcontributor.wizard;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class FE2WizardPage extends WizardPage {

	/**
	 * Null until createControl runs; getEmail, hasFE2 and the listeners all read it, so they need
	 * the page control to exist first.
	 */
	private Text txtEmail;
	private Text txtPw;
	private Button btnLogin;
	private ProgressBar progressBar;

	/**
	 * Create the wizard.
	 */
	protected FE2WizardPage() {
		super(Messages.FE2WizardPage_Title);
		setMessage(Messages.FE2WizardPage_Message);
		setTitle(Messages.FE2WizardPage_Title2);
		setImageDescriptor(Activator.getImageDescriptor("icons/Logo-64.png")); //$NON-NLS-1$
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

		Label lblMitFeVerbinden = new Label(container, SWT.NONE);
		lblMitFeVerbinden.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.NORMAL)); //$NON-NLS-1$
		lblMitFeVerbinden
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMitFeVerbinden.setText(Messages.FE2WizardPage_5);

		Label lblNewLabel = new Label(container, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gd_lblNewLabel.verticalIndent = 20;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setImage(ResourceManager.getPluginImage("de.jaldavo.monitor.alarmcontributor", "icons/alamos.png")); //$NON-NLS-1$ //$NON-NLS-2$

		Label lblVerbindenSieIhren = new Label(container, SWT.NONE);
		lblVerbindenSieIhren
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblVerbindenSieIhren.setText(Messages.FE2WizardPage_ConnectToFE);

		Label lblEmailadresse = new Label(container, SWT.NONE);
		lblEmailadresse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmailadresse.setText(Messages.FE2WizardPage_Email);

		txtEmail = new Text(container, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		txtEmail.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				isReadyToConnect();
			}
		});

		Label lblPasswort = new Label(container, SWT.NONE);
		lblPasswort.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPasswort.setText(Messages.FE2WizardPage_Password);

		txtPw = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtPw.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		txtPw.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				isReadyToConnect();
			}
		});

		btnLogin = new Button(container, SWT.NONE);
		btnLogin.setImage(ResourceManager.getPluginImage("de.jaldavo.monitor.alarmcontributor", "icons/updates_obj.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		btnLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnLogin.setText(Messages.FE2WizardPage_Connect);
		// Starts disabled because both fields are empty when built; isReadyToConnect enables it
		// once both contain text.
		btnLogin.setEnabled(false);
		
		btnLogin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				checkLogin();
			}
		});

		Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 2, 1));
		
		// Indeterminate bar, hidden until LoginJob shows it while the credential check runs.
		progressBar = new ProgressBar(container, SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		progressBar.setVisible(false);

	}
	
	private void checkLogin(){
		// The email is trimmed so surrounding spaces do not reach the check; the password is
		// passed exactly as typed.
		final LoginJob lj = new LoginJob(txtEmail.getText().trim(), txtPw.getText());
		lj.schedule();
	}

	/**
	 * Runs on each keystroke in either field. Example: email "a@b" with an empty password disables
	 * the button and marks the page incomplete; with an empty email only the button is disabled
	 * and the page completion state is left as it was.
	 */
	private void isReadyToConnect(){
		if(txtEmail.getText().isEmpty()){
			btnLogin.setEnabled(false);
			return;
		}
		// Any edit made after a successful check clears completion, so changed credentials must be
		// checked again before moving on.
		setPageComplete(false);
		if(txtPw.getText().isEmpty()){
			btnLogin.setEnabled(false);
			return;
		}
		setPageComplete(false);
		btnLogin.setEnabled(true);
	}

	/**
	 * Returns the untrimmed text, unlike the value LoginJob checks.
	 */
	public String getEmail() {
		return txtEmail.getText();
	}

	public String getPw() {
		return txtPw.getText();
	}
	
	/**
	 * Inner class so it can reach the page's widgets and setters; it keeps its own copy of the
	 * credentials taken when the button was pressed.
	 */
	class LoginJob extends Job {

		String email;
		String pw;
		
		/**
		 * Creates a job that checks the given login and updates the page with the result.
		 */
		public LoginJob(String email, String pw) {
			super("Login-Job"); //$NON-NLS-1$
			this.email = email;
			this.pw = pw;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Job.run executes off the UI thread, so widget changes go through syncExec, which
			// blocks until the UI thread has applied them.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setVisible(true);
					setMessage(Messages.FE2WizardPage_CheckLogin);
					btnLogin.setEnabled(false);
				}
			});
			// The blocking check runs on the job thread, so the dialog stays responsive while it
			// waits.
			final boolean isValid = LicenceController.getInstance().isLoginValid(email, pw);
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setVisible(false);
					if(isValid){
						setMessage(Messages.FE2WizardPage_LoginValid);
						// Clears an error left by an earlier failed attempt so the success message
						// is shown.
						setErrorMessage(null);
						setPageComplete(true);
					}else{
						setErrorMessage(Messages.FE2WizardPage_LoginFailed);
						setPageComplete(false);
					}
					// Re-enabled after either result so the user can retry.
					btnLogin.setEnabled(true);
				}
			});
			// Always OK; the login outcome is reported only through the page messages and
			// completion state.
			return Status.OK_STATUS;
		}

	}

	/**
	 * True whenever an email was typed, whether or not a login check succeeded.
	 */
	public boolean hasFE2() {
		return !txtEmail.getText().isEmpty();
	}
}
