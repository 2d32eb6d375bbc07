/*
 * Shows a web info page for one API key in an embedded browser, with a toggle for the page head.
 * createPartControl adds the menu actions, restores the key and flag from a per-view XML file,
 * loads the URL from createURL and registers the view with the activator. Changing the key or the
 * toggle saves the settings and reloads the page, and resizes restart a five-second timer task so
 * a burst of them schedules one refresh. apiKey and hideHead are shared by the actions, the
 * settings methods and createURL.
 */
package de.jaldavo.monitor.view.firemanager;

import de.jaldavo.monitor.view.utils.ThemeManager;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DashboardView extends ViewPart implements IRefreshableView {

	private Composite parent;
	private Browser browser;
	/**
	 * Sent as the API query parameter; while it is null the URL carries the text null.
	 */
	private String apiKey;
	private boolean hideHead=false;
	private Timer resizeTimer=new Timer();
	private RefreshResizeTimer refreshTimerTask;

	/**
	 * Uses DashboardView.xml, or DashboardView_secondaryId.xml for a duplicated view; returns
	 * false when the file is absent or unreadable.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName() + ".xml"; //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();
		if (path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
			try {
				settings.load(path.getAbsolutePath());
				// A missing entry reads as null, and a missing hideHead as false.
				apiKey = settings.get("apiKey"); //$NON-NLS-1$
				hideHead = settings.getBoolean("hideHead"); //$NON-NLS-1$
			} catch (IOException e) {
				Activator.getDefault().
				    getLog().
				    log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.DashboardView_CouldNotLoad, e));
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	private void saveViewSettings() {
		DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
		// Key and flag are written together, so every save rewrites the whole file.
		settings.put("apiKey", apiKey); //$NON-NLS-1$
		settings.put("hideHead", hideHead); //$NON-NLS-1$
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName() + ".xml"; //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}
		File path = stateLocation.append(fileName).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().
				getLog().
				log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.DashboardView_CouldNotSave, e));
		}
	}	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite par) {
		this.parent=par;
		parent.setLayout(new FillLayout());
		browser = WebUtil.getBrowser(parent);
		
		Action actionDuplicate = new Action() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					// A timestamp secondary id keeps each copy's settings file separate.
					page.showView("de.jaldavo.monitor.view.firemanager.dasboard", //$NON-NLS-1$
						String.valueOf(System.currentTimeMillis()), IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().
					getLog().
					log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.DashboardView_CouldNotDuplicate , e));
				}
			}
		};
		actionDuplicate.setText(Messages.DashboardView_Duplicate);
		actionDuplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/copy_edit_co.gif")); //$NON-NLS-1$
		
		Action actionName = new Action(Messages.DashboardView_ApiKey, IAction.AS_PUSH_BUTTON) {
			public void run() {
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), 
					Messages.DashboardView_ApiKeyTitle, Messages.DashboardView_ApiKeyText, 
					apiKey, null);
				if (dlg.open()==Dialog.OK) {
					// The new key is saved first; the page loaded here carries only the API
					// parameter, and HEAD, CSS and WEITE come back on the next createURL, such as
					// after a resize.
					apiKey=dlg.getValue();
					saveViewSettings();
					browser.setUrl(String.format("%sinfos.php?API=%s", Activator.URL, apiKey)); //$NON-NLS-1$
				}
			}			
		};
		
		IActionBars bars = getViewSite().getActionBars();
		bars.getMenuManager().add(actionDuplicate);
		bars.getMenuManager().add(actionName);
		
		Action actionShowHead = new Action(Messages.DashboardView_ShowHead, IAction.AS_CHECK_BOX) {
			public void run() {
				// Checked means the head is shown, so hideHead is the inverse and HEAD=0 is sent
				// when hidden.
				hideHead=!isChecked();
				saveViewSettings();
				browser.setUrl(createURL());
			}			
		};
		bars.getMenuManager().add(actionShowHead);
		
		// Loading first lets both the checkbox state and the first URL reflect the restored
		// settings.
		loadViewSettings();
		actionShowHead.setChecked(!hideHead);
		browser.setUrl(createURL());
		
		Activator.getDefault().addView(this);
		IRefreshableView self=this;
		parent.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				// Each resize cancels the pending task, so only the last of several quick resizes
				// runs, five seconds later.
				if(refreshTimerTask!=null)
					refreshTimerTask.cancel();
				refreshTimerTask=new RefreshResizeTimer(self);
				resizeTimer.schedule(refreshTimerTask, 5000);
			}
			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
	}
	
	/**
	 * Example: key k, hideHead true and a parent 800 wide give
	 * infos.php?API=k&HEAD=0&CSS=...&WEITE=800 after Activator.URL.
	 */
	private String createURL() {
		StringBuffer buf = new StringBuffer(Activator.URL + "infos.php?API="); //$NON-NLS-1$
		buf.append(apiKey);
		buf.append("&HEAD="); //$NON-NLS-1$
		buf.append(hideHead?"0":"1"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("&CSS="); //$NON-NLS-1$
		
		switch(ThemeManager.THEME) {
			case BRIGHT:
				buf.append(Activator.CSS_BRIGTH);
				break;
			case GREY:
				buf.append(Activator.CSS_GRAY);
				break;
			case DARK:
				buf.append(Activator.CSS_DARK);
				break;
		}
		buf.append("&WEITE="); //$NON-NLS-1$
		
		// The width is read on the UI thread and syncExec waits for it, so it is appended before
		// the string is built.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				int width = parent.getSize().x;
				if (width==0) {
					width=430;
				}
				buf.append(width);
			}
		});
		
		String url = buf.toString();
		// the API key is masked in the log
		String logged = (apiKey == null || apiKey.isEmpty()) ? url : url.replace(apiKey, "***"); //$NON-NLS-1$
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, logged));
		return url;
	}


	/*
	 * (non-Javadoc)
	 * @see de.jaldavo.monitor.view.firemanager.IRefreshableView#refresh(boolean)
	 */
	@Override
	public void refresh(boolean createURL) {
		// True rebuilds the URL with the current theme and width; false reloads the page; a
		// missing or disposed browser is skipped.
		if (browser != null && !browser.isDisposed()) {
			if (createURL) {
				browser.setUrl(createURL());
			} else {
				browser.refresh();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {		
		browser.setFocus();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		Activator.getDefault().removeView(this);
	}
}
