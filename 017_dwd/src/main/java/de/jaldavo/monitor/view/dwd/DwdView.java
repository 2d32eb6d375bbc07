/*
 * Shows one region's warning-map image in an ImageScalingLabel and keeps it current. The view
 * registers with the Activator in init and unregisters in dispose, and the Activator's minute
 * timer drives refresh. The URL comes from a per-instance settings file, else from the workbench
 * memento, else BAYERN. The view menu can duplicate the view or switch region; switching saves the
 * choice and reloads. Images download in a background Job and are set on the display thread.
 */
package de.jaldavo.monitor.view.dwd;

import de.jaldavo.monitor.view.utils.ImageScalingLabel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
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

/**
 * Hauptklasse der View.
 */
public class DwdView extends ViewPart {

	private Composite parent;
	private final static SimpleDateFormat formatter = new SimpleDateFormat(
			"HH:mm:ss");
	private ImageScalingLabel imgLabel;

	private IMemento memento;

	private String url = DwdUrl.BAYERN.getUrl();

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// The memento is kept for createPartControl, which runs after init and reads the saved URL
		// from it.
		memento = mem;
		super.init(site, mem);
		// Registering the first view starts the Activator's refresh timer.
		Activator.getDefault().register(this);
	}

	@Override
	public void createPartControl(Composite par) {
		boolean loadedFromSettingsFile = loadViewSettings();
		// The memento is consulted only when no settings file could be loaded, so the file takes
		// precedence over the workbench state.
		if (!loadedFromSettingsFile && memento != null) {
			if (memento.getChild("dwd") != null
					&& memento.getChild("dwd").getString("url") != null)
				url = memento.getChild("dwd").getString("url");
		}

		parent = par;
		parent.setLayout(new FillLayout());
		imgLabel = new ImageScalingLabel(parent, SWT.NO_BACKGROUND);
		IActionBars bars = getViewSite().getActionBars();
		Action actionDuplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					// Opens another instance of this view, whose id equals the plugin id. The
					// current time in milliseconds serves as a new secondary id, which gives the
					// copy its own settings file.
					page.showView(Activator.PLUGIN_ID, System
							.currentTimeMillis()
							+ "", IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.DwdView_CouldNotDuplicate, e));
				}
			}
		};
		actionDuplicate.setText(Messages.DwdView_Duplicate);
		actionDuplicate.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
						"icons/copy_edit_co.gif")); //$NON-NLS-1$
		bars.getMenuManager().add(actionDuplicate);

		MenuManager urlMenu = new MenuManager(Messages.DwdView_Region);
		bars.getMenuManager().add(urlMenu);

		for (final DwdUrl u : DwdUrl.values()) {
			// Each radio action is named after an enum constant. Choosing one stores the new URL,
			// writes it to the settings file and reloads immediately.
			Action action = new Action(u.name(), IAction.AS_RADIO_BUTTON) {
				public void run() {
					url = u.getUrl();
					saveViewSettings();
					refresh(true);
				}
			};
			urlMenu.add(action);
		}

		// Starts the first download right away instead of waiting for the timer's tenth tick.
		setImage(url);
	}

	@Override
	public void setFocus() {
		imgLabel.setFocus();
	}

	/**
	 * Called on the display thread by the Activator's timer. The disposed check skips views whose
	 * widgets are already gone. With updateImage false, only a repaint happens.
	 */
	public void refresh(boolean updateImage) {
		if (imgLabel != null && !imgLabel.isDisposed()) {

			if (updateImage)
				setImage(url);

			imgLabel.update();
			imgLabel.redraw();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		Activator.getDefault().unregister(this);
	}

	/**
	 * Downloading runs in the Job, off the display thread, and only the title and label update is
	 * posted back with asyncExec. When a download fails, f is null and the old image and title
	 * remain.
	 */
	private void setImage(final String imagePath) {
		Job job = new Job(Messages.DwdView_Update) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.DwdView_Loading, -1);
					final File f = Activator.getDefault().downloadImage(
							imagePath);
					monitor.beginTask(Messages.DwdView_LoadingDone, -1);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (f != null) {
								setPartName(NLS.bind(Messages.DwdView_Title,
										formatter.format(new Date())));
								imgLabel.setFile(f);
							}
						}
					});
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	/**
	 * Uses Settings File to recover Settings stored in multiple State
	 */
	private boolean loadViewSettings() {
		// Returns true only when the file exists and loads. url then takes whatever the file
		// stores under the key url.
		File path = getSettingsFilePath();
		if (path.exists() && path.isFile()) {

			DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
			try {
				settings.load(path.getAbsolutePath());
				url = settings.get("url");
				return true;
			} catch (IOException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Example: a view without a secondary id uses DwdView.xml, and a duplicate with secondary id
	 * 123 uses DwdView_123.xml, both in the bundle's state location.
	 */
	private File getSettingsFilePath() {
		IPath stateLocation = Activator.getDefault().getStateLocation();

		String secondaryId = this.getViewSite().getSecondaryId();

		String fileName = this.getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$

		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", this.getClass() //$NON-NLS-1$
					.getSimpleName(), secondaryId);
		}

		File path = stateLocation.append(fileName).toFile();
		return path;
	}

	private void saveViewSettings() {

		// Only the url key is stored. If the write fails, it is logged and the choice is kept only
		// in memory.
		DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);

		settings.put("url", url);

		File path = getSettingsFilePath();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.DwdView_CouldNotSaveSettings, e));
		}

	}

}
