/*
 * Eclipse import wizard with one page: on finish it reads the page's rows, registers each row as a
 * KML file with the shared KmlController singleton, then saves once after all rows.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.KmlController;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportWizard extends Wizard implements IImportWizard {

	private ImportWizardPage page1;
	
	public ImportWizard() {
		setWindowTitle(Messages.ImportWizard_Title);
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	@Override
	public boolean performFinish() {
		final List<String[]> data = page1.getInputData();
		
		KmlController con = KmlController.getInstance();
		
		for(String[] arr : data) {
			// Rows of any length other than 2, 4 or 5 are skipped without notice.
			if(arr.length != 4 && arr.length != 2 && arr.length != 5) {
				
			} else if(arr.length == 4) {
				con.addKmlFile(arr[2], arr[3], arr[0], arr[1]);
			} else if(arr.length == 5) {
				// A fifth element is ignored, so a 5-element row is passed exactly like a
				// 4-element row.
				con.addKmlFile(arr[2], arr[3], arr[0], arr[1]);
			} else {
				con.addKmlFile(arr[0], arr[1], null, null);
			}
		}
		
		con.save();

		return true;
	}
	
	@Override
	public void addPages() {
		page1 = new ImportWizardPage();
		addPage(page1);
	}

	
}
