/*
 * Shows a web page in an SWT browser inside an Eclipse view, with the settings of each view
 * instance kept in an XML file in the plugin's state location, named after the view's secondary
 * id. On creation it loads that file, or else reads the memento passed to init and writes the file
 * from it. It then opens the default page, adds four menu actions and registers with
 * WebsiteController, whose later calls to setWebsite, setDefaultWebsite and refresh drive the
 * view. A local PDF is shown through a temporary copy, which is deleted when another PDF replaces
 * it or when the view is disposed.
 */
package de.jaldavo.monitor.view.website;

import de.jaldavo.monitor.view.utils.WebUtil;
import de.jaldavo.monitor.view.website.controller.WebsiteController;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.Browser;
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
 * View zum Anzeigen einer konfigurierbaren Website
 *
 */
public class WebsiteView extends ViewPart implements IWebsiteView {
	private Composite parent;
	/**
	 * Formats the time stamp put into the part name, e.g. 14:05:09.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$

	/** Adresse der Standardseite */
	private String defaultWebsite = null;

	/**
	 * Created in createPartControl; until then it is null, which setWebsite and refresh check for.
	 */
	private Browser browser;
	/**
	 * Kept as a field because its own run method reads its checked state.
	 */
	private Action actionSetKeyword;

	/**
	 * Set by init and read only by convertMementoToSettings, when no settings file exists.
	 */
	private IMemento memento;
	
	/**
	 * Name of the alarm data field that the view reports through getFieldForWebsiteFromAlarmData.
	 */
	private String keywordFromAlarmData = null;
	
	/** Zeigt die Adresslinde an */
	private boolean isShowingAddressline;
	/** Darf sich die Webseite dynamisch ändern */
	private boolean isChangingWebsite;

	/**
	 * Set only by actionSetKeyword or loaded settings, and returned by showWebsiteFromAlarmData.
	 */
	private boolean isUsingUrlFromAlarmData;

	/**
	 * Defaults that stay in effect when neither a settings file nor the memento supplies values.
	 */
	public WebsiteView() {
		isChangingWebsite = true;
		isShowingAddressline = true;
		defaultWebsite = "www.dwd.de"; //$NON-NLS-1$
	}

	
	/**
	 * Lets the first setWebsite call load a page even when changing is switched off, so the start
	 * page in createPartControl still appears in a frozen view.
	 */
	private boolean firstTime = true;

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// Stored before super.init because the settings are only read later, in createPartControl.
		this.memento = mem;
		super.init(site, mem);
	}
	
	/**
	 * Returns true only when the settings file exists and loads; a missing file or an IOException
	 * gives false, which makes createPartControl fall back to the memento. With secondary id
	 * 1700000000000 the file is settings_1700000000000.xml, so each duplicated view keeps its own
	 * settings.
	 */
	private boolean loadViewSettings(){
		IPath stateLocation = Activator.getDefault().getStateLocation();
		final String secondaryId = this.getViewSite().getSecondaryId();
		String fileName = "settings.xml"; //$NON-NLS-1$
		if(secondaryId != null)
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		final File path = stateLocation.append(fileName).toFile();
		if(path.exists() && path.isFile()){
			final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.website"); //$NON-NLS-1$
			try {
				settings.load(path.getAbsolutePath());
			
				defaultWebsite = settings.get("website"); //$NON-NLS-1$
				isShowingAddressline = settings.getBoolean("address"); //$NON-NLS-1$
				isChangingWebsite = settings.getBoolean("changing"); //$NON-NLS-1$
				keywordFromAlarmData = settings.get("keywordFromAlarmData"); //$NON-NLS-1$
				isUsingUrlFromAlarmData = settings.getBoolean("isUsingUrlFromAlarmData"); //$NON-NLS-1$
				return true;
			} catch (IOException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.WebsiteView_CouldNotLoad, e)); //$NON-NLS-1$
			}
		}
		return false;
	}
	
	/**
	 * Uses the same file name rule as loadViewSettings, so a save is found again on the next
	 * start; a write failure is only logged and the values in memory stay as they are.
	 */
	private void saveViewSettings(){
		final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.website"); //$NON-NLS-1$
		
		settings.put("website", defaultWebsite); //$NON-NLS-1$
		settings.put("address", isShowingAddressline); //$NON-NLS-1$
		settings.put("changing", isChangingWebsite); //$NON-NLS-1$
		settings.put("keywordFromAlarmData", keywordFromAlarmData); //$NON-NLS-1$
		settings.put("isUsingUrlFromAlarmData", isUsingUrlFromAlarmData); //$NON-NLS-1$
		
		final IPath stateLocation = Activator.getDefault().getStateLocation();
		final String secondaryId = this.getViewSite().getSecondaryId();
		String fileName = "settings.xml"; //$NON-NLS-1$
		if(secondaryId != null)
			fileName = String.format("settings_%s.xml", secondaryId); //$NON-NLS-1$
		final File path = stateLocation.append(fileName).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.WebsiteView_CouldNotSave, e)); //$NON-NLS-1$
		}
	}
	

	
	@Override
	public void createPartControl(final Composite par) {
		
		// The settings file takes precedence; the memento is read only when there is no loadable
		// file.
		boolean dataLoaded =  loadViewSettings();
		if(!dataLoaded)
			convertMementoToSettings();
		
		this.parent = par;
		// FillLayout makes the single browser fill the whole view.
		this.parent.setLayout(new FillLayout());

		browser = WebUtil.getBrowser(parent);
		
		// The first setWebsite call, which uses up firstTime.
		setWebsite(defaultWebsite);

		final IActionBars bars = this.getViewSite().getActionBars();

		// Opens a further instance of this view, with the current time in milliseconds as
		// secondary id, so the new instance reads and writes a settings file of its own.
		final Action actionDuplicate = new Action() {
			public void run() {
				final IWorkbench wb = PlatformUI.getWorkbench();
				final IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				final IWorkbenchPage page = win.getActivePage();
				try {
					page.showView("de.jaldavo.monitor.view.website.view", Long.valueOf(System.currentTimeMillis()).toString(), IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", Messages.WebsiteView_DuplicateError, e)); //$NON-NLS-1$
				}
			}
		};
		actionDuplicate.setText(Messages.WebsiteView_Duplicate);
		actionDuplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.website", "icons/copy_edit_co.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Whatever its label says, it asks for the default URL; with OK the URL is stored, loaded
		// and saved, while Cancel changes nothing. The null validator accepts any input.
		final Action actionShowAddress = new Action(Messages.WebsiteView_HideAdressLine, IAction.AS_PUSH_BUTTON) {
			public void run() {
				final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.WebsiteView_URL, Messages.WebsiteView_EnterValidUrl, defaultWebsite, null);
				if (dlg.open() == Window.OK) {
					defaultWebsite = dlg.getValue();
					setUrlInternal(defaultWebsite);
					saveViewSettings();
				}
			}
		};

		// A checked box means the page is frozen, which is why the initial state is the negation
		// of isChangingWebsite.
		final Action actionChangeOnAlarm = new Action(Messages.WebsiteView_NeverChangeWebsite, IAction.AS_CHECK_BOX) {
			public void run() {
				isChangingWebsite = !isChangingWebsite;

				saveViewSettings();
			}
		};
		actionChangeOnAlarm.setChecked(!isChangingWebsite);

		// Checking asks for the alarm data field name; Cancel or an empty value returns early,
		// leaving the flag and the saved settings unchanged. Unchecking skips the dialog and keeps
		// the last keyword.
		actionSetKeyword = new Action(Messages.WebsiteView_GetWebsiteFromAlarm, IAction.AS_CHECK_BOX) {
			public void run() {
				if (actionSetKeyword.isChecked()) {
                    InputDialog dlg = new InputDialog(getViewSite().getShell(), 
                            Messages.WebsiteView_GetWebsiteFromAlarmTitle, 
                            Messages.WebsiteView_GetWebsiteFromAlarmMsg, 
                            keywordFromAlarmData, null);
                    dlg.open();
                    String val = dlg.getValue();
                    if(val == null || val.isEmpty())
                    	return;
                    keywordFromAlarmData = val;
				} 
				isUsingUrlFromAlarmData = actionSetKeyword.isChecked();
				saveViewSettings();
			}
		};
		actionSetKeyword.setChecked(isUsingUrlFromAlarmData);

		bars.getMenuManager().add(actionDuplicate);
		bars.getMenuManager().add(actionShowAddress);
		bars.getMenuManager().add(actionChangeOnAlarm);
		bars.getMenuManager().add(actionSetKeyword);
		
		// The controller keeps this view until dispose unregisters it.
		WebsiteController.getInstance().registerView(this);
	}
	
	/**
	 * Attributes missing from the website child fall back to address true, changing true and URL
	 * from alarm data false. The result is then saved, so later starts read the file instead.
	 */
	private void convertMementoToSettings() {
		if(memento != null && memento.getChild("website") != null){
			defaultWebsite = memento.getChild("website").getString("website"); //$NON-NLS-1$ //$NON-NLS-2$
			keywordFromAlarmData = memento.getChild("website").getString("keyword"); //$NON-NLS-1$ //$NON-NLS-2$
			isShowingAddressline = memento.getChild("website").getBoolean("address") == null ? true : memento.getChild("website").getBoolean("address"); //$NON-NLS-1$ //$NON-NLS-2$
			isChangingWebsite = memento.getChild("website").getBoolean("changing") == null ? true : memento.getChild("website").getBoolean("changing"); //$NON-NLS-1$ //$NON-NLS-2$
			isUsingUrlFromAlarmData = memento.getChild("website").getBoolean("isUsingUrlFromAlarmData") == null ? false : memento.getChild("website").getBoolean("isUsingUrlFromAlarmData"); //$NON-NLS-1$ //$NON-NLS-2$
			saveViewSettings();
		}
	}


	@Override
	public void setFocus() {
		browser.setFocus();
	}

	@Override
	public void setDefaultWebsite(){
		if(browser.getUrl().indexOf(defaultWebsite) != -1)
			return;
		
		setUrlInternal(defaultWebsite);
		setPartName(NLS.bind(Messages.WebsiteView_LastUpdate, formatter.format(new Date())));
	}
		
	/**
	 * Does nothing when there is no live browser, or when changing is off after the first load.
	 */
	public void setWebsite(final String website) {
		if (!(browser == null || browser.isDisposed())) {
			if (isChangingWebsite || firstTime) {
				firstTime = false;
				setUrlInternal(website);
				setPartName(NLS.bind(Messages.WebsiteView_LastUpdate, formatter.format(new Date())));
			}
		}
	}
	
	@Override
	public void setWebsite(final String website, final String keyword) {
		if (!(browser == null || browser.isDisposed())) {
			if (isChangingWebsite || firstTime) {
				firstTime = false;
				if(website != null && !website.equals("")){
					setUrlInternal(website);
					if(keyword != null)
						setPartName(NLS.bind(Messages.WebsiteView_LastUpdate, formatter.format(new Date()), keyword));
					else 
						setPartName(NLS.bind(Messages.WebsiteView_LastUpdate, formatter.format(new Date()), "")); //$NON-NLS-1$
				}
					
			}
		}
	}
	
	/**
	 * Temporary PDF copy now shown, or null; it is kept while other pages are loaded and is only
	 * replaced or deleted by a later PDF or by dispose.
	 */
	private File currentlyOpenFile;
	private void setUrlInternal(final String url){
		// PDFs werden als temporäre Kopie ohne Werkzeugleisten geöffnet
		if(url.startsWith("file:") && url.toLowerCase().endsWith(".pdf")){ //$NON-NLS-1$ //$NON-NLS-2$
			try {
				File filePath = new File(url.replaceFirst("file:\\\\", "").replaceFirst("file://", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The original file name serves as prefix; a name under three characters makes
				// createTempFile throw, which the catch below logs.
				File tmpFilePath = File.createTempFile(filePath.getName(), ".pdf"); //$NON-NLS-1$
				java.nio.file.Files.copy(filePath.toPath(), tmpFilePath.toPath(), StandardCopyOption.REPLACE_EXISTING);
				// The fragment parameters ask the PDF viewer to hide its toolbars, panes and
				// scroll bars.
				browser.setUrl(String.format("file:\\\\%s#toolbar=0&statusbar=0&messages=0&navpanes=0&scrollbar=0", tmpFilePath.getAbsolutePath())); //$NON-NLS-1$
				// The previous copy is deleted only after the new one is loaded, so a failed copy
				// leaves the old page and file in place.
				if(currentlyOpenFile != null)
					currentlyOpenFile.delete();
				currentlyOpenFile = tmpFilePath;
			} catch (Exception e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", "Datei konnte nicht angezeigt werden", e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}else{
			browser.setUrl(url);
		}
		
	}
	
	@Override
	public void refresh(){
		// While a temporary copy exists, the default website is loaded again through
		// setUrlInternal, which makes a fresh copy when it is a PDF; otherwise the browser reloads
		// its current page.
		if (!(browser == null || browser.isDisposed())) {
			if(currentlyOpenFile != null)
				setUrlInternal(defaultWebsite);
			else
				browser.refresh();

			setPartName(NLS.bind(Messages.WebsiteView_LastUpdate, formatter.format(new Date())));
		}
	}
	
	@Override
	public void dispose() {
		// Unregistering stops further controller calls on the disposed view; the temporary copy is
		// then deleted.
		super.dispose();
		WebsiteController.getInstance().unregisterView(this);
		// Aufräumen, dass temporäre Datei gelöscht wird
		if(currentlyOpenFile != null)
			currentlyOpenFile.delete();
	}

	@Override
	public boolean showWebsiteFromAlarmData() {
		return isUsingUrlFromAlarmData;
	}

	@Override
	public String getFieldForWebsiteFromAlarmData() {
		return keywordFromAlarmData;
	}
}
