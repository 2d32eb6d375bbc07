/*
 * Builds the print preference page. It offers combos for the number of copies, the top map type,
 * the print template, the printer and the bottom map's display mode. It also adds a zoom scale for
 * the bottom map, a traffic checkbox for the top map and, only when the Wasserkarte controller has
 * a token, a Wasserkarte checkbox. Each combo stores the value string of the chosen entry, not its
 * label. Templates, printers and the token check are read once when the page is built, so later
 * changes appear only after the page is created again.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.WasserkarteController;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrintMapsWorkbenchPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/*
	 * Konstuktor. Ruft Superklasse auf.
	 * 
	 */

	public PrintMapsWorkbenchPreferencePage() {

		super(GRID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */

	public void init(IWorkbench workbench) {

		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */

	@Override
	protected void createFieldEditors() {

		// There are 16 rows: "auto" plus the counts 1 to 15. Count n stores
		// "de.jaldavo.monitor.view.googlemaps.print.copy." followed by n, so 3 stores a value
		// ending in ".copy.3".
		String[][] tmp = new String[16][2];

		tmp[0] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Auto,
				"de.jaldavo.monitor.view.googlemaps.print.copy.auto" };

		for (int i = 1; i <= 15; i++) {

			tmp[i] = new String[] { Integer.toString(i),
					"de.jaldavo.monitor.view.googlemaps.print.copy." + i }; //$NON-NLS-1$
		}

		addField(new SmartComboFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.copy",
				Messages.PrintMapsWorkbenchPreferencePage_NumberOfCopies,
				tmp,
				getFieldEditorParent()));

		/*
		 * #####################################
		 * Kartentyp (oben) für Druck
		 */

		tmp = new String[6][2];

		tmp[0] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Road,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.road" };

		tmp[1] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Satellit,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.satellite" };

		tmp[2] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Terrain,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.terrain" };

		tmp[3] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Hybrid,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.hybrid" };

		tmp[4] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Navigation,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.navigation" };

		tmp[5] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_Night,
				"de.jaldavo.monitor.view.googlemaps.print.1.map.night" };

		addField(new SmartComboFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.1.map",
				Messages.PrintMapsWorkbenchPreferencePage_MapType,
				tmp,
				getFieldEditorParent()));

		// The template list holds five built-in entries followed by one row per workspace report.
		// A report named R stores the value ending ".jasper.user.R". An empty report list leaves
		// only the five built-in entries.
		List<String> userReports = MapsController.getInstance().getWorkspaceReports();
		
		tmp = new String[5 + userReports.size()][2];

		tmp[0] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_JasperNew,
				"de.jaldavo.monitor.view.googlemaps.print.mode.jasper.nomap" };

		tmp[1] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_JasperWithMapNew,
				"de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withmap" };

		tmp[2] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_PrintWithLargeMap,
				"de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withlargemap" };

		tmp[3] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_OnlyMap,
				"de.jaldavo.monitor.view.googlemaps.print.mode.jasper.onlylargemap" };
		
		tmp[4] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_TwoMaps,
				"de.jaldavo.monitor.view.googlemaps.print.mode.jasper.twomaps" };
		
		for(int i = 0; i < userReports.size(); i++) {
			
			String reportName = userReports.get(i);
			tmp[5 + i] = new String[] { reportName, "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.user." + reportName };			
		}
		
		SmartComboFieldEditor printMode = new SmartComboFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.mode",
				Messages.PrintMapsWorkbenchPreferencePage_PrintTemplate,
				tmp,
				getFieldEditorParent());
		addField(printMode);

		/* #################################################### */

		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
		PrintRequestAttributeSet patts = new HashPrintRequestAttributeSet();
		PrintService[] ps = PrintServiceLookup.lookupPrintServices(flavor, patts);

		tmp = new String[ps.length][2];

		for (int i = 0; i < ps.length; i++) {

			tmp[i] = new String[] { ps[i].getName(), ps[i].getName() };
		}

		addField(new SmartComboFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.printer",
				Messages.PrintMapsWorkbenchPreferencePage_Printer,
				tmp,
				getFieldEditorParent()));

		/*
		 * #####################################
		 * Zoom/Route (unten) für Druck
		 */

		tmp = new String[2][2];

		tmp[0] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_ZoomOnDestination,
				"de.jaldavo.monitor.view.googlemaps.print.display.zoom" };

		tmp[1] = new String[] { Messages.PrintMapsWorkbenchPreferencePage_RouteToDestination,
				"de.jaldavo.monitor.view.googlemaps.print.display.route" };

		addField(new SmartComboFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.display",
				Messages.PrintMapsWorkbenchPreferencePage_PrintMode,
				tmp,
				getFieldEditorParent()));

		/*
		 * #####################################
		 * Zoom für unteres Kartenbild
		 */

		addField(new ScaleFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.2.zoom",
				Messages.PrintMapsWorkbenchPreferencePage_Zoom,
				getFieldEditorParent(),
				1,
				100,
				1,
				10));

		/*
		 * #####################################
		 * Verkehrsdaten in oberem Kartenbild
		 */

		addField(new BooleanFieldEditor(
				"de.jaldavo.monitor.view.googlemaps.print.1.traffic",
				Messages.PrintMapsWorkbenchPreferencePage_TopMapShowTraffic,
				getFieldEditorParent()));
		
		// The Wasserkarte option is added only if a token exists at build time. Without a token
		// its stored value stays in the store but is not shown on the page.
		if(WasserkarteController.getInstance().hasToken()) {
			
			BooleanFieldEditor wkFieldEditor =  new BooleanFieldEditor(
					"de.jaldavo.monitor.view.googlemaps.print.1.wk",
					Messages.PrintMapsWorkbenchPreferencePage_PrintWasserkarte,
					getFieldEditorParent());
			
			addField(wkFieldEditor);
		}
		
	}

}
