/*
 * Wizard that adds a new KML file entry or edits an existing one, depending on which constructor
 * built it; addPages picks the matching page, and performFinish copies the page's values into that
 * entry or into the controller.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.KmlController;
import de.jaldavo.monitor.view.googlemaps.data.KmlFile;

import org.eclipse.jface.wizard.Wizard;

public class KMLImportWizard extends Wizard {

	protected KMLImportWizardPage page1;
	private KmlFile kmlFile;
	
	public KMLImportWizard() {
		setWindowTitle(Messages.KMLImportWizard_TitleImport);
	}
	
	public KMLImportWizard(KmlFile kmlFile) {
		setWindowTitle(Messages.KMLImportWizard_TitleChange);
		this.kmlFile = kmlFile;
	}

	@Override
	public boolean performFinish() {
		String kmlPath = page1.getKmlPath();
		String iconUrl = page1.getIconUrl();
		String parameter = page1.getParameter();
		String source = page1.getSource();
		boolean displayAlways = page1.isShowAlways();
		
		KmlController con = KmlController.getInstance();
		
		if(kmlFile != null) {
			kmlFile.setIconUrl(iconUrl);
			kmlFile.setKmlPath(kmlPath);
			kmlFile.setParameter(parameter);
			// When show-always is checked, the source is stored as null, in both the edit and the
			// add branch.
			kmlFile.setSource(displayAlways ? null : source);
		} else {
			// No save call follows here, unlike ImportWizard.
			con.addKmlFile(kmlPath, iconUrl, parameter, displayAlways ? null : source);
		}
		
		
		return true;
	}
	
	@Override
	public void addPages() {
		if(kmlFile != null) {
			page1 = new KMLImportWizardPage(kmlFile);
		} else {
			page1 = new KMLImportWizardPage();
		}
		addPage(page1);
	}

}
