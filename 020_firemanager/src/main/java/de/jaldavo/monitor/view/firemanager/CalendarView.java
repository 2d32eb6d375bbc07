/*
 * Shows a web calendar page in an embedded browser, built from a saved list of calendar ids and a
 * head toggle. createPartControl builds the menu actions, restores settings from a per-view XML
 * file, loads the URL from createURL and registers the view with the activator; each menu change
 * saves the settings and reloads the page. Resize events restart a five-second timer task, so a
 * burst of resizes schedules one refresh. The calendars list and hideHead are shared by the
 * actions, the settings methods and createURL.
 */
package de.jaldavo.monitor.view.firemanager;

import de.jaldavo.monitor.view.utils.ThemeManager;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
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

public class CalendarView extends ViewPart implements IRefreshableView {
	private Composite parent;
	private Browser browser;
	/**
	 * Calendar ids in URL order; restored on load and replaced as a whole when the calendar dialog
	 * is confirmed.
	 */
	private List<String> calendars=new ArrayList<>();
	private boolean hideHead=false;
	/**
	 * One timer per view; refreshTimerTask holds the pending task so the resize listener can
	 * cancel it.
	 */
	private Timer resizeTimer=new Timer();
	private RefreshResizeTimer refreshTimerTask;
	
	/**
	 * Reads ClassName.xml, or ClassName_secondaryId.xml for a duplicated view, so each copy keeps
	 * its own settings; returns false when the file is missing or cannot be read, and a failed
	 * load leaves the fields as they were.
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
				// A missing hideHead entry reads as false, so the head is shown.
				hideHead = settings.getBoolean("hideHead"); //$NON-NLS-1$
				String s=settings.get("calendars"); //$NON-NLS-1$
				if(s!=null) {
					// Ids are stored joined by semicolons; blank pieces are skipped, so an empty
					// stored string yields no calendars, while kept ids are added untrimmed.
					for (String id : s.split(";")) { //$NON-NLS-1$
						if(!id.trim().isEmpty())
							calendars.add(id);
					}
				}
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
		// An empty list is saved as an empty string, which loadViewSettings reads back as no
		// calendars.
		settings.put("calendars", String.join(";", calendars)); //$NON-NLS-1$ //$NON-NLS-2$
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
	@Override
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
					// The current time in milliseconds becomes the secondary id, giving the new
					// copy its own settings file name.
					page.showView("de.jaldavo.monitor.view.firemanager.calendar", //$NON-NLS-1$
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
		
		Action actionName = new Action(Messages.CalendarView_AddCalendar, IAction.AS_PUSH_BUTTON) {
			public void run() {
				CalendarDialog dlg = new CalendarDialog(Display.getDefault().getActiveShell(), calendars);
				if (dlg.open()==Dialog.OK) {
					// The dialog's list replaces the current one, is saved, and the page is
					// reloaded so the new ids appear in the URL.
					calendars=dlg.getStrings();
					saveViewSettings();
					browser.setUrl(createURL());
				}
			}			
		};
		
		Action actionShowHead = new Action(Messages.CalendarView_ShowHead, IAction.AS_CHECK_BOX) {
			public void run() {
				// Checked means the head is shown, so the stored flag is the inverse; HEAD=0 is
				// sent when it is hidden.
				hideHead=!isChecked();
				saveViewSettings();
				browser.setUrl(createURL());
			}			
		};
		
		IActionBars bars = getViewSite().getActionBars();
		bars.getMenuManager().add(actionDuplicate);
		bars.getMenuManager().add(actionName);
		bars.getMenuManager().add(actionShowHead);
		
		// Settings must be loaded before the first createURL, and setChecked below must follow the
		// load so the checkbox matches the restored flag.
		loadViewSettings();
		browser.setUrl(createURL());
		
		Activator.getDefault().addView(this);
		
		actionShowHead.setChecked(!hideHead);
		
		IRefreshableView self=this;
		parent.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				// Cancelling the pending task before scheduling a new one means a run of resizes
				// ends in a single task five seconds after the last one.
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
	 * Builds the query in a fixed order after Activator.URL; for example hideHead false, calendars
	 * a and b and a zero-width parent give index.php?HEAD=1&COUNT=2&1=a&2=b&CSS=...&WEITE=430.
	 */
	private String createURL() {
		StringBuffer buf = new StringBuffer(Activator.URL + "index.php"); //$NON-NLS-1$
		buf.append("?HEAD="); //$NON-NLS-1$
		buf.append(hideHead?"0":"1"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("&COUNT="); //$NON-NLS-1$
		buf.append(calendars.size());
		
		// Parameters are numbered from 1, so parameter i carries list element i-1.
		for (int i=1;i<=calendars.size(); i++) {
			buf.append((String.format("&%d=", i))); //$NON-NLS-1$
			buf.append(calendars.get(i-1));
		}
		
		buf.append("&CSS="); //$NON-NLS-1$
		// A theme not listed here appends nothing after CSS=.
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
		
		// SWT widgets may only be read on the UI thread; syncExec runs the block there and waits,
		// so the width is in the buffer before toString even when called off the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				int width = parent.getSize().x;
				// A zero width, as before the first layout, falls back to 430.
				if (width==0) {
					width=430;
				}
				buf.append(width);
			}
		});
		
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, Activator.PLUGIN_ID, buf.toString()));
		return buf.toString();
	}


	/*
	 * (non-Javadoc)
	 * @see de.jaldavo.monitor.view.firemanager.IRefreshableView#refresh(boolean)
	 */
	@Override
	public void refresh(boolean createURL) {
		// Does nothing when the browser does not exist yet or is disposed; true rebuilds the URL
		// so width and theme changes take effect, false reloads the current page.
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
		// Undoes the addView registration made in createPartControl.
		Activator.getDefault().removeView(this);
	}
}
