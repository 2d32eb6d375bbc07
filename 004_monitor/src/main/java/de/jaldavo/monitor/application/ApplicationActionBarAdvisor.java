/*
 * Builds the menu bar and status line of each workbench window. makeActions creates the standard
 * workbench actions and the views submenu once per window and registers the actions. fillMenuBar
 * then places those same field instances into File, Tools, window and Help menus, so it depends on
 * makeActions having run first. fillStatusLine adds an alarm indicator, and the cool bar is left
 * empty. The constructor applies the theme id stored under PluginIDs.THEME before any action
 * exists.
 */
package de.jaldavo.monitor.application;

import de.jaldavo.monitor.alarmcontributor.AlarmContributor;
import de.jaldavo.monitor.alarmcontributor.AlarmStatusBar;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.

	private IWorkbenchAction exitAction;
	private IWorkbenchAction importAction;
	private IWorkbenchAction exportAction;

	private IWorkbenchAction newWindowAction;
	private IWorkbenchAction resetPerspectiveAction;
	private IWorkbenchAction closePerspective;
	private IWorkbenchAction openPerspective;
	private IWorkbenchAction savePerspective;
	/**
	 * A MenuManager rather than an action, so it is never passed to register and is disposed with
	 * the menu bar, not by the advisor.
	 */
	private MenuManager showViews;


	private IWorkbenchAction preferencesAction;

	/**
	 * Menu ids given to the Tools and window menus in fillMenuBar; contributions that target a
	 * menu by id must use these exact strings.
	 */
	public static final String M_TOOLS = "tools";
	public static final String M_WINDOW = "windows";

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		// Runs once for each window's advisor. With no stored value the initializer's default grey
		// theme id is applied.
		PlatformUI.getWorkbench().getThemeManager()
				.setCurrentTheme(Activator.getDefault().getPreferenceStore().getString(PluginIDs.THEME));
	}


	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering is needed to ensure that key bindings work.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.

		// Application Menu
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		preferencesAction = ActionFactory.PREFERENCES.create(window);
		// setText replaces the factory's default label with the localized one; the action id and
		// key binding stay the same.
		preferencesAction.setText(Messages.ApplicationActionBarAdvisor_Settings);
		register(preferencesAction);

		importAction = ActionFactory.IMPORT.create(window);
		register(importAction);
		exportAction = ActionFactory.EXPORT.create(window);
		register(exportAction);

		// Windows Menu
		newWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
		newWindowAction.setText(Messages.ApplicationActionBarAdvisor_NewWindow);
		register(newWindowAction);

		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		resetPerspectiveAction.setText(Messages.ApplicationActionBarAdvisor_ResetPers); 
		register(resetPerspectiveAction);

		closePerspective = ActionFactory.CLOSE_PERSPECTIVE.create(window);
		register(closePerspective);

		openPerspective = ActionFactory.OPEN_PERSPECTIVE_DIALOG.create(window);
		openPerspective.setText(Messages.ApplicationActionBarAdvisor_OpenPers); 
		register(openPerspective);

		// VIEWS_SHORTLIST is a dynamic item that lists the views of the active perspective's
		// shortlist each time the submenu is shown.
		showViews = new MenuManager(Messages.ApplicationActionBarAdvisor_OpenView); 
		IContributionItem viewList = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
		showViews.add(viewList);
		
		savePerspective = ActionFactory.SAVE_PERSPECTIVE.create(window);
		savePerspective.setText(Messages.ApplicationActionBarAdvisor_SavePers); 
		
		register(savePerspective);
	}

	/**
	 * The order of the menuBar.add calls fixes the left-to-right order of the top-level menus.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_File, IWorkbenchActionConstants.M_FILE);
		MenuManager toolsMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_Tools, M_TOOLS); 
		// The label comes from the View message while the id is M_WINDOW, so contributions find
		// this menu under "windows".
		MenuManager windowMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_View, M_WINDOW); 
		MenuManager helpMenu = new MenuManager(Messages.ApplicationActionBarAdvisor_Help, IWorkbenchActionConstants.M_HELP); 

		menuBar.add(fileMenu);
		menuBar.add(toolsMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);

		fileMenu.add(importAction);
		fileMenu.add(exportAction);
		fileMenu.add(new Separator());
		
		fileMenu.add(exitAction);
		
		toolsMenu.add(preferencesAction);
		toolsMenu.add(new Separator());
		// The additions marker lets extension contributions land in the Tools menu after the
		// preferences entry and its separator.
		toolsMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		
		windowMenu.add(newWindowAction);
		windowMenu.add(showViews);
		windowMenu.add(new Separator());

		windowMenu.add(savePerspective);
		windowMenu.add(openPerspective);
		// Named slot between the perspective actions and reset, where other contributions can
		// insert perspective items by the group id "perspective".
		windowMenu.add(new GroupMarker("perspective"));
		windowMenu.add(new Separator());
		
		windowMenu.add(resetPerspectiveAction);

		// The Help menu holds only the additions marker, so it shows items only if something
		// contributes to it.
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// leaves 'coolBar' empty
	}

	@Override
	protected void fillStatusLine(IStatusLineManager statusLine) {
		// The base implementation runs first, so its items come before the alarm indicator on the
		// status line.
		super.fillStatusLine(statusLine);
		AlarmStatusBar alarmStatusBar = new AlarmStatusBar(Messages.ApplicationActionBarAdvisor_StatusBar); 
		statusLine.add(alarmStatusBar);
		// Each window's advisor passes its own indicator instance, so AlarmContributor reaches
		// alarm display code through this static setter.
		AlarmContributor.setAlarmStatusBar(alarmStatusBar);
	}

}
