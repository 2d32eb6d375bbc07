/*
 * Eclipse export wizard that writes the alarm overview data to a CSV file in a folder chosen on
 * its single page. addPages must create the page before performFinish reads the folder and three
 * category flags from it. performFinish keeps each entry of the controller's data list whose type
 * is enabled, and writes one line per entry.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.firemergency.AlarmDataSimple;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

public class ExportWizard extends Wizard implements IExportWizard {
	
	private ExportWizardPage page1;

	public ExportWizard() {
		super();
		setWindowTitle(Messages.ExportWizard_Title);
		setNeedsProgressMonitor(false);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public boolean performFinish() {
		String folder = page1.getFolder();
		// Returning false keeps the wizard open when no folder has been chosen.
		if(folder == null) return false;
		
		boolean isAlarm = page1.isAlarm();
		boolean isFMS = page1.isFMS();
		boolean isOther = page1.isOther();

		// With no category selected nothing is written and the wizard stays open.
		if(!isAlarm && !isFMS && !isOther) return false;
		
		// The file name is fixed, and FileOutputStream without append replaces any earlier export
		// in that folder.
		File file = new File(folder + "/alarms_export.csv"); //$NON-NLS-1$
		BufferedWriter wr;
		try {
			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			List<AlarmDataSimple> data = AlarmOverviewController.getInstance().getData();
			for(AlarmDataSimple s:data){
				// ALARM, PREALARM and MANUAL follow the alarm flag, STATUS follows the FMS flag,
				// and the listed remaining types follow the other flag; types not listed here are
				// always written.
				if(!isAlarm && s.getType() == EAlarmType.ALARM)continue;
				if(!isAlarm && s.getType() == EAlarmType.PREALARM)continue;
				if(!isAlarm && s.getType() == EAlarmType.MANUAL)continue;
				if(!isFMS && s.getType() == EAlarmType.STATUS)continue;
				if(!isOther && s.getType() == EAlarmType.WALDBRAND)continue;
				if(!isOther && s.getType() == EAlarmType.WEATHER)continue;
				if(!isOther && s.getType() == EAlarmType.INFO)continue;
				if(!isOther && s.getType() == EAlarmType.CANCEL)continue;
				if(!isOther && s.getType() == EAlarmType.FEEDBACK)continue;
				if(!isOther && s.getType() == EAlarmType.AVAILABILITY)continue;
				
				wr.write(s.toCSVEntry());
				wr.newLine();
			}
			wr.flush();
			wr.close();
		} catch (Exception e) {
			// Any failure while opening or writing is reported in a dialog and in the log instead
			// of being thrown.
			Status status = new Status(IStatus.ERROR, de.jaldavo.monitor.alarmcontributor.Activator.getPluginID(), NLS.bind(Messages.ExportWizard_ErrorSaving, e.getMessage()), e);
			StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
		}
		
		// Reached after an error too, so the wizard closes once the error has been reported.
		return true;
	}
	
	@Override
	public void addPages() {
		page1 = new ExportWizardPage();
		addPage(page1);
	}
}
