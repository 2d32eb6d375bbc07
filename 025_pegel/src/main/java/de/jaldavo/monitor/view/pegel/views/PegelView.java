/*
 * Shows a Pegel chart for one station in an embedded browser inside an Eclipse view.
 * createPartControl restores the station, type, time interval and HQ flag from a per-view XML file
 * in the plugin state location, then from the memento if there is no such file, then from a fixed
 * default station. Menu actions change one setting, save the settings file and call refresh(true),
 * which rebuilds the URL through PegelController.createPegel on the UI thread. The view registers
 * with the controller once its control exists and unregisters in dispose. Resize events reschedule
 * a timer task, so the browser reloads five seconds after the last resize.
 */
package de.jaldavo.monitor.view.pegel.views;

import de.jaldavo.monitor.view.pegel.Activator;
import de.jaldavo.monitor.view.pegel.controller.PegelController;
import de.jaldavo.monitor.view.pegel.data.PegelStation;
import de.jaldavo.monitor.view.pegel.enums.EPegelType;
import de.jaldavo.monitor.view.pegel.enums.ETimeIntervall;
import de.jaldavo.monitor.view.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.GridData;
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

public class PegelView extends ViewPart {
	/**
	 * Built once in the constructor and passed to createPegel with every URL rebuild, so all
	 * charts of this view share one value.
	 */
	private final String id; // the view ID / timestamp
	private Browser browser;
	private IMemento memento;
	private Action actionHQ;
	/**
	 * A single background Timer serves every resize debounce for this view.
	 */
	private Timer resizeTimer = new Timer();
	/**
	 * Replaced on each resize, because a cancelled TimerTask cannot be scheduled again. The first
	 * instance is only ever cancelled, never run.
	 */
	private RefreshResizeTimer refreshTimerTask = new RefreshResizeTimer();
	
	// relevant settings
	private PegelStation station = null;
	private EPegelType type = EPegelType.HEIGHT; 
	private ETimeIntervall time = ETimeIntervall.ONE;
	private boolean isHq = true;

	public PegelView() {
		super();
		// The current milliseconds plus a random 0..99 are added as numbers, then turned into
		// text. For example, 1000 + 42 gives "1042".
		String now = String.valueOf(System.currentTimeMillis() + new Random().nextInt(100));
		id = now;
	}

	public String getID(){
		return id;
	}

	/**
	 * Does nothing before createPartControl has made the browser or after it is disposed, so
	 * callers need not check either case.
	 */
	public void setURL(String url){
		if(browser == null || browser.isDisposed())
			return;
		browser.setUrl(url);
	}

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// Kept for createPartControl, which the workbench calls after init and which falls back to
		// it when no settings file exists.
		this.memento = mem;
		super.init(site, mem);
	}
	
	/**
	 * The file is PegelView.xml, or PegelView_<secondaryId>.xml for a view opened with a secondary
	 * id, so each duplicated view keeps its own settings. An IOException is only logged, and the
	 * in-memory settings stay as they are.
	 */
	private void saveViewSettings() {
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.pegel");
		settings.put("time",this.time.name());
		settings.put("type", this.type.name());
		settings.put("hq", this.isHq);
		settings.put("commonid", this.station.getCommonid());
		IPath stateLocation = Activator.getDefault().getStateLocation();

		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName() + ".xml";
		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
		}

		File path = stateLocation.append(fileName).toFile();
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelView_ErrorSavingSettings, e));
		}
	}
	
	/**
	 * Uses the same file-name rule as saveViewSettings. Returns false when the file is absent or
	 * reading it throws IOException. Returns true once the values are read, even if the station
	 * lookup yields null.
	 */
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();

		String secondaryId = getViewSite().getSecondaryId();
		String fileName = getClass().getSimpleName() + ".xml";
		if (secondaryId != null) {
			fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
		}
		
		File path = stateLocation.append(fileName).toFile();
		if (!path.exists() || !path.isFile()) {
			return false;
		}
		
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.pegel");
		try {
			settings.load(path.getAbsolutePath());
			this.time=ETimeIntervall.valueOf(settings.get("time"));
			this.type = EPegelType.valueOf(settings.get("type"));
			this.isHq = settings.getBoolean("hq");
			String commonId = settings.get("commonid");
			this.station = PegelController.getInstance().getPegelStationForCommonId(commonId);
			return true;
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelView_CouldNotLoadPegel, e));
		}
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// The settings file takes priority, and the memento is read only when no file was loaded.
		boolean loadedFromSettingsFile = loadViewSettings();
		
		if (!loadedFromSettingsFile && this.memento != null && this.memento.getChild("pegel") != null) {
			this.type = EPegelType.valueOf(this.memento.getChild("pegel").getString("type"));
			this.time = ETimeIntervall.valueOf(this.memento.getChild("pegel").getString("time"));
			this.isHq = this.memento.getChild("pegel").getBoolean("hq");
			String commonId = this.memento.getChild("pegel").getString("commonid");
			this.station = PegelController.getInstance().getPegelStationForCommonId(commonId);
		}
		// Covers a null station from the file, from the memento, or from neither source.
		if (this.station == null) {
			// some default value
			this.station = PegelController.getInstance().getPegelStationForCommonId("10035801-de");
		}

		parent.setLayout(new GridLayout());
		browser = WebUtil.getBrowser(parent);
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		browser.setLayoutData(gridData);
		browser.setBackground(parent.getBackground());


		IActionBars bars = getViewSite().getActionBars();

		// Opens another instance of this view with the current milliseconds as its secondary id.
		// That new view has its own settings-file name and no file yet.
		Action duplicate = new Action()
		{
			@Override
			public void run()
			{
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView(
							"de.jaldavo.monitor.view.pegel.view",
							String.valueOf(System.currentTimeMillis()),
							IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelView_CouldNotDuplicate, e));
				}
			}
		};
		duplicate.setText(Messages.PegelView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.pegel", "icons/copy_edit_co.gif")); //$NON-NLS-1$
		bars.getMenuManager().add(duplicate);

		MenuManager modeMenu = new MenuManager(Messages.PegelView_Date);

		Action actionSelect = new Action(Messages.PegelView_ChooseStation, IAction.AS_PUSH_BUTTON)
		{
			@Override
			public void run()
			{
				ChoosePegelStationDialog dlg = new ChoosePegelStationDialog(Display.getDefault().getActiveShell(), PegelView.this.station);
				// The station changes only when the dialog ends with OK and returns a non-null
				// station. Otherwise nothing is saved or refreshed.
				if(dlg.open() == ChoosePegelStationDialog.OK){
					PegelStation tmp = dlg.getChosenPegel();
					if (tmp != null) {
						PegelView.this.station = tmp;
						saveViewSettings();
						refresh(true);
					}
				}
			}
		};

		bars.getMenuManager().add(actionSelect);


		// Each radio action follows the same order: set the field, persist it, then rebuild the
		// URL so the chart matches the saved state.
		final Action actionHeight =  new Action(Messages.PegelView_Height, IAction.AS_RADIO_BUTTON){
			@Override
			public void run(){
				PegelView.this.type = EPegelType.HEIGHT;
				saveViewSettings();
				refresh(true);
			}
		};
		modeMenu.add(actionHeight);
		final Action actionFlow =  new Action(Messages.PegelView_Flow, IAction.AS_RADIO_BUTTON){
			@Override
			public void run(){
				PegelView.this.type = EPegelType.FLOW;
				saveViewSettings();
				refresh(true);
			}
		};
		modeMenu.add(actionFlow);

		bars.getMenuManager().add(modeMenu);

		MenuManager timeMenu = new MenuManager(Messages.PegelView_Time);
		// Creates one radio action per ETimeIntervall constant. Its label comes from the switch,
		// which leaves the text empty for any constant it does not list.
		for(final ETimeIntervall t : ETimeIntervall.values()){
			String text = ""; //$NON-NLS-1$
			switch(t){
			case ONE: text = Messages.PegelView_Today; break;
			case SEVEN: text = Messages.PegelView_Week; break;
			case THIRTY: text = Messages.PegelView_Month; break;
			case ALL: text = Messages.PegelView_All; break;
			}
			Action ac = new Action(text, IAction.AS_RADIO_BUTTON){
				@Override
				public void run(){
					PegelView.this.time = t;
					saveViewSettings();
					refresh(true);
				}
			};
			// The checked entry comes from the value restored above, so the menu shows the loaded
			// interval.
			ac.setChecked(t == this.time);
			timeMenu.add(ac);
		}

		bars.getMenuManager().add(timeMenu);

		actionHQ = new Action(Messages.PegelView_HQ, IAction.AS_CHECK_BOX){

			@Override
			public void run() {
				// By the time run is called, the check box state has already toggled, so its
				// current state is the new HQ value.
				PegelView.this.isHq = actionHQ.isChecked();
				saveViewSettings();
				refresh(true);
			}

		};
		bars.getMenuManager().add(actionHQ);

		// Checked states are set only after loading, so the radio pair and the check box reflect
		// the restored type and HQ flag.
		actionFlow.setChecked(this.type == EPegelType.FLOW);
		actionHeight.setChecked(this.type == EPegelType.HEIGHT);
		actionHQ.setChecked(this.isHq);

		try {
			// The first page load. A failure is logged and leaves the browser without a page until
			// the next refresh(true).
			setURL(PegelController.getInstance().createPegel(station, id, type, time, isHq));
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelView_CouldNotCreateHtml, e));
		}

		// From here on the controller knows about this view, so it can call refresh on it.
		PegelController.getInstance().registerView(this);
		
		// refresh the browser 5 seconds after the last resize
		parent.addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				// Debounce: each resize cancels the pending reload and starts a new five-second
				// wait. Resizes at 0 s and 3 s therefore give a single reload at 8 s.
				refreshTimerTask.cancel();
				refreshTimerTask = new RefreshResizeTimer();
				resizeTimer.schedule(refreshTimerTask, 5000);
				
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				
			}
		});
	}
	
	
	/**
	 * syncExec runs the body on the UI thread and blocks the caller until it finishes. true
	 * rebuilds the URL from the current settings; false only reloads the page already shown.
	 */
	public void refresh(final boolean withURLUpdate){
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				if (browser != null && !browser.isDisposed()) {
					if (withURLUpdate) {
						try {
							setURL(PegelController.getInstance().createPegel(station, id, type, time, isHq));
						} catch (Exception e) {
							Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.pegel", Messages.PegelView_CouldNotCreateHtml, e));
						}
					}
					else {
						browser.refresh();
					}
				}
			}
		});
	}
	
	@Override
	public void setFocus() {
		// Relies on createPartControl having already created the browser.
		browser.setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Removes the view from the controller so it gets no further refresh calls.
		PegelController.getInstance().unregisterView(this);
	}
	
	/**
	 * run executes on the Timer thread, so the browser is touched only through asyncExec on the
	 * display thread. The disposal check covers a view closed during the five-second wait.
	 */
	class RefreshResizeTimer extends TimerTask {

		@Override
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if (browser != null && !browser.isDisposed()) {
						browser.refresh();
					}
				}
			});
		}
		
	}
}
