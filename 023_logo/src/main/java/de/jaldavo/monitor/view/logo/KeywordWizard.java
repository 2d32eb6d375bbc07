/*
 * Wizard for adding or editing one keyword with its path: the two-argument constructor switches to
 * edit mode, addPages prefills the page from the stored values, and performFinish sends the page's
 * values to the LogoController singleton.
 */
package de.jaldavo.monitor.view.logo;

import de.jaldavo.monitor.view.logo.controller.LogoController;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard um Stichwort, das bei einem Alarm geparsed werden soll, zu erstellen bzw. zu
 * bearbeiten
 *
 */
public class KeywordWizard extends Wizard {

	protected KeywordWizardPage page1;
	private String keyword;
	private String path;
	private boolean change;
	
	public KeywordWizard() {
		setWindowTitle(Messages.KeywordWizard_titleAdd);
	}

	public KeywordWizard(String code, String name) {
		setWindowTitle(Messages.KeywordWizard_titleChange);
		keyword=code;
		path=name;
		change=true;
	}
	
	@Override
	public boolean performFinish() {
		if (change) {
			String keywordNew = page1.getKeyword();
			String pathNew = page1.getPath();
			// In edit mode, an unchanged keyword and path close the wizard without calling the
			// controller.
			if (keyword.equals(keywordNew) && path.equals(pathNew)) {
				return true;
			} else {
				LogoController con = LogoController.getInstance();
				try {
					con.editKeyword(keyword, keywordNew, pathNew);
					return true;
				} catch (Exception e) {
					// Any controller exception keeps the wizard open by returning false.
					return false;
				}
			}
		} else {
			keyword = page1.getKeyword();
			path = page1.getPath();

			// Nun werden die Daten an den Controller weitergegeben
			LogoController con = LogoController.getInstance();
			try {
				con.addKeyword(keyword, path);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	public void addPages() {
		// The page is prefilled only when both stored values are non-null.
		if(keyword!=null && path !=null){
			page1 = new KeywordWizardPage(keyword,path);
		}else{
			page1 = new KeywordWizardPage();
		}
		addPage(page1);
	}
}
