/*
 * Saves the overview controller's current data in the background through PersistanceHelper, as a
 * short, non-user Eclipse job reporting a single unit of work.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.view.overview.helper.PersistanceHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PersistanceJob extends Job {
	
	private PersistanceHelper persistanceHelper = new PersistanceHelper();

	public PersistanceJob() {
		super(Messages.PersistanceJob_JobName);
		setPriority(Job.SHORT);
		// A system job: the workbench shows no progress dialog for it.
		setUser(false);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.PersistanceJob_TaskName, 1);
		
		// The data is fetched when the job runs, not when it is scheduled, so it saves whatever
		// the controller holds at that moment.
		persistanceHelper.save(AlarmOverviewController.getInstance().getData());
		
		monitor.done();
		
		return Status.OK_STATUS;
	}

}
