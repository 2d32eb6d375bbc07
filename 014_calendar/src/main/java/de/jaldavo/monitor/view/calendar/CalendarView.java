/*
 * Shows the active and upcoming events of an iCalendar feed, loaded from a user-entered URL, as an
 * Eclipse view. createPartControl registers the view with CalendarController and builds the
 * view-menu actions. It then restores settings from a per-instance XML file in the plugin state
 * location, falling back to the workbench memento, and calls refreshView. refreshView clears the
 * current list and, when a URL is set, schedules a background Job that fetches the calendars
 * through the controller and passes them to updateUI on the UI thread, where the
 * EventListComponent is rebuilt. Each settings action saves the settings with saveViewSettings and
 * then refreshes.
 */
package de.jaldavo.monitor.view.calendar;

import biweekly.ICalendar;
import biweekly.property.RawProperty;

import de.jaldavo.monitor.view.calendar.enums.EEntrySize;
import de.jaldavo.monitor.view.calendar.interfaces.IRefreshView;
import de.jaldavo.monitor.view.calendar.view.EventListComponent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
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

public class CalendarView extends ViewPart implements IRefreshView {

	/**
	 * Set in init, which runs before createPartControl; it is read only when no settings file
	 * could be loaded.
	 */
	private IMemento memento;
	/**
	 * An empty URL means no feed is configured, so refreshView loads nothing and only resets the
	 * title.
	 */
	private String url = ""; //$NON-NLS-1$
	private Composite parent;
	private EventListComponent lstComponent;
	/**
	 * Null means no custom colour was chosen; the value is passed to the list component as is.
	 */
	private RGB defaultBackground = null;
	private RGB currentBackground = null;
	private Action sizeMedium;
	private Action sizeSmall;
	private EEntrySize entrySize = EEntrySize.MEDIUM;
	/**
	 * Limit passed to getAllFutureAndActiveEvents; the input validator keeps it at zero or above,
	 * and it stays 0 when no saved value exists.
	 */
	private int maxNumberOfFutureEvents = 0;
	
	
	@Override
	public void createPartControl(Composite parent) {
		// Paired with removeView in dispose, so the controller only holds views that are still
		// open.
		CalendarController.getInstance().addView(this);

		parent.setLayout(new GridLayout());
		this.parent = parent;

		IActionBars bars = getViewSite().getActionBars();
		// Opens another instance of this view with the current time as secondary id, so each copy
		// gets its own settings file name.
		Action actionDuplicate = new Action() {
			@Override
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView("de.jaldavo.monitor.view.calendar.view", //$NON-NLS-1$
							String.valueOf(System.currentTimeMillis()),
							IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Status s = new Status(IStatus.ERROR, "de.jaldavo.monitor.view.calendar", //$NON-NLS-1$
							Messages.CalendarView_CouldNotDuplicate,
							e);
					Activator.getDefault().getLog().log(s);
				}
			}
		};
		actionDuplicate.setText(Messages.CalendarView_Duplicate);

		actionDuplicate.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("de.jaldavo.monitor.view.calendar", //$NON-NLS-1$
						"icons/copy_edit_co.gif")); //$NON-NLS-1$
		bars.getMenuManager().add(actionDuplicate);

		Action actionUrl = new Action(Messages.CalendarView_Address,
				IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				InputDialog dlg = new InputDialog(Display.getCurrent()
						.getActiveShell(),
						Messages.CalendarView_Online,
						Messages.CalendarView_Description,
						url, null);
				// On Cancel the URL stays unchanged and nothing is saved or reloaded.
				if (dlg.open() == Window.OK) {
					url = dlg.getValue();
					saveViewSettings();
					refreshView();
				}
			}
		};
		bars.getMenuManager().add(actionUrl);

		Action actionColor = new Action(Messages.CalendarView_ChooseColor,
				IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				ColorDialog dlg = new ColorDialog(Display.getDefault()
						.getActiveShell());
				// Preselects the current colour so the dialog opens on it.
				if (defaultBackground != null) {
					dlg.setRGB(defaultBackground);
				}
				RGB rgb = dlg.open();
				// ColorDialog.open returns null when the user cancels, which leaves the colour
				// unchanged.
				if (rgb == null) {
					return;
				}
				defaultBackground = rgb;
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionColor);
		
		Action actionColorCurrent = new Action(Messages.CalendarView_ColorCurrentEvents, IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				ColorDialog dlg = new ColorDialog(Display.getDefault()
						.getActiveShell());
				if (currentBackground != null) {
					dlg.setRGB(currentBackground);
				}
				RGB rgb = dlg.open();
				if (rgb == null) {
					return;
				}
				currentBackground = rgb;
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionColorCurrent);

		Action actionNbrFutureEvents = new Action(Messages.CalendarView_FutureEventsTitle,
				IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				InputDialog dlg = new InputDialog(Display.getCurrent()
						.getActiveShell(),
						Messages.CalendarView_FutureEventsTitle,
						Messages.CalendarView_FutureEventsHint,
						Integer.toString(maxNumberOfFutureEvents),
						new IInputValidator() {
							@Override
							public String isValid(String newText) {
								try {
									int i = Integer.parseInt(newText);
									if (i < 0) {
										return Messages.CalendarView_InvalidNumberSmallerZero;
									} else {
										return null;
									}
								} catch (Exception e) {
									return Messages.CalendarView_InvalidNumber;
								}
							}
						});
				if (dlg.open() == Window.OK) {
					maxNumberOfFutureEvents = Integer.parseInt(dlg.getValue());
					saveViewSettings();
					refreshView();
				}
			}
		};
		bars.getMenuManager().add(actionNbrFutureEvents);

		sizeMedium = new Action(Messages.CalendarView_SizeNormal,
				IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				// Radio actions can run on both selection and deselection, so only the action that
				// is now checked changes the size.
				if (sizeMedium.isChecked()) {
					entrySize = EEntrySize.MEDIUM;
					saveViewSettings();
					refreshView();
				}
			}
		};

		sizeSmall = new Action(Messages.CalendarView_SizeSmall,
				IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if (sizeSmall.isChecked()) {
					entrySize = EEntrySize.SMALL;
					saveViewSettings();
					refreshView();
				}
			}
		};

		MenuManager sizeMenu = new MenuManager(Messages.CalendarView_Size);
		sizeMenu.add(sizeMedium);
		sizeMenu.add(sizeSmall);

		bars.getMenuManager().add(sizeMenu);

		// The settings file takes precedence; the memento is used only when the file is missing or
		// failed to load, and it restores only the URL and the default colour.
		boolean loadedFromSettingsFile = loadViewSettings();
		if (!loadedFromSettingsFile) {
			if (memento != null) {
				if (memento.getChild("calendar") != null) { //$NON-NLS-1$
					url = memento.getChild("calendar").getString("url"); //$NON-NLS-1$ //$NON-NLS-2$
					// Only the presence of "r" is checked; g and b are read as if they were stored
					// together with it.
					if (memento.getChild("calendar").getInteger("r") != null) { //$NON-NLS-1$ //$NON-NLS-2$
						int r = memento.getChild("calendar").getInteger("r"); //$NON-NLS-1$ //$NON-NLS-2$
						int g = memento.getChild("calendar").getInteger("g"); //$NON-NLS-1$ //$NON-NLS-2$
						int b = memento.getChild("calendar").getInteger("b"); //$NON-NLS-1$ //$NON-NLS-2$
						defaultBackground = new RGB(r, g, b);
					}
				}
			}
		}

		// Syncs the radio marks with the loaded size; setChecked only marks the item and does not
		// call run, so nothing is saved here.
		switch (entrySize) {
		case MEDIUM:
			sizeMedium.setChecked(true);
			break;
		case SMALL:
			sizeSmall.setChecked(true);
			break;
		default:
			break;
		}

		// Starts the first load with the restored settings.
		refreshView();
	}

	/**
	 * Runs on the UI thread through asyncExec. For an empty list only the title is reset, and the
	 * list disposed by refreshView stays gone.
	 */
	private void updateUI(List<ICalendar> icals) {
		if (icals.isEmpty()) {
			setPartName(Messages.CalendarView_Calendar);
		} else {
			// The title comes from the X-WR-CALNAME property of the first calendar only, with the
			// default title as fallback.
			RawProperty calendarName = icals.get(0).getExperimentalProperty(
					"X-WR-CALNAME"); //$NON-NLS-1$
			if (calendarName != null && calendarName.getValue() != null) {
				setPartName(calendarName.getValue());
			} else {
				setPartName(Messages.CalendarView_Calendar);
			}

			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.verticalAlignment = GridData.FILL;

			// Several refresh jobs may deliver results, so any existing list is disposed first to
			// keep only one list inside parent.
			if (lstComponent != null) {
				lstComponent.dispose();
			}
			lstComponent = new EventListComponent(parent,
					SWT.NONE);
			
			lstComponent.setEntrySize(entrySize);
			lstComponent.setDefaultBackground(defaultBackground);
			lstComponent.setCurrentBackground(currentBackground);

			lstComponent.setLayoutData(gridData);
			// Events from all loaded calendars, cut to the configured number of future events.
			lstComponent.setEvents(CalendarController.getInstance()
					.getAllFutureAndActiveEvents(icals, maxNumberOfFutureEvents));

			parent.update();
			parent.redraw();
			// layout is needed so the newly created child gets a size inside the GridLayout.
			parent.layout();
		}
	}

	@Override
	public void refreshView() {
		// The old list is removed at once so stale events are not shown while the new data loads.
		if (lstComponent != null) {
			lstComponent.dispose();
			parent.update();
			parent.redraw();
			parent.layout();
		}

		if (url.isEmpty()) {
			setPartName(Messages.CalendarView_Calendar);
		} else {
			Job job = new Job(Messages.CalendarView_UpdateCalendar) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
			
					monitor.beginTask(Messages.CalendarView_Loading, IProgressMonitor.UNKNOWN);
					// Runs on the job's worker thread so the fetch does not block the UI; widgets
					// cannot be touched here, which is why the result is passed through asyncExec.
					final List<ICalendar> icals = CalendarController.getInstance().updateCalendar(url);
					monitor.beginTask(Messages.CalendarView_LoadingDone, IProgressMonitor.UNKNOWN);
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							updateUI(icals);
						}
					});
				    
				    return Status.OK_STATUS;
				}
			};
			// Marks this as a short interactive job so the scheduler runs it ahead of longer
			// background work.
			job.setPriority(Job.SHORT);
			job.schedule();
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
		CalendarController.getInstance().removeView(this);
	}

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// The memento is stored before super.init because createPartControl reads it later.
		memento = mem;
		super.init(site, mem);
	}

	/**
	 * Writes all current settings, replacing the file. The colour keys are written only when a
	 * colour is set, so on load their absence shows up as a NumberFormatException that is caught.
	 */
	private void saveViewSettings() {
		DialogSettings settings = new DialogSettings(
				"de.jaldavo.monitor.view.calendar"); //$NON-NLS-1$

		settings.put("url", url); //$NON-NLS-1$
		if (defaultBackground != null) {
			settings.put("r", defaultBackground.red); //$NON-NLS-1$
			settings.put("g", defaultBackground.green); //$NON-NLS-1$
			settings.put("b", defaultBackground.blue); //$NON-NLS-1$
		}
		if (currentBackground != null) {
			settings.put("rc", currentBackground.red); //$NON-NLS-1$
			settings.put("gc", currentBackground.green); //$NON-NLS-1$
			settings.put("bc", currentBackground.blue); //$NON-NLS-1$
		}
		settings.put("futureEvents", maxNumberOfFutureEvents); //$NON-NLS-1$
		settings.put("size", entrySize.name()); //$NON-NLS-1$

		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		// Without a secondary id the file is "CalendarView.xml"; with secondary id 12345 it is
		// "CalendarView_12345.xml", so duplicated views keep separate settings.
		String fileName = this.getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format(
					"%s_%s.xml", this.getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}

		File path = stateLocation.append(fileName).toFile();

		// A failed save is only logged, and the view keeps working with its values in memory.
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Status status = new Status(IStatus.ERROR, "de.jaldavo.monitor.view.calendar", //$NON-NLS-1$
					Messages.CalendarView_CouldNotSave,
					e);
			Activator.getDefault().getLog().log(status);
		}
	}

	/**
	 * Returns true only when the per-instance file exists and loads without an IOException. The
	 * file name is built the same way as in saveViewSettings, so both methods must stay in step.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();

		String fileName = this.getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format(
					"%s_%s.xml", this.getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}

		File path = stateLocation.append(fileName).toFile();
		if (path.exists() && path.isFile()) {
			DialogSettings settings = new DialogSettings(
					"de.jaldavo.monitor.view.calendar"); //$NON-NLS-1$
			try {
				settings.load(path.getAbsolutePath());
				url = settings.get("url"); //$NON-NLS-1$
				try {
					// DialogSettings.getInt throws NumberFormatException for a missing key, which
					// leaves defaultBackground null.
					int numberR = settings.getInt("r"); //$NON-NLS-1$
					int numberG = settings.getInt("g"); //$NON-NLS-1$
					int numberB = settings.getInt("b"); //$NON-NLS-1$
					defaultBackground = new RGB(numberR, numberG, numberB);
				} catch (NumberFormatException e) {
					// no custom colour, therefore keep null
				}
				// Files without a size key fall back to MEDIUM.
				if (settings.get("size") != null) { //$NON-NLS-1$
					this.entrySize = EEntrySize.valueOf(settings.get("size")); //$NON-NLS-1$
				} else {
					// default
					this.entrySize = EEntrySize.MEDIUM; 
				}
				try {
					// A missing key leaves the limit at 0.
					this.maxNumberOfFutureEvents = settings.getInt("futureEvents"); //$NON-NLS-1$
				} catch (NumberFormatException e) {
					// no custom value, therefore keep 0
				}
				try {
					int numberR = settings.getInt("rc"); //$NON-NLS-1$
					int numberG = settings.getInt("gc"); //$NON-NLS-1$
					int numberB = settings.getInt("bc"); //$NON-NLS-1$
					this.currentBackground = new RGB(numberR, numberG, numberB);
				} catch (NumberFormatException e) {
					// no custom colour, therefore keep null
				}
			} catch (IOException e) {
				Status status = new Status(IStatus.ERROR,
						"de.jaldavo.monitor.view.calendar", Messages.CalendarView_CouldNotLoad, e); //$NON-NLS-1$
				Activator.getDefault().getLog().log(status);
				// Returning false makes createPartControl fall back to the memento.
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
}
