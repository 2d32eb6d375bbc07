/*
 * Shows the status units of every status group in a scrolling Eclipse view and lets the user hide
 * single units per view instance. createPartControl builds the scrolled container and restores the
 * filter list, from a per-instance settings file or else from the memento. It then applies the
 * theme colours, registers the view with StatusController, draws the controls and adds the
 * Duplicate action and the Filter menu. The filter list unitsToFilter is shared with the menu
 * actions, which edit it, save it and rebuild the controls. StatusController then drives setStatus
 * and createControl, which update or rebuild the entries held by controlCreator until dispose
 * unregisters the view.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.IStatusView;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.adapters.ResizeStatusListener;
import de.jaldavo.monitor.view.status.views.helper.IBlinkInterface;
import de.jaldavo.monitor.view.status.views.helper.StatusViewControlCreator;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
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

public class StatusView extends ViewPart implements IStatusView, IBlinkInterface {

	private Composite parent;
	private Composite statusComposite;
	private ScrolledComposite scrolledComposite;
	private ResizeStatusListener resizeListener;
	/**
	 * Remembers the alarm flag and keyword from the last createControl call, so that setStatus can
	 * rebuild with the same alarm context.
	 */
	private boolean isAlarm;
	private AAOKeyword keyword;
	/**
	 * Stored by init before createPartControl runs, and read only when no settings file could be
	 * loaded.
	 */
	private IMemento memento;

	/**
	 * Holds unit addresses, not unit names; a unit with several addresses adds one entry per
	 * address.
	 */
	private final List<String> unitsToFilter = new ArrayList<>();
	/**
	 * Kept so the All/None action can set the check state of every per-unit action at once.
	 */
	private final List<Action> unitFilterActions = new ArrayList<>();
	private MenuManager unitMenu;
	private StatusViewControlCreator controlCreator = new StatusViewControlCreator();

	/**
	 * Also used by the Duplicate action to open another instance of this view.
	 */
	public static final String ID = "de.jaldavo.monitor.view.status.views.StatusView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parentComp) {
		parent = parentComp;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		statusComposite.setLayout(new GridLayout());

		// The listener watches the content's size so it can decide whether the scrolled container
		// needs scroll bars.
		resizeListener = new ResizeStatusListener(statusComposite, scrolledComposite);
		statusComposite.addControlListener(resizeListener);

		scrolledComposite.setContent(statusComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// The settings file takes precedence; the memento's semicolon-separated "filter" string is
		// read only if the file is missing or failed to load. For example, "A;B;" yields A and B,
		// because empty pieces are skipped.
		boolean loadedFromSettingsFile = loadViewSettings();
		if (!loadedFromSettingsFile && memento != null && memento.getChild("status") != null) {
			final String filter = memento.getChild("status").getString("filter");
			if (filter != null) {
				for (final String s : filter.split(";")) {
					if (!s.isEmpty()) {
						unitsToFilter.add(s);
					}
				}
			}
		}
		// The filter must reach the creator before the first build, or filtered units would be
		// drawn anyway.
		controlCreator.setUnitsToFilter(unitsToFilter);
		if (ThemeManager.THEME == ETheme.DARK) {
			Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			parentComp.setBackground(black);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		} else {
			Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"); //$NON-NLS-1$
			parentComp.setBackground(background);
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}

		// Registering before the first build lets later status changes from the controller reach
		// this view.
		StatusController.getInstance().registerStatusView(this);
		StatusController.getInstance().registerBlinkInterface(this);
		// syncExec runs the initial build on the UI thread, and the delayed scroll-bar check runs
		// after the layout has settled.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
				resizeListener.calculateIfScrollBarsAreNecessaryDelayed();
			}
		});

		final IActionBars bars = getViewSite().getActionBars();
		final Action duplicate = new Action() {
			public void run() {
				final IWorkbench wb = PlatformUI.getWorkbench();
				final IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				final IWorkbenchPage page = win.getActivePage();

				try {
					// The current time in milliseconds serves as the secondary id, so each
					// duplicate gets its own id and therefore its own settings file, such as
					// settings_1700000000000.xml.
					page.showView(ID, System.currentTimeMillis() + "", IWorkbenchPage.VIEW_VISIBLE);
				} catch (final PartInitException e) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
							Messages.StatusView_CouldNotDuplicate, e));
				}
			}
		};
		duplicate.setText(Messages.StatusView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.status", "icons/copy_edit_co.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(duplicate);

		createMenu();
	}

	/**
	 * On the first call it creates the Filter submenu and adds it to the view menu; on later calls
	 * it empties the submenu and refills it from the current groups.
	 */
	public void createMenu() {
		if (unitMenu == null) {
			unitMenu = new MenuManager(Messages.StatusView_Filter);
			getViewSite().getActionBars().getMenuManager().add(unitMenu);
		} else {
			unitMenu.removeAll();
		}

		final List<StatusGroup> lst = StatusController.getInstance().getListOfStatusGroups();
		Action allNoneAction = new Action(Messages.StatusView_AllNone, Action.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				// Toggles between two states. If nothing is filtered, every address of every unit
				// is filtered and each check box is cleared. Otherwise the filter is emptied and
				// each box is checked. Either way the result is saved and the controls are
				// rebuilt.
				if (unitsToFilter.isEmpty()) {
					unitsToFilter.clear();
					unitsToFilter.addAll(StatusController.getInstance().getListOfStatusUnits().stream().map(unit -> {
						if (unit.hasMultipleAddresses()) {
							return List.of(unit.getAddresses());
						} else {
							return List.of(unit.getAddress());
						}
					}).flatMap(Collection::stream).collect(Collectors.toList()));
					unitFilterActions.forEach(action -> action.setChecked(false));
				} else {
					unitsToFilter.clear();
					unitFilterActions.forEach(action -> action.setChecked(true));
				}
				saveViewSettings();
				createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
			}
		};
		unitMenu.add(allNoneAction);
		for (final StatusGroup group : lst) {
			for (final StatusUnit unit : group.getUnits()) {
				StatusUnit u = unit;
				Action action = new Action(NLS.bind("{0} ({1})", unit.getName(), group.getName()), //$NON-NLS-1$
						Action.AS_CHECK_BOX) {
					@Override
					public void run() {
						// All of the unit's addresses are removed first and re-added only when the
						// box is unchecked, so toggling does not keep appending the same address.
						if (u.hasMultipleAddresses()) {
							for (String address : u.getAddresses()) {
								unitsToFilter.remove(address);
							}
						} else {
							unitsToFilter.remove(u.getAddress());
						}
						if (!isChecked()) {
							if (u.hasMultipleAddresses()) {
								for (String address : u.getAddresses()) {
									unitsToFilter.add(address);
								}
							} else {
								unitsToFilter.add(u.getAddress());
							}
						}
						saveViewSettings();
						createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
					}
				};

				// A checked box means the unit is shown, that is, not filtered.
				action.setChecked(!controlCreator.isFiltered(unit));
				unitMenu.add(action);
				unitFilterActions.add(action);
			}
		}
	}

	/**
	 * Builds the same per-instance file name as saveViewSettings: the primary view uses
	 * settings.xml, and a duplicate with secondary id 42 uses settings_42.xml. Returns true only
	 * when the file existed and loaded without an IOException.
	 */
	private boolean loadViewSettings() {
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml"; //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		}

		final File path = stateLocation.append(fileName).toFile();
		if (path.exists() && path.isFile()) {
			final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.status"); //$NON-NLS-1$
			try {
				settings.load(path.getAbsolutePath());
				for (final String s : settings.get("filter").split(";")) { //$NON-NLS-1$
					if (!s.isEmpty()) {
						unitsToFilter.add(s);
					}
				}
				return true;
			} catch (final IOException e) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
						Messages.StatusView_ErrorLoadingSettings, e));
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes the filter with a trailing semicolon after each address, so [A, B] becomes "A;B;".
	 * Empty pieces are skipped by both load paths. After saving, the list is passed to the creator
	 * again so the next build uses it.
	 */
	private void saveViewSettings() {
		final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.status"); //$NON-NLS-1$
		final StringBuffer buf = new StringBuffer();
		for (final String s : unitsToFilter) {
			if (s.isEmpty()) {
				continue;
			}
			buf.append(s);
			buf.append(";"); //$NON-NLS-1$
		}
		settings.put("filter", buf.toString()); //$NON-NLS-1$
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml"; //$NON-NLS-1$
		if (secondaryId != null) {
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		}
		final File path = stateLocation.append(fileName).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (final IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
					Messages.StatusView_ErrorSavingSettings, e));
		}
		controlCreator.setUnitsToFilter(unitsToFilter);
	}

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// The workbench calls init before createPartControl, which is why the memento is available
		// there.
		memento = mem;
		super.init(site, mem);
	}

	/**
	 * Stores keyword and alarm for later rebuilds and delegates the widget building to the
	 * creator. The part name becomes the keyword text, or the default title when keyword is null.
	 * Both composites are then redrawn, laid out and updated before the scroll bars are
	 * recalculated.
	 */
	@Override
	public void createControl(final List<StatusGroup> listOfGroups, final AAOKeyword keyword, final boolean alarm,
			AlarmData ad) {
		this.keyword = keyword;
		isAlarm = alarm;
		controlCreator.createControl(statusComposite, listOfGroups, keyword, alarm, ad);
		if (keyword != null) {
			setPartName(keyword.toString());
		} else {
			setPartName(Messages.StatusView_StatusView);
		}

		parent.redraw();
		parent.layout();
		parent.update();

		statusComposite.redraw();
		statusComposite.layout();
		statusComposite.update();
		
		resizeListener.calculateIfScrollBarsAreNecessary();
	}

	@Override
	public void updateUI() {
		parent.redraw();
		parent.layout();
		parent.update();
		resizeListener.calculateIfScrollBarsAreNecessary();

		statusComposite.redraw();
	}

	/**
	 * Disposes and recreates the scrolled container and its content with a fresh resize listener
	 * and theme colours. Unlike createPartControl, it does not colour the parent and does not fill
	 * in any status controls.
	 */
	public void reset() {
		if (statusComposite != null) {
			statusComposite.dispose();
		}
		if (scrolledComposite != null) {
			scrolledComposite.dispose();
		}
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(statusComposite);
		statusComposite.setLayout(new GridLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		resizeListener = new ResizeStatusListener(statusComposite, scrolledComposite);
		statusComposite.addControlListener(resizeListener);

		if (ThemeManager.THEME == ETheme.DARK) {
			Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		} else {
			Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"); //$NON-NLS-1$
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}
	}

	@Override
	public void setStatus(StatusUnit unit, EStatus status, EPriority prio, AlarmData ad) {
		if (controlCreator.getMapOfEntries().isEmpty()) {
			if (controlCreator.showUnit(unit, true)) {
				createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);
				setStatus(unit, status, prio, ad);
				Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
						NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange,
								unit.getName(), status.getStatus())));
			}
			return;
		}
		StatusEntry e = null;
		// The keys are scanned with equals before the lookup; a unit without a matching key leaves
		// e null.
		for (StatusUnit u : controlCreator.keySet()) {
			if (u.equals(unit)) {
				e = controlCreator.get(unit);
				break;
			}
		}
		if (e == null) {
			if (controlCreator.showUnit(unit, false)) {
				createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);
			} else {
				Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
						NLS.bind(Messages.StatusView_CouldNotChangeStatus, unit.getName(), status.getStatus())));
			}
			return;
		}
		// A null priority is treated as IGNORE.
		e.setStatus(status, prio == null ? EPriority.IGNORE : prio, unit.isEinsatz(), unit.getStatusChanged());

		// Removing and putting back the entry keys it under the unit object just passed in.
		controlCreator.remove(unit);
		controlCreator.put(unit, e);

		// During an alarm, with the hide preference set, status 3 or 4 is applied again with
		// priority NONE so the widget is hidden.
		if (isAlarm
				&& Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.hide.status")) { //$NON-NLS-1$
			if (status == EStatus.STATUS_3 || status == EStatus.STATUS_4) {
				// Hide widget
				controlCreator.get(unit).setStatus(status, EPriority.NONE, unit.isEinsatz(), unit.getStatusChanged());
			}
		}

		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", NLS //$NON-NLS-1$
				.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange, unit.getName(),
						status.getStatus())));
		// Rebuilds when the creator reports that the unit should no longer be shown with its new
		// status.
		if (!controlCreator.showUnit(unit, true)) {
			createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);
		}
	}

	/**
	 * Unlike setStatus, this only touches an existing entry, always uses IGNORE priority and never
	 * rebuilds.
	 */
	public void resetStatus(StatusUnit unit, EStatus status) {
		if (!controlCreator.containsKey(unit)) {
			return;
		}
		controlCreator.get(unit).setStatus(status, EPriority.IGNORE, unit.isEinsatz(), unit.getStatusChanged());
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
				NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange,
						unit.getName(), status.getStatus())));
	}

	@Override
	public void dispose() {
		super.dispose();

		// Unregistering stops the controller from calling into this view after its widgets are
		// gone.
		StatusController.getInstance().unregisterStatusView(this);
		StatusController.getInstance().unregisterBlinkInterface(this);
	}

	public void setFocus() {
	}

	@Override
	public void unitAddressChanged(StatusUnit unit, String oldAddress, String newAddress) {
		boolean wasFiltered = false;
		for (final String address : oldAddress.split(";")) {
			if (unitsToFilter.contains(address)) {
				wasFiltered = true;
				unitsToFilter.remove(address);
			}
		}
		if (wasFiltered) {
			for (final String address : newAddress.split(";")) {
				unitsToFilter.add(address);
			}
		}
	}

	@Override
	public StatusEntry getStatusEntry(StatusUnit unit) {
		return controlCreator.get(unit);
	}

	@Override
	public boolean hasStatusEntryForStatusUnit(StatusUnit unit) {
		return controlCreator.containsKey(unit);
	}
}
