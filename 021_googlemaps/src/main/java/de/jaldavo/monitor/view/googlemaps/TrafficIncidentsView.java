/*
 * Shows road blocks from the shared RoadBlockController singleton as an Eclipse view, with
 * view-menu toggles for filters, notes and entry size. The view registers with the controller when
 * created so it gets updateRoadBlocks callbacks, and it unregisters in dispose. Each menu toggle
 * copies its checked state into a field, writes all settings to an XML file in the plugin state
 * location, and rebuilds the list. refreshView throws away the current RoadBlockListComponent and
 * builds a new one from the fields. The settings file name includes the view's secondary id, so
 * duplicated views keep separate settings.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;
import de.jaldavo.monitor.view.googlemaps.interfaces.IRoadBlocksUpdated;
import de.jaldavo.monitor.view.googlemaps.views.RoadBlockListComponent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TrafficIncidentsView extends ViewPart implements IRoadBlocksUpdated {

	/**
	 * Turns the time of the latest refresh into the part name: two-digit day, month and year, then
	 * 24-hour hours and minutes.
	 */
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd.MM.yy HH:mm");

	/**
	 * Set in createPartControl and used by refreshView as the container of the list, so
	 * refreshView needs createPartControl to have run first.
	 */
	private Composite parent;
	/**
	 * Null until the first refresh; after that, each refresh replaces it with a new instance.
	 */
	private RoadBlockListComponent lstComponent;
	/**
	 * The size actions are fields because their run methods read their own checked state, and
	 * createPartControl checks one of them after loading settings.
	 */
	private Action sizeMedium;
	private Action sizeSmall;
	private Action sizeLarge;

	/**
	 * Defaults that stay in effect when no settings file exists; loadViewSettings overwrites them
	 * when one does.
	 */
	private ERoadBlockEntrySize entrySize = ERoadBlockEntrySize.SMALL;
	private boolean showFuture = true;
	private boolean showOnlyImportant = false;
	private boolean hideTypeIncident = false;
	private boolean hideTypeClosed = false;
	private boolean hideTypeWork = false;
	private boolean showNote = false;

	public void createPartControl(Composite parent) {
		// Lets the controller call updateRoadBlocks on this view; dispose undoes this.
		RoadBlockController.getInstance().registerView(this);
		parent.setLayout(new GridLayout());
		this.parent = parent;

		IActionBars bars = getViewSite().getActionBars();

		// Opens another instance of this view with the current time in milliseconds as its
		// secondary id, so each copy gets its own id and its own settings file.
		Action actionDuplicate = new Action() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView("de.jaldavo.monitor.view.googlemaps.traffic", //$NON-NLS-1$
								String.valueOf(System.currentTimeMillis()),
								IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR,
							"de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentsView_CouldNotDuplicate, e)); //$NON-NLS-1$
				}
			}
		};
		actionDuplicate.setText(Messages.TrafficIncidentsView_Duplicate);
		actionDuplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
			"de.jaldavo.monitor.view.googlemaps", "icons/copy_edit_co.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(actionDuplicate);

		// Each checkbox action below follows the same steps: store isChecked in its field, save
		// every setting, then rebuild the list.
		Action actionShowFuture = new Action(Messages.TrafficIncidentsView_ShowFutureIncidents,
				IAction.AS_CHECK_BOX) {
			public void run() {
				showFuture = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionShowFuture);

		Action actionShowOnlyImportant = new Action(Messages.TrafficIncidentsView_ShowOnlyImportant,
				IAction.AS_CHECK_BOX) {
			public void run() {
				showOnlyImportant = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionShowOnlyImportant);

		Action actionHideIncident = new Action(Messages.TrafficIncidentsView_HideIncident,
				IAction.AS_CHECK_BOX) {
			public void run() {
				hideTypeIncident = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionHideIncident);

		Action actionHideRoadWork = new Action(Messages.TrafficIncidentsView_HideWork,
				IAction.AS_CHECK_BOX) {
			public void run() {
				hideTypeWork = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionHideRoadWork);

		Action actionHideRoadClosed = new Action(Messages.TrafficIncidentsView_HideClosed,
				IAction.AS_CHECK_BOX) {
			public void run() {
				hideTypeClosed = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionHideRoadClosed);
		
		Action actionShowNote = new Action(Messages.TrafficIncidentsView_ShowNote,
				IAction.AS_CHECK_BOX) {
			public void run() {
				showNote = isChecked();
				saveViewSettings();
				refreshView();
			}
		};
		bars.getMenuManager().add(actionShowNote);

		// run can also be called for the radio item being deselected, so each size action acts
		// only when it is the checked one; without the guard the deselected item could overwrite
		// entrySize.
		sizeSmall = new Action(Messages.TrafficIncidentsView_Small, IAction.AS_RADIO_BUTTON) {
			public void run() {
				if (sizeSmall.isChecked()) {
					entrySize = ERoadBlockEntrySize.SMALL;
					saveViewSettings();
					refreshView();
				}
			}
		};
		sizeMedium = new Action(Messages.TrafficIncidentsView_Medium, IAction.AS_RADIO_BUTTON) {
			public void run() {
				if(sizeMedium.isChecked()) {
					entrySize = ERoadBlockEntrySize.MEDIUM;
					saveViewSettings();
					refreshView();
				}
			}
		};
		sizeLarge = new Action(Messages.TrafficIncidentsView_Large, IAction.AS_RADIO_BUTTON) {
			public void run() {
				if(sizeLarge.isChecked()) {
					entrySize = ERoadBlockEntrySize.LARGE;
					saveViewSettings();
					refreshView();
				}
			}
		};

		MenuManager sizeMenu = new MenuManager(Messages.TrafficIncidentsView_Size);
		sizeMenu.add(sizeSmall);
		sizeMenu.add(sizeMedium);
		sizeMenu.add(sizeLarge);

		bars.getMenuManager().add(sizeMenu);

		// Settings are loaded after all actions exist so their checked states can match the loaded
		// values; setChecked does not call run, so nothing is saved again here. The boolean result
		// is ignored, and when there is no file the field defaults remain.
		loadViewSettings();

		// Checks exactly one radio item, the one that matches the loaded entrySize.
		switch(entrySize) {
		case SMALL:
			sizeSmall.setChecked(true);
			break;
		case MEDIUM:
			sizeMedium.setChecked(true);
			break;
		case LARGE:
			sizeLarge.setChecked(true);
			break;
		}
		actionShowFuture.setChecked(showFuture);
		actionHideIncident.setChecked(hideTypeIncident);
		actionHideRoadClosed.setChecked(hideTypeClosed);
		actionHideRoadWork.setChecked(hideTypeWork);
		actionShowOnlyImportant.setChecked(showOnlyImportant);
		actionShowNote.setChecked(showNote);

		refreshView();
	}

	/**
	 * Writes every field into a new DialogSettings, not just the changed one, so the file always
	 * holds the full set.
	 */
	private void saveViewSettings() {
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.googlemaps");

		settings.put("showFuture", showFuture);
		settings.put("showOnlyImportant", showOnlyImportant);
		settings.put("hideTypeClosed", hideTypeClosed);
		settings.put("hideTypeIncident", hideTypeIncident);
		settings.put("hideTypeWork", hideTypeWork);
		settings.put("showNote",showNote);
		// Stored by constant name because loadViewSettings reads it back with valueOf, which
		// accepts only an exact constant name.
		settings.put("size", entrySize.name());

		IPath configPath = Activator.getDefault().getStateLocation();
		String viewId = getViewSite().getSecondaryId();
		String partName = this.getClass().getSimpleName().concat(".xml");
		// A view with no secondary id uses TrafficIncidentsView.xml; a duplicate with secondary id
		// 12345 uses TrafficIncidentsView_12345.xml.
		if(viewId != null) {
			partName = String.format("%s_%s.xml", this.getClass().getSimpleName(), viewId); //$NON-NLS-1$
		}
		File configFile = configPath.append(partName).toFile();
		try {
			settings.save(configFile.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR,
					"de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentsView_CouldNotSave, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns true only when the file existed and loaded; returns false when it is missing or not
	 * a regular file, or when reading throws IOException.
	 */
	private boolean loadViewSettings() {
		IPath configPath = Activator.getDefault().getStateLocation();
		String viewId = getViewSite().getSecondaryId();
		// The file name must be built the same way as in saveViewSettings, or a view would read
		// another view's file.
		String partName = this.getClass().getSimpleName().concat(".xml");
		if(viewId != null) {
			partName = String.format("%s_%s.xml", this.getClass().getSimpleName(), viewId); //$NON-NLS-1$
		}
		File configFile = configPath.append(partName).toFile();

		if(!configFile.exists() || !configFile.isFile()) {
			return false;
		}

		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.googlemaps");
		try {
			settings.load(configFile.getAbsolutePath());

			// A file without a size entry falls back to SMALL.
			if(settings.get("size") != null) {
				entrySize =  ERoadBlockEntrySize.valueOf(settings.get("size"));
			} else {
				entrySize = ERoadBlockEntrySize.SMALL;
			}
			// DialogSettings.getBoolean gives false for a missing key, so a file lacking
			// showFuture turns it off even though the field default is true.
			showFuture = settings.getBoolean("showFuture");
			showOnlyImportant = settings.getBoolean("showOnlyImportant");
			hideTypeClosed = settings.getBoolean("hideTypeClosed");
			hideTypeIncident = settings.getBoolean("hideTypeIncident");
			hideTypeWork = settings.getBoolean("hideTypeWork");
			showNote = settings.getBoolean("showNote");
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR,
					"de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentsView_CouldNotLoad, e)); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	@Override
	public void updateRoadBlocks(RoadBlockHolder holder) {
		refreshView();
	}

	/**
	 * Rebuilds instead of updating in place: it disposes the old component, creates a new one,
	 * applies the filter, note and size settings before setRoadBlocks passes in the data, then
	 * lays out the parent so the new child gets its size.
	 */
	public void refreshView() {
		if(lstComponent != null) {
			lstComponent.dispose();
			parent.update();
			parent.redraw();
			parent.layout();
		}
		RoadBlockHolder holder = RoadBlockController.getInstance().getRoadBlocks();
		// The title shows when the view was last refreshed, not when the data changed.
		setPartName(NLS.bind(Messages.TrafficIncidentsView_LastUpdate, FORMATTER.format(new Date())));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		lstComponent = new RoadBlockListComponent(parent, SWT.NONE);
		lstComponent.setShowOnlyImportant(showOnlyImportant);
		lstComponent.setTypeFilter(hideTypeClosed, hideTypeIncident, hideTypeWork);
		lstComponent.setShowNote(showNote);
		lstComponent.setEntrySize(entrySize);
		lstComponent.setLayoutData(gridData);
		lstComponent.setRoadBlocks(holder, showFuture);
		parent.update();
		parent.redraw();
		parent.layout();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregisters so the controller no longer calls back into this closed view.
		RoadBlockController.getInstance().removeView(this);
	}
}
