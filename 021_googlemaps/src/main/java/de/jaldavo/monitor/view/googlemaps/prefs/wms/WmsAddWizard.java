/*
 * One-page wizard for a WMS URL and layers: addPages creates the page, and performFinish passes
 * its values to the WmsController singleton.
 */
package de.jaldavo.monitor.view.googlemaps.prefs.wms;

import de.jaldavo.monitor.view.googlemaps.controller.WmsController;

import org.eclipse.jface.wizard.Wizard;

public class WmsAddWizard extends Wizard {
	
	protected WmsWizardPage page1;

	public WmsAddWizard() {
		super();

		setWindowTitle(Messages.WmsAddWizard_Title);
	}

	@Override
	public boolean performFinish() {
		// page1 is set in addPages, which WizardDialog.create() runs before the dialog opens, so
		// it is non-null here.
		String url = page1.getUrl();
		String layers = page1.getLayers();
		WmsController.getInstance().addWmsEndpoint(url, layers);
		return true;
	}

	@Override
	public void addPages() {
		page1 = new WmsWizardPage();
		addPage(page1);
	}

}
