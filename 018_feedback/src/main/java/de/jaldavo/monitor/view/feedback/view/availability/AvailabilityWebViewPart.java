/*
 * Shows an availability web page inside an Eclipse view, picking the page path from the current
 * mode. Four radio menu actions set the mode, write it to an XML settings file in the plugin state
 * location and reload the browser. On creation the mode is read back from that file, else from the
 * view memento, else the overview default is kept. The view registers with the feedback controller
 * after its first page load and unregisters on dispose; controller callbacks refresh the page and
 * stamp the part title with the current time.
 */
package de.jaldavo.monitor.view.feedback.view.availability;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.interfaces.IAvailabilityView;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class AvailabilityWebViewPart extends ViewPart implements IAvailabilityView {

	private Browser browser;
	/**
	 * The system property replaces only the host part; the three %s slots are filled in order with
	 * the mode path, the API key and the theme name, so TABLE yields a URL containing
	 * "/#/table?osApiKey=".
	 */
	private static final String BASE_URL = System.getProperty("de.jaldavo.monitor.feedback.availability", "https://availability.example") + "/#/%s?osApiKey=%s&theme=%s";

	private Action actionOverview;
	private Action actionDiagram;
	private Action actionTable;
	private Action actionFunctions;

	/**
	 * Kept from init, which the workbench calls before createPartControl, so the restore step
	 * there can read it.
	 */
	private IMemento memento;
	/**
	 * Stays in effect when neither the settings file nor the memento supplies a mode.
	 */
	private EMode mode = EMode.OVERVIEW;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		browser = new Browser(parent, SWT.NONE);
		browser.setJavascriptEnabled(true);
		// Clears session cookies held by the browsers.
		Browser.clearSessions();

		actionOverview = new Action(Messages.AvailabilityWebViewPart_Overview, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {

				// Each action keeps the same order: set the mode, persist it, then reload, so the
				// saved file always names the mode last shown.
				mode = EMode.OVERVIEW;
				saveViewSettings();

				update();
			}
		};

		actionTable = new Action(Messages.AvailabilityWebViewPart_Table, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {

				mode = EMode.TABLE;
				saveViewSettings();

				update();
			}
		};

		actionDiagram = new Action(Messages.AvailabilityWebViewPart_Diagram, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {

				mode = EMode.CHART;
				saveViewSettings();

				update();
			}
		};


		actionFunctions = new Action(Messages.AvailabilityWebViewPart_Functions, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {

				mode = EMode.FUNCTION;
				saveViewSettings();

				update();
			}
		};

		IActionBars bars = getViewSite().getActionBars();
		bars.getMenuManager().add(actionOverview);
		bars.getMenuManager().add(actionDiagram);
		bars.getMenuManager().add(actionTable);
		bars.getMenuManager().add(actionFunctions);


		// The settings file wins; the memento is consulted only when no file could be read.
		boolean loadedFromSettingsFile = loadViewSettings();

		if (!loadedFromSettingsFile) {
			if (memento != null && memento.getChild("fe2.availWebView") != null) { //$NON-NLS-1$
				mode = EMode.valueOf(memento.getChild("fe2.availWebView").getString("mode")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Checks the radio action matching the restored mode so the menu agrees with the page
		// about to load.
		switch (mode) {
		case TABLE:
			actionTable.setChecked(true);
			break;
		case FUNCTION:
			actionFunctions.setChecked(true);
			break;
		case CHART:
			actionDiagram.setChecked(true);
			break;
		case OVERVIEW:
			actionOverview.setChecked(true);
			break;
		default:
			actionOverview.setChecked(true);
			break;
		}

		update();
		// Registered only after the first update, so controller callbacks arrive once the browser
		// already has a URL.
		FeedbackController.getInstance().registerAvailabilityView(this);
	}


	/**
	 * Builds the URL from the API key in the preference store, the global theme and the mode path,
	 * logs a copy with the key replaced by asterisks, then loads it.
	 */
	private void update() {
		String apiKey = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.api"); //$NON-NLS-1$
		// A missing key becomes an empty query value instead of the text "null".
		if (apiKey == null) {
			apiKey = ""; //$NON-NLS-1$
		}
		String theme = ThemeManager.THEME.name();
		String url = String.format(BASE_URL, mode.path, apiKey, theme);

		// the API key is masked in the log
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.AvailabilityWebViewPart_Availability + String.format(BASE_URL, mode.path, "***", theme))); //$NON-NLS-1$ //$NON-NLS-2$

		browser.setUrl(url);
		browser.refresh();
	}


	@Override
	public void setFocus() {
		browser.setFocus();
	}



	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		memento = mem;
		super.init(site, mem);
	}


	/**
	 * Returns true only when the file exists and loads; an IOException is logged and reported as
	 * false so the caller falls back to the memento.
	 */
	private boolean loadViewSettings() {
		File path = getSettingsFilePath();

		if (path.exists() && path.isFile()) {

			DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.feedback"); //$NON-NLS-1$

			try {
				settings.load(path.getAbsolutePath());
				mode = EMode.valueOf(settings.get("mode")); //$NON-NLS-1$
				return true;
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.AvailabilityWebViewPart_CouldNotLoad, e)); //$NON-NLS-1$
			}
		}
		return false;
	}


	private void saveViewSettings() {
		// A fresh settings object holding only the mode, so each save overwrites the whole file; a
		// failed save is just logged.
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.feedback"); //$NON-NLS-1$

		settings.put("mode", mode.name()); //$NON-NLS-1$

		File path = getSettingsFilePath();

		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.AvailabilityWebViewPart_CouldNotSave, e)); //$NON-NLS-1$
		}
	}


	@Override
	public void dispose() {
		super.dispose();
		FeedbackController.getInstance().unregisterAvailabilityView(this);
	}


	@Override
	public void updateAvailability(FeedbackModel model) {

		browser.refresh();

		setPartName(Messages.AvailabilityWebViewPart_OverviewTitleWithDate + FeedbackController.FORMATTER.format(new Date()));
	}


	/**
	 * One file per secondary id keeps the mode of several open instances apart, for example
	 * secondary id "2" gives "AvailabilityWebViewPart_2.xml", none gives
	 * "AvailabilityWebViewPart.xml".
	 */
	private File getSettingsFilePath() {
		IPath stateLocation = Activator.getDefault().getStateLocation();

		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName().concat(".xml"); //$NON-NLS-1$

		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", getClass().getSimpleName(), secondaryId); //$NON-NLS-1$
		}

		File path = stateLocation.append(fileName).toFile();
		return path;
	}


}
