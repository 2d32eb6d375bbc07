/*
 * Eclipse view that shows a direction card image and lets the user pick a page and a rotation,
 * which are read back through getDesiredPage and getDesiredRotation. init registers the view with
 * the shared DirectioncardController and dispose unregisters it. createPartControl restores the
 * saved page and rotation before building the radio menus, so the matching items start checked.
 * reset, setDirectioncard and setError can be called from background jobs, so each queues its
 * widget changes with asyncExec. Page and rotation are kept per view instance in an XML file under
 * the plug-in state location, named after the secondary id.
 */
package de.jaldavo.monitor.view.directioncard;

import de.jaldavo.monitor.view.directioncard.data.ERotateDirection;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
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

public class DirectioncardViewPart extends ViewPart implements IUpdateDirectioncardView {

	private Composite parent;
	/**
	 * One formatter is shared by all instances, and it is used only inside runnables queued to the
	 * display thread.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	
	private ImageScalingLabel imgLabel;
	
	private ImageDescriptor defaultImage;
	private ImageDescriptor notFoundImage;
	private ImageDescriptor noContentImage;
	private ImageDescriptor errorImage;
	
	/**
	 * Pages start at 1 here; DownloadPageJob subtracts one when it adds the page to the request
	 * URL.
	 */
	private int page = 1;
	private ERotateDirection rotation = ERotateDirection.NONE;
	
	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		super.init(site, mem);
		// From here on the view counts toward AlarmDataReceiver.isReady, which holds while any
		// view is registered.
		DirectioncardController.getInstance().registerView(this);
		defaultImage = Activator.getImageDescriptor("/icons/laufkarte.png");
		notFoundImage = Activator.getImageDescriptor("/icons/laufkarte-404.png");
		noContentImage = Activator.getImageDescriptor("/icons/laufkarte-400.png");
		errorImage = Activator.getImageDescriptor("/icons/laufkarte-500.png");
	}

	@Override
	public void createPartControl(Composite par) {
		this.parent = par;
		parent.setLayout(new FillLayout());
		imgLabel = new ImageScalingLabel(parent, SWT.NONE);
		// This has to run before the menus are built, because the loaded page and rotation decide
		// which radio items start checked.
		loadViewSettings();

		IActionBars bars = getViewSite().getActionBars();
		Action duplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					// A fresh secondary id taken from the current time opens another instance of
					// this view, and that id also gives the copy its own settings file.
					page.showView(
							"de.jaldavo.monitor.view.directioncard.view", Long.toString(System.currentTimeMillis()), IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard",
							Messages.DirectioncardViewPart_CouldNotDuplicate, e));
				}
			}
		};
		duplicate.setText(Messages.DirectioncardViewPart_Duplicate);
		duplicate
				.setImageDescriptor(AbstractUIPlugin
						.imageDescriptorFromPlugin(
								"de.jaldavo.monitor.view.directioncard",
								"icons/copy_edit_co.gif"));
		bars.getMenuManager().add(duplicate);
		
		MenuManager pageMenu = new MenuManager(Messages.DirectioncardViewPart_Page);
		// There are ten fixed pages; a loaded page outside 1 to 10 checks no item but is still
		// used.
		for(int i = 1; i <= 10; i++){
			final int pageValue = i;
			Action actionItem = new Action(Integer.toString(i), Action.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					// The choice is stored and saved to disk at once; the image already shown is
					// not reloaded.
					page = pageValue;
					saveViewSettings();
				}
			};
			pageMenu.add(actionItem);
			if(page == i){ //check if the desired page is selected
				actionItem.setChecked(true);
			}
		}
		
		bars.getMenuManager().add(pageMenu);
		
		
		MenuManager rotationMenu = new MenuManager(Messages.DirectioncardViewPart_Rotation);
		for(final ERotateDirection rotationAction : ERotateDirection.values()){
			Action actionItem = new Action(NLS.bind(Messages.DirectioncardViewPart_Degree, rotationAction.getDegree()), Action.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					rotation = rotationAction;
					saveViewSettings();
				}
			};
			rotationMenu.add(actionItem);
			if(rotation == rotationAction){ //check if the desired rotation is selected
				actionItem.setChecked(true);
			}
		}
		bars.getMenuManager().add(rotationMenu);
		
		// The placeholder image stays until a card or an error arrives.
		imgLabel.setFile(defaultImage);
	}

	@Override
	public void setFocus() {
		imgLabel.setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Once the last view is unregistered, AlarmDataReceiver.isReady turns false.
		DirectioncardController.getInstance().unregisterView(this);
	}

	@Override
	public void reset(){
		Display.getDefault().asyncExec(new Runnable() {    
			@Override
			public void run() {
				setPartName(Messages.DirectioncardViewPart_Title);
				imgLabel.setFile(defaultImage);
			}
		});
	}
	
	@Override
	public void setDirectioncard(final String title, final File directioncard) {
		Display.getDefault().asyncExec(new Runnable() {    
			@Override
			public void run() {
				// A null file changes nothing, so the previous title and image stay.
				if(directioncard == null){
					return;
				}
				// For example, title "A1" at 14:05:09 gives the part name "A1 - 14:05:09".
				setPartName(NLS.bind("{0} - {1}", title, formatter.format(new Date()))); //$NON-NLS-1$
				imgLabel.setFile(directioncard);
			}
		});
		
	}

	@Override
	public void setError(final DirectioncardException reason) {
		Display.getDefault().asyncExec(new Runnable() {    
			@Override
			public void run() {
				// The time-only title survives only in the default case; NOT_FOUND and NO_CONTENT
				// overwrite it with their own text.
				setPartName(formatter.format(new Date()));
				switch (reason.getReason()) {
					case NOT_FOUND:
						setPartName(Messages.DirectioncardViewPart_NotFound);
						imgLabel.setFile(notFoundImage);
						break;
					case NO_CONTENT:
						setPartName(Messages.DirectioncardViewPart_NoContent);
						imgLabel.setFile(noContentImage);
						break;
					default:
						imgLabel.setFile(errorImage);
						break;
				}
				
			}
		});
	}
	
	
	/**
	 * Returns false when no settings file exists or loading fails, and the fields then keep their
	 * defaults. The file is DirectioncardViewPart.xml, or for example
	 * DirectioncardViewPart_123.xml for secondary id 123.
	 */
	private boolean loadViewSettings(){
		IPath 	stateLocation 	= Activator.getDefault().getStateLocation();
		String	secondaryID 	= getViewSite().getSecondaryId();

		String	fileSettings = getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$
		
		if(secondaryID != null){
			fileSettings = String.format("%s_%s.xml", getClass().getSimpleName(), secondaryID); //$NON-NLS-1$
		}
		
		File path = stateLocation.append(fileSettings).toFile();
		if(!path.exists() || !path.isFile()){
			return false;
		}
		
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.directioncard");
		try {
			settings.load(path.getAbsolutePath());
			page 		= settings.getInt("page"); //$NON-NLS-1$
			// The rotation is stored by its enum name, so it must match an ERotateDirection
			// constant.
			rotation 	= ERotateDirection.valueOf(settings.get("rotation")); //$NON-NLS-1$
			return true;
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard", Messages.DirectioncardViewPart_CouldNotLoadSettings, e));
		}

		return false;
	}
	
	/**
	 * Both values are rewritten on every menu choice. The file name is built the same way as in
	 * loadViewSettings; if the two differ, saved settings are never found again.
	 */
	private void saveViewSettings(){
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.directioncard");
		settings.put("page", page); //$NON-NLS-1$
		settings.put("rotation", rotation.name()); //$NON-NLS-1$
		IPath 	stateLocation 	= Activator.getDefault().getStateLocation();
		String	secondaryID 	= getViewSite().getSecondaryId();
		
		String	fileSettings = getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$
		if(secondaryID != null){
			fileSettings = String.format("%s_%s.xml", getClass().getSimpleName(), secondaryID); //$NON-NLS-1$
		}
		
		File path = stateLocation.append(fileSettings).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard", Messages.DirectioncardViewPart_CouldNotSaveSettings, e));
		}
	}

	/**
	 * The current page, counted from 1, either chosen in the menu or loaded from settings.
	 */
	@Override
	public int getDesiredPage() {
		return page;
	}

	@Override
	public ERotateDirection getDesiredRotation() {
		return rotation;
	}
	
}
