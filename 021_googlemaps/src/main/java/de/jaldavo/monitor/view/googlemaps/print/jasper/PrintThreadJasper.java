/*
 * Runs one alarm printout on its own thread. run first works out the copy count and the current
 * AAO keyword, then collects Jasper report templates, checks that each exists, and hands alarm
 * data, base directory, keyword, copy count and template list to a PrintEngine for the printer
 * named in the preferences. Templates come either from a workspace user report plus any built-in
 * ones the report name selects, or from the bundle's files directory alone. Exceptions inside the
 * try are logged rather than thrown.
 */
package de.jaldavo.monitor.view.googlemaps.print.jasper;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class PrintThreadJasper extends Thread{

	private final AlarmData ad;
	private String reportName = "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.nomap"; //$NON-NLS-1$
	/**
	 * When non-null, templates are taken from the workspace report of this name and baseDir
	 * becomes the workspace base directory.
	 */
	private String fileNameUserReport = null;
	/**
	 * Set by caluclateNumberOfCopies before printing; auto mode keeps it at least 1, while a fixed
	 * preference value is used as parsed.
	 */
	private int nbrOfCopies = 1;
	/**
	 * Directory handed to PrintEngine, assigned in run: either the workspace base directory or the
	 * resolved bundle files directory.
	 */
	private File baseDir;

	public PrintThreadJasper(AlarmData ad, String report){
		this.ad = ad;
		this.reportName = report; 
	}

	public PrintThreadJasper(AlarmData ad, String report, String fileNameUserReport){
		this.ad = ad;
		this.reportName = report; 
		this.fileNameUserReport = fileNameUserReport;
	}

	public void run(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Runs before the try and may block for about 2.5 seconds waiting for an AAO keyword;
		// exceptions it throws are not caught by the handler below.
		AAOKeyword aao = caluclateNumberOfCopies(store);
		
		try{
			long start = System.currentTimeMillis();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_StartPrint)); //$NON-NLS-1$

			Bundle bundle = Platform.getBundle("de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$

			org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path("files/"); //$NON-NLS-1$
			// Locates the bundle's files/ folder; toFileURL then gives a file URL whose path is
			// used to build the template paths.
			URL fileURL = FileLocator.find(bundle, path, null);

			fileURL = FileLocator.toFileURL(fileURL);
			List<File> files = new ArrayList<File>();
			if( fileNameUserReport != null ) {
				files.addAll( MapsController.getInstance().getWorkspaceReport(fileNameUserReport) );
				baseDir = MapsController.getInstance().getWorkspaceBaseDir();
				// An empty workspace report ends the job after logging, before the switch adds any
				// built-in template.
				if( files.isEmpty() ) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.PrintThreadJasper_CouldNotLoad, fileNameUserReport))); //$NON-NLS-1$
					return;
				}
			}
			else {
				fileURL = FileLocator.resolve(fileURL);
				baseDir = new File( fileURL.getPath() );
			}

			// Selects the built-in templates by report name; for example withlargemap adds two
			// files, the _1 and _2 layouts. A name not listed adds nothing.
			switch( reportName ) {
			case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.nomap": //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Ohne_Karte.jrxml")); //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withmap": //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Mit_kleiner_Karte.jrxml")); //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.withlargemap": //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Mit_grosser_Karte_1.jrxml")); //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Mit_grosser_Karte_2.jrxml")); //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.twomaps": //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Mit_zwei_Karten_1.jrxml")); //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Mit_zwei_Karten_2.jrxml")); //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.googlemaps.print.mode.jasper.onlylargemap": //$NON-NLS-1$
				files.add(new File(fileURL.getPath() + "/Alarm_A4_Nur_grosser_Karte.jrxml")); //$NON-NLS-1$
				break;
			}

			// One missing template stops the whole job, so nothing is printed when any file is
			// absent.
			for( File f : files ) {
				if( !f.exists() ) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.PrintThreadJasper_CouldNotFindPrintFile, f.getAbsolutePath()))); //$NON-NLS-1$
					return;
				}
			}

			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_PrintFiles+Arrays.toString(files.toArray()))); //$NON-NLS-1$
			PrintEngine e = new PrintEngine(ad, baseDir, aao, nbrOfCopies, files);
			String chosenPrinter = store.getString("de.jaldavo.monitor.view.googlemaps.print.printer"); //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_Printer+chosenPrinter)); //$NON-NLS-1$
			e.print(chosenPrinter);

			// start is reused to hold the elapsed milliseconds logged below.
			start = (System.currentTimeMillis() - start);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.PrintThreadJasper_PrintFinished, start))); //$NON-NLS-1$
		} catch (Exception e1) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_Error, e1)); //$NON-NLS-1$
		}
	}

	/**
	 * Polls StatusController up to five times, sleeping 500 ms after each miss, so it waits about
	 * 2.5 seconds at most; an interrupted sleep is ignored and polling goes on. Returns the
	 * keyword found or null.
	 */
	private AAOKeyword caluclateNumberOfCopies(IPreferenceStore store) {
		AAOKeyword aao = null;
		for( int i = 0; i < 5; i++) {
			aao = StatusController.getInstance().getCurrentAAO();
			if( aao != null )
				break;
			else {
				nbrOfCopies = 1;
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}
		}

		String tmp = store.getString("de.jaldavo.monitor.view.googlemaps.print.copy"); //$NON-NLS-1$
		// In auto mode the copy count is the number of units in the AAO, for example 3 units give
		// 3 copies; a count of 0 is raised to 1.
		if( tmp.endsWith("auto") && aao != null ) { //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_UseAutoMode)); //$NON-NLS-1$
			nbrOfCopies = aao.getNbrOfUnitsInAAO(false);
			if( nbrOfCopies == 0 ) {
				nbrOfCopies = 1;
				Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_AtLeastOnPrint)); //$NON-NLS-1$
			}
		}
		else if( tmp.endsWith("auto") ) { //$NON-NLS-1$
			nbrOfCopies = 1;
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_UseFixMode+nbrOfCopies)); //$NON-NLS-1$
		}
		else {
			// Fixed mode reads the number after "copy.": for a value ending in "copy.3", indexOf
			// points at the "c", +5 skips the five characters of "copy." and parseInt reads 3; a
			// non-numeric rest throws NumberFormatException.
			nbrOfCopies = Integer.parseInt(tmp.substring(tmp.indexOf("copy.")+5)); //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_UseFixMode+nbrOfCopies)); //$NON-NLS-1$
		}

		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintThreadJasper_NbrOfCopies+nbrOfCopies)); //$NON-NLS-1$
		return aao;
	}
}
