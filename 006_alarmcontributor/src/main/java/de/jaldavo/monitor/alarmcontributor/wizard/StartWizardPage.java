/*
 * Builds a static welcome page with a header, an image and an explanatory text, and has no inputs.
 * It marks itself complete as soon as its control is created, so the wizard lets the user move on
 * to the password page straight away.
 */
package de.jaldavo.monitor.alarmcontributor.wizard;

import de.jaldavo.monitor.alarmcontributor.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class StartWizardPage extends WizardPage {

	protected StartWizardPage() {
		super(Messages.StartWizardPage_Start);
		setTitle(Messages.StartWizardPage_Wizard);
		setDescription(Messages.StartWizardPage_Description);
		setImageDescriptor(Activator.getImageDescriptor("icons/m_64.png")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label lblHeader = new Label(container, SWT.NONE);
		lblHeader.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblHeader.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD)); //$NON-NLS-1$
		lblHeader.setText(Messages.StartWizardPage_Title);

		Label lblHeaderImage = new Label(container, SWT.NONE);
		// The image cell grabs horizontal space and is centred, with a 10-pixel gap above it to
		// separate it from the header.
		GridData gd_lblHeaderImage = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_lblHeaderImage.verticalIndent = 10;
		lblHeaderImage.setLayoutData(gd_lblHeaderImage);
		lblHeaderImage
				.setImage(ResourceManager.getPluginImage("de.jaldavo.monitor.alarmcontributor", "icons/screen.png")); //$NON-NLS-1$ //$NON-NLS-2$

		Label lblText = new Label(container, SWT.NONE);
		lblText.setFont(SWTResourceManager
				.getFont("Segoe UI", 12, SWT.NORMAL)); //$NON-NLS-1$
		lblText.setAlignment(SWT.CENTER);
		lblText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		lblText.setText(Messages.StartWizardPage_Text);
		
		// There is nothing to fill in, so the page is complete from the start and Next is
		// available at once.
		setPageComplete(true);
	}

}
