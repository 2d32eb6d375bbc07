/*
 * Shows an image fetched from a configurable URL: a background job downloads it into the plugin's
 * state directory, and the UI thread then hands the file to a scaling label and stamps the view
 * title with the load time. The URL and the scaling flag are kept in the workbench memento. init
 * stores the memento, createPartControl reads it, and saveState writes it back. The view registers
 * with the website controller on creation and unregisters on dispose, so the controller can call
 * refresh to reload the current URL. Menu actions open a duplicate view, change the URL, or toggle
 * the scaling flag.
 */
package de.jaldavo.monitor.view.website;

import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.website.controller.WebsiteController;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageViewPart extends ViewPart implements IWebsiteView {
	private Composite parent;
	/**
	 * Used only inside the UI-thread runnable of setImage, to format the current time into the
	 * view title.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
	private ImageScalingLabel imgLabel;
	
	/**
	 * Held from init until createPartControl, which reads the previously saved URL and scaling
	 * flag from it.
	 */
	private IMemento memento;
	
	private String imagePath = System.getProperty("de.jaldavo.monitor.view.website.image", "http://files.vendor.example/misc/logo.jpg"); //$NON-NLS-1$
	private boolean isScaling;

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		memento = mem;
		super.init(site, mem);
	}
	
	@Override
	public void saveState(IMemento mem) {
		// The "website" child with its "image" and "scale" keys must match what createPartControl
		// reads back.
		IMemento storedSelection = mem.createChild("website");
		storedSelection.putString("image", imagePath);
		storedSelection.putBoolean("scale", isScaling);
		super.saveState(mem);
	}
	
	public void createPartControl(Composite par) {
		if(memento != null && memento.getChild("website") != null) {
			imagePath = memento.getChild("website").getString("image") != null ? memento.getChild("website").getString("image") : imagePath;
			isScaling = memento.getChild("website").getBoolean("scale") == null ? true : memento.getChild("website").getBoolean("scale");
		}
		
		parent = par;
		parent.setLayout(new FillLayout());
		// The label style is picked once from isScaling here; toggling the flag later does not
		// pass a new style to this label.
		imgLabel = new ImageScalingLabel(parent, isScaling ? SWT.MAX : SWT.NONE);
		
		IActionBars bars = getViewSite().getActionBars();
		
		Action actionDuplicate = new Action() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
			    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			    IWorkbenchPage page = win.getActivePage();
			    try {
					// Using the current time as secondary id makes each call open a separate
					// instance of the same view id.
					page.showView("de.jaldavo.monitor.view.website.view.image", System.currentTimeMillis()+"", IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.WebsiteView_DuplicateError, e));
				}
			}
		};
		actionDuplicate.setText(Messages.WebsiteView_Duplicate);
		actionDuplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"de.jaldavo.monitor.view.website", "icons/copy_edit_co.gif"));
		Action actionShowAddress = new Action(Messages.WebsiteView_HideAdressLine, IAction.AS_PUSH_BUTTON) {
			public void run() {
				InputDialog dlg = new InputDialog(
						Display.getCurrent().getActiveShell(), 
						"URL",
						Messages.ImageViewPart_EnterURL, 
						imagePath, 
						null);

				if(dlg.open() == Window.OK)
				{
					// The new URL is kept in the field, so saveState persists it and later
					// refreshes reuse it.
					imagePath = dlg.getValue();
					refresh();
				}
			}
		};
		
		Action actionScale = new Action(Messages.ImageViewPart_MaxScale, IAction.AS_CHECK_BOX) {
			public void run() {
				isScaling = !isScaling;
			}
		};
		actionScale.setChecked(isScaling);
		
		bars.getMenuManager().add(actionDuplicate);
		bars.getMenuManager().add(actionShowAddress);
		
		bars.getMenuManager().add(actionScale);
		
		WebsiteController.getInstance().registerView(this);
		setImage(imagePath);
	}

	@Override
	public void setFocus() {
		imgLabel.setFocus();
	}

	@Override
	public void setDefaultWebsite() {		
	}

	public void setWebsite(String url) {
	}
	
	@Override
	public void setWebsite(String url, String value) {
	}
	
	/**
	 * The parameter hides the field, so the job loads the URL as it was when scheduled, even if
	 * the field changes meanwhile.
	 */
	private void setImage(final String imagePath) {
		Job job = new Job(Messages.ImageViewPart_UpdateImage) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.ImageViewPart_Loading, -1);
				final File f = downloadImage(imagePath);
				monitor.beginTask(Messages.ImageViewPart_Loaded, -1);
				// Widgets may only be touched on the UI thread, so the label and title are updated
				// through asyncExec. A null file means the download failed, and then the old image
				// and title stay.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(f != null) {
							setPartName(NLS.bind(Messages.ImageViewPart_Title, formatter.format(new Date())));
								
							imgLabel.setFile(f);
						} 
					}
				});
				// Returns OK even when the download failed; that failure is only logged by
				// downloadImage.
				return Status.OK_STATUS;
			}
		};
		
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	@Override
	public void refresh() {
		// Skips reloading when the controller calls before the control exists or after it was
		// disposed.
		if(imgLabel != null && !imgLabel.isDisposed()) setImage(imagePath);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering stops the controller from calling refresh on this part after disposal.
		WebsiteController.getInstance().unregisterView(this);
	}
	
	private static File downloadImage(String url) {		
		try {
			// The name starts at the last slash, slash included, and the query is cut off. For
			// example ".../pic.jpg?a=1&b=2" gives "/pic.jpg". A URL without "/" makes
			// substring(-1) throw, which ends up as a null result.
			String filename = (url.substring(url.lastIndexOf("/"), url.length())).replaceAll("\\?.*", "").replaceFirst("\\&.*", "");
			
		    URL u = new URL(url);
			
			InputStream in = new BufferedInputStream(u.openStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n = 0;
			// The whole body is buffered in memory first, so an existing file is replaced only
			// after the download has finished.
			while (-1!=(n = in.read(buf))) {
			    out.write(buf, 0, n);
			}
			out.close();
			in.close();
			byte[] response = out.toByteArray();
			
			IPath stateLocation = Activator.getDefault().getStateLocation();
			File file  = stateLocation.append(filename).toFile();
			
			// Different URLs that end in the same file name share one file and overwrite each
			// other.
			if(file.exists()) {
				file.delete();
			}
					
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(response);
			fos.close();
			return file;
		} catch(Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.ImageViewPart_CouldNotLoad, e));
		}
		return null;
	}

	@Override
	public boolean showWebsiteFromAlarmData() {
		return false;
	}

	@Override
	public String getFieldForWebsiteFromAlarmData() {
		return null;
	}
}
