/*
 * An Eclipse view that shows status units in their status groups and lets the user hide single
 * units through a per-view filter of unit addresses. createPartControl builds a scrolled content
 * area and fills the address filter, first from a settings file in the plugin state location and
 * otherwise from the view memento. It then colours the view for the active theme, registers with
 * the StatusController singleton and builds the first display. Building the widgets is left to
 * StatusViewControlCreator, which also holds the StatusUnit-to-StatusEntry map that setStatus,
 * resetStatus and getStatusEntry work on. The unitsToFilter list is shared by the filter menu
 * actions, the settings load and save, and the address-change handling.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.IStatusView;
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
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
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

/**
 * Diese View implementiert die Statusanzeige, inklusive aller benötigten Methoden, um die View zu aktualisieren.
 * 
 * @see IBlinkInterface
 * @see IStatusView
 */
public class StatusView extends ViewPart implements IStatusView, IBlinkInterface {
    
	// UI
    private Composite parent, m_StatusComposite;
    /**
     * Scroller around m_StatusComposite; reset throws both away and creates new ones, so neither
     * reference stays valid across a reset.
     */
    private ScrolledComposite sc;
    /**
     * Bound to the current content/scroller pair, so reset has to create a new listener for the
     * new pair.
     */
    private ResizeStatusListener resizeListener;
    /**
     * Holds the last isAlarm value passed to createControl, so setStatus can rebuild with the same
     * alarm state.
     */
    private boolean isAlarm;
    /**
     * Holds the last keyword passed to createControl; null means no alarm keyword and the default
     * part name.
     */
    private AAOKeyword keyword;
    /**
     * Set in init, which runs before createPartControl; null when the workbench has no saved state
     * for this view.
     */
    private IMemento memento;
    /**
     * Holds unit addresses, not unit names; a unit with several addresses adds each of them
     * separately.
     */
    private final List<String> unitsToFilter = new ArrayList<String>(); 
    /**
     * Created on the first createMenu call; later calls empty it and fill it again in the same
     * place in the view menu.
     */
    private MenuManager unitMenu;
    
    // Delegiert die Arbeit des Control-Erstellen aus
    private StatusViewControlCreator controlCreator = new StatusViewControlCreator();
    
    /** ID der StatusView */
    public static final String ID = "de.jaldavo.monitor.view.status.views.StatusView";
    
    /**{@inheritDoc}*/
    public void createPartControl(Composite parent1) {
        
        // Kept so that createControl, updateUI and reset can lay out the view again and build a
        // new scroller on it.
        parent = parent1;
        parent.setLayout(new FillLayout(SWT.HORIZONTAL));
        // Expanding in both directions stretches the content to the viewport; the resize listener
        // then decides whether scrollbars are needed.
        sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL );
        m_StatusComposite = new Composite(sc, SWT.NONE);
        m_StatusComposite.setLayout(new GridLayout());
        resizeListener = new ResizeStatusListener(m_StatusComposite, sc);
        m_StatusComposite.addControlListener(resizeListener);
        sc.setContent(m_StatusComposite);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        
        // Lade Einstellungen aus Dateisystem
        boolean loadedFromSettingsFile = loadViewSettings();
        
        // Filter aus Memento laden, falls keine Einstellungsdatei geladen wurde
        if(!loadedFromSettingsFile && memento != null && memento.getChild("status") != null) {
            // The memento stores the filter as one semicolon-joined string. Splitting "A;;B" gives
            // an empty middle piece, which is skipped.
            String filter = memento.getChild("status").getString("filter");
            if (filter != null) {
                for (String s : filter.split(";")) {
                    if(!s.isEmpty()) unitsToFilter.add(s);
                }
            }
        }
        // The creator gets the filter before the first build, so hidden units are left out of the
        // initial display.
        controlCreator.setUnitsToFilter(unitsToFilter);
        
        // auf Farbe des Hintergrundes setzen
		if (ThemeManager.THEME == ETheme.DARK) 
		{
			// In the dark theme, system black is used for the parent, the content, the scroller
			// and the shell. A system colour from SWT must not be disposed by the caller.
			final Color DARKGREY = Display.getDefault().getSystemColor(
					SWT.COLOR_BLACK);
			parent1.setBackground(DARKGREY);
			m_StatusComposite.setBackground(DARKGREY);
			sc.setBackground(DARKGREY);
			this.getViewSite().getShell().setBackground(DARKGREY);
		}
		else 
		{
			// In the light theme, all four backgrounds use the named colour that ResourceHelper
			// provides.
			parent1.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
			m_StatusComposite.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
			sc.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
			this.getViewSite().getShell().setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
		}

        // Registration happens before the first build, so the controller can already send status
        // changes and blink calls to this view.
        StatusController.getInstance().registerStatusView(this);
        StatusController.getInstance().registerBlinkInterface(this);

        // Erzeuge das Control initial
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
                // This scrollbar check is requested delayed, while createControl itself runs the
                // check at once.
                resizeListener.calculateIfScrollBarsAreNecessaryDelayed();
            }
        });

        // add View Action
        IActionBars bars = getViewSite().getActionBars();
        Action action;

        // Duplizieren
        action = new Action() {
            @Override
            public void run() {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();

                try {
                    // The current time in milliseconds becomes a new secondary id. The copy
                    // therefore reads and writes its own settings_<id>.xml, and with no such file
                    // and no memento it starts unfiltered.
                    page.showView(StatusView.ID, System.currentTimeMillis() + "", IWorkbenchPage.VIEW_VISIBLE);
                } catch (PartInitException e) {
                    // A failed duplicate is only logged; the current view stays unchanged.
                    Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusView_CouldNotDuplicate, e));
                }
            }
        };

        action.setText(de.jaldavo.monitor.view.status.controller.Messages.StatusView_Duplicate);
        action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.status", "icons/copy_edit_co.gif"));
        bars.getMenuManager().add(action);

        // Filter
        createMenu();
    }

    /**
     * Baut das Menü mit den zu filternden Einheiten neu auf.
     */
    public void createMenu() {
        // createMenu is public and can run again. removeAll keeps the submenu at its place instead
        // of adding a second one.
        if (unitMenu == null) {
            unitMenu = new MenuManager(de.jaldavo.monitor.view.status.controller.Messages.StatusView_Filter);
            getViewSite().getActionBars().getMenuManager().add(unitMenu);
        } else {
            unitMenu.removeAll();
        }
        final List<StatusGroup> lst = StatusController.getInstance().getListOfStatusGroups();
        for (StatusGroup statusGroup : lst) {

            for (final StatusUnit u : statusGroup.getUnits()) {
                // The check-box label is "unit (group)", and each unit gets one entry per group it
                // appears in.
                Action a = new Action(NLS.bind("{0} ({1})", u.getName(), statusGroup.getName()),
                        Action.AS_CHECK_BOX) {

                    @Override
                    public void run() {
                        // All of the unit's addresses are removed first and added again only when
                        // the box is unchecked, so checked means shown. For addresses A and B,
                        // checking removes both, and unchecking removes and then re-adds both, so
                        // this action never leaves duplicates.
                        if (u.hasMultipleAddresses()) {
                            for (String st : u.getAddresses()) {
                                unitsToFilter.remove(st);
                            }
                        } else {
                            unitsToFilter.remove(u.getAddress());
                        }

                        if (!isChecked()) {

                            if (u.hasMultipleAddresses()) {
                                for (String st : u.getAddresses()) {
                                    unitsToFilter.add(st);
                                }
                            } else {
                                unitsToFilter.add(u.getAddress());
                            }

                        }

                        // The filter is saved first, which also passes it to the creator, and then
                        // the display is rebuilt. The rebuild passes no keyword and no alarm, so
                        // the stored keyword and isAlarm are cleared as well.
                        saveViewSettings();
                        createControl(StatusController.getInstance().getListOfStatusGroups(), null, false, null);
                    }
                };
                // The start state of the box comes from the creator's current filter, so menu and
                // display match after each rebuild.
                a.setChecked(!controlCreator.isFiltered(u));
                unitMenu.add(a);
            }
        }

    }

    /**
     * Lädt die ViewSettings aus dem StateLocation des Plugins.
     * 
     * @return <code>true</code>, wenn die Dateieinstellungen vorhanden, <code>false</code> wenn nicht.
     */
    private boolean loadViewSettings() {
        // The primary view uses settings.xml; a view with secondary id X uses settings_X.xml, the
        // same name that saveViewSettings builds.
        IPath stateLocation = Activator.getDefault().getStateLocation();
        
        String secondaryId = getViewSite().getSecondaryId();
        String fileName = "settings.xml";
        if(secondaryId != null) fileName = String.format("settings_%s.xml", secondaryId);
        
        File path = stateLocation.append(fileName).toFile();

        // Returns true only when the file exists and loads. An IOException is logged and falls
        // through to false, so the caller tries the memento instead.
        if(path.exists() && path.isFile()) {
        
            DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.status");
            
            try {
                settings.load(path.getAbsolutePath());
                // The value is the semicolon-joined string written by saveViewSettings, for
                // example "A;B;". Splitting it drops the trailing empty piece.
                String[] filteredItems = settings.get("filter").split(";");
                for (String s : filteredItems) {
                    if(!s.isEmpty()) unitsToFilter.add(s);
                }
                
                return true;
                
            } catch (IOException e) {
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusView_ErrorLoadingSettings, e));
            }
            
        }
        
        return false;
    }
    
    /**
     * Speichert die ViewSettings in eine Datei im StateLocation.
     */
    private void saveViewSettings() {
        // Builds "A;B;" from [A, B, ""]. Each kept entry gets a trailing semicolon, and empty
        // entries are skipped.
        DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.status");
        StringBuffer buf = new StringBuffer();
        for (String string : unitsToFilter) {
            if(string.isEmpty()) continue;
            buf.append(string).append(";");
        }
        
        settings.put("filter", buf.toString());
        
        IPath stateLocation = Activator.getDefault().getStateLocation();
        
// The same naming rule as loadViewSettings, so each view instance writes back to the file it
// reads.
String secondaryId = getViewSite().getSecondaryId();
        
        String fileName = "settings.xml";
        if(secondaryId != null) fileName = String.format("settings_%s.xml", secondaryId);
        
        File path = stateLocation.append(fileName).toFile();
        
        try {
            // A failed save is only logged, and the filter still takes effect in memory.
            settings.save(path.getAbsolutePath());
        } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusView_ErrorSavingSettings, e));
        }
        // The creator gets the filter again after every save, even a failed one, so the next
        // createControl uses it.
        controlCreator.setUnitsToFilter(unitsToFilter);
    }

    /**{@inheritDoc}*/
    public void init(IViewSite site, IMemento memento1) throws PartInitException {
        // The memento is stored here because it is only read later, in createPartControl.
        this.memento = memento1;
        super.init(site, memento1);
    }

    /**
     * Erstellt eine Statusanzeige mit den gegebenen Informationen.
     * 
     * @param listOfStatusGroups
     *            Liste aller StatusGroups
     * @param keyword
     *            Stichwort der AAO
     * @param isAlarm
     *            Ob die Anzeige bei Alarm mit aktuellen Stichwort erzeugt werden soll
     * @param ad
     *            Alarmdaten
     */
    public void createControl(List<StatusGroup> listOfStatusGroups, AAOKeyword keyword, boolean isAlarm, AlarmData ad) {
    	
        // Both values are stored before building, so the lazy rebuilds in setStatus reuse the
        // current alarm context.
        this.keyword = keyword;
        this.isAlarm = isAlarm;

        // Delegiere an controlCreator
        controlCreator.createControl(m_StatusComposite, listOfStatusGroups, keyword, isAlarm, ad);

        // Partname
        if (keyword != null)
        {
            // During an alarm the part name shows the keyword; otherwise it shows the localized
            // default title.
            setPartName(keyword.toString());
        } else
        {
        	setPartName(de.jaldavo.monitor.view.status.controller.Messages.StatusView_StatusView);
        }

        // The parent is laid out before the content, and the scrollbar check runs last so it sees
        // the final sizes.
        parent.redraw();
        parent.layout();
        parent.update();

        m_StatusComposite.redraw();
        m_StatusComposite.layout();
        m_StatusComposite.update();

        resizeListener.calculateIfScrollBarsAreNecessary();
    }

    /**{@inheritDoc}*/
    public void updateUI() {
        // This refreshes the layout without rebuilding the entries, and the scrollbar check runs
        // between the parent layout and the content redraw.
        parent.redraw();
        parent.layout();
        parent.update();
        resizeListener.calculateIfScrollBarsAreNecessary();
        m_StatusComposite.redraw();
    }

    /**
     * Setzt die Anzeige auf den Leerzustand zurück. Alle Eintragungen werden gelöscht.
     */
    public void reset() {

        // The old content and scroller are disposed and a new empty pair is made. Nothing is drawn
        // into it until the next createControl call.
        if (m_StatusComposite != null)
            m_StatusComposite.dispose();
        if (sc != null)
            sc.dispose();

        // Unlike createPartControl, reset does not set the parent's layout or background again;
        // only the new widgets and the shell are coloured.
        sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

        m_StatusComposite = new Composite(sc, SWT.NONE);
        sc.setContent(m_StatusComposite);
        m_StatusComposite.setLayout(new GridLayout());
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
       
		resizeListener = new ResizeStatusListener(m_StatusComposite, sc);
        m_StatusComposite.addControlListener(resizeListener);

		// auf Farbe des Hintergrundes setzen
		if (ThemeManager.THEME == ETheme.DARK) 
		{
			final Color DARKGREY = Display.getDefault().getSystemColor(
					SWT.COLOR_BLACK);
			m_StatusComposite.setBackground(DARKGREY);
			sc.setBackground(DARKGREY);
			this.getViewSite().getShell().setBackground(DARKGREY);
		}
		else 
		{
			m_StatusComposite.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
			sc.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
			this.getViewSite().getShell().setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$;
		}
    }

    /**
     * Setzt den Status einer StatusUnit
     * 
     * @param unit
     *            StatusUnit, deren Status geändert wird
     * @param status
     *            Neuer Status
     * @param prio
     *            Priorität
     * @param ad
     *            Alarmdaten
     */
    public void setStatus(StatusUnit unit, EStatus status, EPriority prio, AlarmData ad) {

        // An empty map means no entries exist yet. If the unit passes showUnit, the view is built
        // and this method calls itself once more to apply the change; if not, the call does
        // nothing.
        if (controlCreator.getMapOfEntries().isEmpty()) {

            if (controlCreator.showUnit(unit)) {
                createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);
                setStatus(unit, status, prio, ad);
                Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
            }
            return;
        }

        StatusEntry e = null;

        // The entry is found by checking each key with equals, and then fetched with get.
        for (StatusUnit u : controlCreator.keySet()) {
            if (u.equals(unit)) {
                e = controlCreator.get(unit);
                break;
            }
        }

        // Lazy Loading, falls neue Einheiten vorhanden
        if (e == null) {
            // The unit has no entry yet. If it passes showUnit, the view is rebuilt, but this call
            // returns without applying the status. Otherwise a warning is logged.
            if (controlCreator.showUnit(unit)) {
                createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);
            } else {
                Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusView_CouldNotChangeStatus, unit.getName(), status.getStatus())));
            }
            return;
        }
        // A null priority is passed on as IGNORE.
        e.setStatus(status, prio == null ? EPriority.IGNORE : prio, unit.isEinsatz(), unit.getStatusChanged());
        // Remove followed by put keeps the same entry but stores the passed unit object as its
        // key.
        controlCreator.remove(unit);
        controlCreator.put(unit, e);

        // During an alarm with the hide.status preference on, status 3 or 4 is applied again with
        // priority NONE instead of the given priority.
        if (isAlarm && Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.hide.status") && (status == EStatus.STATUS_3 || status == EStatus.STATUS_4)) {

            controlCreator.get(unit).setStatus(status, EPriority.NONE, unit.isEinsatz(), unit.getStatusChanged());

        }

        Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));

        // If the unit no longer passes showUnit after the change, the whole display is rebuilt.
        if (!controlCreator.showUnit(unit))
            createControl(StatusController.getInstance().getListOfStatusGroups(), keyword, isAlarm, ad);

    }

    /**{@inheritDoc}*/
    public void resetStatus(StatusUnit unit, EStatus status) {

        // Units without an entry are ignored. There is no rebuild here, and the priority is always
        // IGNORE.
        if (!controlCreator.containsKey(unit))
            return;

        controlCreator.get(unit).setStatus(status, EPriority.IGNORE, unit.isEinsatz(), unit.getStatusChanged());

        Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(de.jaldavo.monitor.view.status.controller.Messages.StatusController_StatusChange, unit.getName(), status.getStatus())));
    }

    /**{@inheritDoc}*/
    @Override
    public void dispose() {
        // Unregistering stops the controller from sending status and blink calls to this view once
        // it is disposed.
        super.dispose();
        StatusController.getInstance().unregisterStatusView(this);
        StatusController.getInstance().unregisterBlinkInterface(this);
    }

    /**{@inheritDoc}*/
    public void setFocus() {

    }

    /**{@inheritDoc}*/
    @Override
    public void unitAddressChanged(StatusUnit unit, String oldAddress, String newAddress) {
        // brutal, aber effektiv
        boolean wasFiltered = false;
        // Both addresses are semicolon-joined lists. With filter [A], old "A;B" and new "C;D", A
        // is removed and C and D are added, giving [C, D]. Neither a save nor a rebuild happens
        // here.
        for (String s : oldAddress.split(";")) {
        	if(unitsToFilter.contains(s)) {
        		// Achtung: Kann zu einem Problem werden, wenn noch weitere Adressen dieser Einheit auf der ungewollten Liste stehen.
        		// Im Endeffekt also eine zu erzeugende Einheit könnte noch gefiltert sein, wird dann aber trotzdem angezeigt
        		wasFiltered = true;
        		unitsToFilter.remove(s);
        	}
        }
        if(wasFiltered) {
        	for (String s : newAddress.split(";")) {
				unitsToFilter.add(s);
			}
        }
    }

    /**{@inheritDoc}*/
    @Override
    public StatusEntry getStatusEntry(StatusUnit unit) {
        // Returns whatever entry the creator's map holds for this unit.
        return controlCreator.get(unit);
    }

    /**{@inheritDoc}*/
    @Override
    public boolean hasStatusEntryForStatusUnit(StatusUnit unit) {
        // Answers from the same map that setStatus and resetStatus use.
        return controlCreator.containsKey(unit);
    }
}
