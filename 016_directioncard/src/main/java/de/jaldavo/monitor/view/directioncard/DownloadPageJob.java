/*
 * Background Eclipse job that fetches one page of a direction card and passes the result or an
 * error to the views it was given. The constructor builds a cache key from id, page and rotation
 * and adds page and rotation parameters to the URL. run looks that key up in the controller's file
 * cache and downloads only on a miss.
 */
package de.jaldavo.monitor.view.directioncard;

import de.jaldavo.monitor.view.directioncard.data.ERotateDirection;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class DownloadPageJob extends Job {

	private String url;
	private String title;
	private String id;

	private List<IUpdateDirectioncardView> registeredViews;
	
	public DownloadPageJob(String title, String id, String url, int page, ERotateDirection rotation, List<IUpdateDirectioncardView> registeredViews) {
		super(NLS.bind(Messages.DirectioncardController_JobDescription, page));
		this.title = title;
		// For example, id "x", page 2 and rotation NONE give the cache key "x2NONE", so each page
		// and rotation is cached on its own.
		this.id = id.concat(Integer.toString(page)).concat(rotation.name());
		this.registeredViews = registeredViews;
		this.url = url;
		// Parameters are appended with "&", so url must already hold a query part. Page 1 is sent
		// as &page=0.
		this.url = this.url.concat("&page=" + (page - 1));
		if(rotation != ERotateDirection.NONE){
			this.url = this.url.concat("&rotation=" + rotation.name());
		}
		// the access token is masked before logging
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.directioncard", NLS.bind("{0}:{1}", title, url.replaceAll("Authorization=[^&]*", "Authorization=***"))));
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		File laufkarte = null;
		DirectioncardController instance = DirectioncardController.getInstance();
		
		if(instance.getFileCache().containsKey(id)){
			laufkarte = instance.getFileCache().get(id);
		}
		else{
			monitor.beginTask(Messages.DirectioncardController_LoadDirectioncardFromServer, IProgressMonitor.UNKNOWN);
			try {
				laufkarte = instance.downloadImage(id, url);
			} catch (DirectioncardException e) {
				// UNKNOWN is logged and the job is cancelled without telling any view, while
				// NOT_FOUND is passed to every view.
				switch (e.getReason()) {
					case UNKNOWN:
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard", Messages.DirectioncardController_CouldNotLoadDirectioncard));
						return Status.CANCEL_STATUS;
					case NOT_FOUND:
						for(IUpdateDirectioncardView view : registeredViews){
							view.setError(e);
						}
						return Status.OK_STATUS;
				}
				//other reasons are reported as unknown error below
			}
		} 
		
		
		// This catches a null from the cache as well as a failed download.
		if (laufkarte == null) {
			for(IUpdateDirectioncardView view : registeredViews){
				view.setError(new DirectioncardException(DirectioncardException.Error.UNKNOWN));
			}
			return Status.OK_STATUS;
		}
		
		
		monitor.beginTask(Messages.DirectioncardController_Loaded, IProgressMonitor.UNKNOWN);
		
		for(IUpdateDirectioncardView view : registeredViews){
			view.setDirectioncard(title, laufkarte);
		}

		return Status.OK_STATUS;
	}

}
