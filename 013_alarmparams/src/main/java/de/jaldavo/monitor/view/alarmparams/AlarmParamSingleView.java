/*
 * A workbench view that shows chosen parameters of the current alarm as text in a single
 * ExpandableJLabel. Each instance keeps its own settings: key, title, line-feed flag, fixed color
 * and alarm-color flag. They load from an XML file in the plug-in state location, or from the
 * older memento when that file is absent, and every menu action saves them again at once. The view
 * registers with AlarmParamsController and receives alarms through setAlarm. setAlarm rebuilds the
 * label on the UI thread, picks a color and fills in the joined parameter values.
 */
package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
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

public class AlarmParamSingleView extends ViewPart implements IAlarmParamView {
	
	// Infos about the label to display
	private ExpandableJLabel label;
	private RGB rgb = null;
	private String name = Messages.AlarmparamSingleView_DefaultName;
	private String key = "keyword"; //$NON-NLS-1$
	private boolean allowLinefeed = false;
	private boolean useColorFromAlarm = false;
	
	// Composites
	private Composite parentComposite;
	private Composite container;
	private Color background;
	
	// state storage
	private IMemento memento;

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// init runs before createPartControl, so the memento is kept here for the fallback read
		// when no settings file exists.
		memento = mem;
		super.init(site, mem);
	}
	
	@SuppressWarnings("nls")
	private boolean loadViewSettings() {
		IPath stateLocation = Activator.getDefault().getStateLocation();

		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml";
		// Views opened by the duplicate action carry a secondary id, so each copy reads its own
		// file. For example, id "42" uses settings_42.xml, while the primary instance uses
		// settings.xml.
		if(secondaryId != null) fileName = String.format("settings_%s.xml", secondaryId);
		File path = stateLocation.append(fileName).toFile();
		
		// Returning false lets createPartControl fall back to the memento.
		if(!path.exists() || path.isFile() == false)
			return false;

		DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
		try {
			settings.load(path.getAbsolutePath());
			key = settings.get("source");
			name = settings.get("name");
			allowLinefeed = settings.getBoolean("allowLinefeed");
			useColorFromAlarm = settings.getBoolean("useColorFromAlarm"); 
			
			// autoColor true means no fixed color. rgb stays null, so the alarm's color or the
			// theme foreground is used instead.
			if(settings.getBoolean("autoColor") == false) {
				int r = settings.getInt("r");
				int g = settings.getInt("g");
				int b = settings.getInt("b");
				rgb = new RGB(r, g, b);
			} else 
				rgb = null;
		} catch (IOException e1) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.AlarmParamSingleView_CouldNotLoadSettings, e1));
			return false;
		}
		
		return true;
	}
	
	@SuppressWarnings("nls")
	private void saveViewSettings() {
		// Mirrors loadViewSettings key for key. r, g and b are written only when a fixed color
		// exists.
		DialogSettings settings = new DialogSettings(Activator.PLUGIN_ID);
		settings.put("source", key); 
		settings.put("name", name); 
		settings.put("allowLinefeed", allowLinefeed); 
		settings.put("useColorFromAlarm", useColorFromAlarm); 
		settings.put("autoColor", rgb == null); 
		if(rgb != null) {
			settings.put("r", rgb.red); 
			settings.put("g", rgb.green); 
			settings.put("b", rgb.blue); 
		}
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		
		String secondaryId = getViewSite().getSecondaryId();
		String fileName = "settings.xml";
		if(secondaryId != null) fileName = String.format("settings_%s.xml", secondaryId);
		File path = stateLocation.append(fileName).toFile();
		
		try {
			settings.save(path.getAbsolutePath());
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.AlarmParamSingleView_CouldNotSaveSettings, e));
		}
	}

	@Override
	@Deprecated
	public void saveState(IMemento mem) {
		// Writes the same keys under the child node that createPartControl reads as its memento
		// fallback.
		IMemento storedSelection = mem.createChild("alarmparamssingle"); //$NON-NLS-1$
		
		storedSelection.putString("source", key); //$NON-NLS-1$
		storedSelection.putString("name", name); //$NON-NLS-1$
		storedSelection.putBoolean("allowLinefeed", allowLinefeed); //$NON-NLS-1$
		storedSelection.putBoolean("autoColor", rgb == null); //$NON-NLS-1$
		if(rgb != null) {
			storedSelection.putInteger("r", rgb.red); //$NON-NLS-1$
			storedSelection.putInteger("g", rgb.green); //$NON-NLS-1$
			storedSelection.putInteger("b", rgb.blue); //$NON-NLS-1$
		}
		
		super.saveState(mem);
	}

	@Override
	public void createPartControl(Composite parentComposite) {
		this.parentComposite = parentComposite;
		parentComposite.setLayout(new FillLayout());
		
		container = new Composite(parentComposite, SWT.NONE);
		container.setLayout(new FillLayout());
		
		// This Color is owned by the view and released in dispose through Activator.DISPOSE.
		background = new Color(Display.getDefault(), ThemeManager.THEME.background);
		container.setBackground(background);
		parentComposite.setBackground(background);

		Action duplicate = new Action() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					// The current time in milliseconds serves as the secondary id, so each click
					// opens a new instance with a distinct settings file.
					page.showView("de.jaldavo.monitor.view.alarmparams.view.single", System.currentTimeMillis() + "", IWorkbenchPage.VIEW_VISIBLE); //$NON-NLS-1$
				} catch (PartInitException e) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.AlarmparamSingleView_CouldNotLoadView, e));
				}
			}
		};
		duplicate.setText(Messages.AlarmparamSingleView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,"icons/copy_edit_co.gif")); //$NON-NLS-1$

		IActionBars bars = getViewSite().getActionBars();

		Action actionKeyword = new Action(Messages.AlarmparamSingleView_ChooseKey, Action.AS_PUSH_BUTTON) {
			public void run() {
				// The dialog is pre-filled with the current key. The new key only applies from the
				// next setAlarm call, since the label is not refreshed here.
				KeywordTitleDialog dlg = new KeywordTitleDialog(Display.getDefault().getActiveShell(), key);
				if(dlg.open() == Dialog.OK) {
					key  = dlg.getKey();
					saveViewSettings();
				}
			}
		};
		actionKeyword.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,"icons/types.gif")); //$NON-NLS-1$

		Action actionAllowLinefeed = new Action(Messages.AlarmparamSingleView_AllowLinefeed, Action.AS_CHECK_BOX) {
			public void run() {
				allowLinefeed = isChecked();
				saveViewSettings();
			}
		};

		Action actionUseColorFromAlarm = new Action(Messages.AlarmParamSingleView_UseColorFromAlarm, Action.AS_CHECK_BOX) {
			public void run() {
				useColorFromAlarm = isChecked();
				saveViewSettings();
			}
		};

		// Checking the box opens a color chooser. If the chooser is cancelled, ColorDialog.open
		// returns null, so rgb becomes null just as when the box is unchecked.
		Action actionColor = new Action(Messages.AlarmparamSingleView_Color, Action.AS_CHECK_BOX) {
			public void run() {
				if(isChecked()) {
					ColorDialog dlg = new ColorDialog(Display.getDefault().getActiveShell());
					rgb = dlg.open();
				} else {
					rgb = null;
				}

				label.setForegroundRGB(rgb);
				saveViewSettings();
			}
		};

		Action actionName = new Action(Messages.AlarmparamSingleView_Changename, Action.AS_PUSH_BUTTON) {
			public void run() {
				// A null validator means any entered text is accepted as the new title.
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.AlarmparamSingleView_ChangeName, Messages.AlarmparamSingleView_ChangeNameText, name,null);
				if(dlg.open() == Dialog.OK) {
					name = dlg.getValue();
					setViewTitle(name);
					saveViewSettings();
				}
			}
		};

		// Read settings
		boolean loadedFromSettingsFile = loadViewSettings();
		
		// Read settings (old)
		if(!loadedFromSettingsFile && memento != null && memento.getChild("alarmparamssingle") != null) { //$NON-NLS-1$
			// Reached only when no settings file was loaded, so older saved state still restores
			// key, title, line-feed flag and color.
			IMemento mem = memento.getChild("alarmparamssingle"); //$NON-NLS-1$
			key = mem.getString("source"); //$NON-NLS-1$
			
			if(mem.getBoolean("allowLinefeed") != null) //$NON-NLS-1$
				allowLinefeed = mem.getBoolean("allowLinefeed"); //$NON-NLS-1$
			
			if(mem.getBoolean("name") != null) //$NON-NLS-1$
				name = mem.getString("name"); //$NON-NLS-1$
			
			// A color is restored only if autoColor was stored and is false. A missing flag keeps
			// the default of no fixed color.
			if(mem.getBoolean("autoColor") != null && mem.getBoolean("autoColor") == false) { //$NON-NLS-1$ //$NON-NLS-2$
				int r = mem.getInteger("r"); //$NON-NLS-1$
				int g = mem.getInteger("g"); //$NON-NLS-1$
				int b = mem.getInteger("b"); //$NON-NLS-1$
				rgb = new RGB(r, g, b);
			}
		}
		
		// Syncs the title and the check states with whichever source was loaded, so the menu shows
		// the current settings.
		setViewTitle(name);
		actionAllowLinefeed.setChecked(allowLinefeed);
		actionUseColorFromAlarm.setChecked(useColorFromAlarm);
		actionColor.setChecked(rgb != null);
		
		bars.getMenuManager().add(duplicate);
		bars.getMenuManager().add(actionKeyword);
		bars.getMenuManager().add(actionAllowLinefeed);
		bars.getMenuManager().add(actionColor);
		bars.getMenuManager().add(actionUseColorFromAlarm);
		bars.getMenuManager().add(actionName);
		
		// Register to the controller
		AlarmParamsController.getInstance().registerView(this);

		container.layout();
		container.redraw();
		
		parentComposite.layout();
		parentComposite.redraw();
	}

	/**
	 * Called for every alarm: it disposes all children and builds a fresh label. It does nothing
	 * once the container has been disposed.
	 */
	private void createComponent() {
		if(container == null || container.isDisposed()) 
			return;

		Arrays.stream(container.getChildren()).forEach(x -> x.dispose());
		
		label = new ExpandableJLabel(container, SWT.LEFT);
		label.setBackground(background);
		container.layout();
		container.redraw();
		label.redraw();
		// The delimiter is the two characters backslash and n, not a real newline.
		label.setDelimiter("\\n"); //$NON-NLS-1$
		label.setMaxNumberOfWordsPerLine(Integer.MAX_VALUE);

		if(rgb != null) {
			label.setForegroundRGB(rgb);
		}
	}

	private void setViewTitle(String name) {
		setPartName(name);
	}

	@Override
	public void setFocus() {
		// label stays null until the first alarm creates it.
		if(label == null || label.isDisposed()) return;
		else label.forceFocus();
	}

	@Override
	public void dispose() {
		// Unregistering stops the controller from handing alarms to a disposed view.
		super.dispose();
		
		Activator.DISPOSE(background);
		
		// Unregister
		AlarmParamsController.getInstance().unregisterView(this);
	}

	@Override
	public void preferencesChanged() {	/* do nothing */	}

	@Override
	public void setAlarm(final AlarmData ad) {
		// SWT widgets may only be touched on the UI thread. asyncExec moves the work there
		// whatever thread delivers the alarm.
		Display.getDefault().asyncExec(new Runnable() {
			@SuppressWarnings("nls")
			@Override
			public void run() {
				createComponent();
				
				// A null alarm clears the text but still relayouts below.
				if(ad == null)
					label.setText(""); //$NON-NLS-1$
				else {
					boolean colorHasBeenChanged = false; 
					if(useColorFromAlarm)
						colorHasBeenChanged = setColorFromAlarm(ad);
					
					// Color order: the alarm's color when enabled and parsed; otherwise the fixed
					// rgb, already applied in createComponent; otherwise the theme foreground.
					if(!colorHasBeenChanged) {
						if(rgb == null)
							label.setForegroundRGB(ThemeManager.THEME.foreground);
					}
					
					StringBuffer buf = new StringBuffer();
					// A key such as "city + street" splits into "city " and " street". Each part
					// is trimmed, and its value is appended with a trailing space, giving e.g.
					// "Berlin Main ". A single key adds no space.
					if(key.indexOf("+") != -1) {
						String[] keys = key.split("\\+");

						for(String k : keys)
							buf.append(ad.getParameter(k.trim()) + " ");
					} else {
						buf.append(ad.getParameter(key));
					}
					
					// Just replace any newline chars with a space
					String s = buf.toString();
					// Without line feeds, "A\r\nB" first becomes "A  B", and the second replace
					// collapses the run of spaces to "A B".
					if(!allowLinefeed) {
						s = s.replaceAll("[\n\r]", " ");
						s = s.replaceAll("( )+", " ");
					}
					label.setMultiline(allowLinefeed);
					label.setText(s);
				}
				label.triggerRedraw();
				
				container.layout();
				container.redraw();
				
				parentComposite.layout();
				parentComposite.redraw();
			}
		});
	}

	@SuppressWarnings("nls")
	private boolean setColorFromAlarm(AlarmData ad) {
		if(ad == null) return false;
		
		// A hex value such as "#FF0000" is decoded by java.awt.Color.decode into RGB(255, 0, 0).
		final String colorAsHex = ad.getParameter("keyword_color");
		if(!colorAsHex.isEmpty()) {
			try {
				java.awt.Color color = java.awt.Color.decode(colorAsHex);
				// This local rgb shadows the field, so an alarm's color is never saved as the
				// view's fixed color.
				RGB rgb = new RGB(color.getRed(), color.getGreen(), color.getBlue());
				label.setForegroundRGB(rgb);
				return true;
			} catch(Exception e) {
				// A value that cannot be parsed is logged, and false makes setAlarm fall back to
				// the other colors.
				Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.AlarmParamSingleView_CouldNotParseColor, e));
			}
		}
		return false;
	}
}
