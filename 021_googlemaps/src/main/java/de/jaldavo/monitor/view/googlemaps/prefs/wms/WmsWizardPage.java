/*
 * Builds one wizard page with two labelled text fields, URL and layers, in a two-column grid.
 * Every key release in either field re-checks both values. The page counts as complete only when
 * neither value is empty. The entered values are read back through getUrl and getLayers.
 */
package de.jaldavo.monitor.view.googlemaps.prefs.wms;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WmsWizardPage extends WizardPage {
	
	private Text txtUrl;
	private Text txtLayers;
	
	protected WmsWizardPage() {
		super(Messages.WmsWizardPage_Title);
		setDescription(Messages.WmsWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		// Both fields share one listener, so an edit in either field re-evaluates the completeness
		// of the whole page.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		};
		
		Label lblUrl = new Label(composite, SWT.NONE);
		lblUrl.setText(Messages.WmsWizardPage_Url);
		GridData gridData = new GridData();
		lblUrl.setLayoutData(gridData);
		
		txtUrl = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtUrl.setLayoutData(gridData);
		txtUrl.addKeyListener(keyAdapter);
		
		Label lblLayers = new Label(composite, SWT.NONE);
		lblLayers.setText(Messages.WmsWizardPage_Layers);
		lblLayers.setLayoutData(new GridData());
		
		txtLayers = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtLayers.setLayoutData(gridData);
		txtLayers.addKeyListener(keyAdapter);
		
		setControl(composite);
		// The page starts incomplete because both fields are empty when created, so Finish stays
		// disabled until a key release validates the input.
		setPageComplete(false);
	}
	
	/**
	 * Whitespace-only input counts as filled, since the values are checked with isEmpty and are
	 * not trimmed.
	 */
	private void checkFinish() {
		String url = getUrl();
		String layers = getLayers();
		
		if(url == null || url.isEmpty()) {
			setPageComplete(false);
			return;
		}
		if(layers == null || layers.isEmpty()) {
			setPageComplete(false);
			return;
		}
		setPageComplete(true);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Reads the live widget text; txtUrl is null until createControl has run.
	 */
	public String getUrl() {
		return txtUrl.getText();
	}
	
	public String getLayers() {
		return txtLayers.getText();
	}
}
