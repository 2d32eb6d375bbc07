package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ClockView extends ViewPart{

	/** The Date Format definition */
	private static final SimpleDateFormat fTime = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
	/** The Date Format definition */
	private static final SimpleDateFormat fDate = new SimpleDateFormat("EEEE, d. MMMM yyyy"); //$NON-NLS-1$
	
	/** The Clock Label */
	private ExpandableJLabel digitalClock, alarmingTimeLabel;
	
	/** The Parent Composite */
	private Composite parent;
	/** The Background */
	private Color background;
	
	/** RGB Black */
	private final RGB rgbBlack = new RGB(0, 0, 0);
	/** RGB White */
	private final RGB rgbWhite = new RGB(255, 255, 255);
	/** RGB Red */
	private final RGB rgbRed = new RGB(229, 70, 97);
	/** RGB Green */
	private final RGB rgbGreen = new RGB(121, 146, 53);
	/** RGB Orange */
	private final RGB rgbOrange = new RGB(255, 166, 68);
	
	/** True if it should use colors **/
	private boolean useColors = false;
	/** True if the colors should effect the foreground */
	protected boolean colorForeground = true;
	
	/** The first marker when to change color */
	private int firstChange = 5;
	/** The second marker when to change color */
	private int secondChange = 8;
	
	/** FormData for the time label and the clock **/
	private FormData fdPassedLabel, fdClock;
	
	/** true, wenn ein dunkler Theme ausgewählt wurde. */
	private boolean isDark = false;
	
	/** true, wenn die Schrift gerade einen swap gemacht hat */
	private boolean isSwapped = false;
	
	@Override
	public void createPartControl(Composite par) {
		this.parent = par;
		
		isDark = ThemeManager.THEME == ETheme.DARK || ThemeManager.THEME == ETheme.GREY;
		
		parent.setLayout(new FormLayout());
		par.setBackground(new Color(par.getDisplay(), 0, 255, 0));
		
		createClock();
		createAlarmingTimeLabel();
		
		updateSettings();
		parent.layout();
		
		TimingController.getInstance().registerView(this);
	}
	
	/**
	 * Creates the clock
	 */
	private void createClock() {
		fdClock = new FormData();
		fdClock.top = new FormAttachment(0, 0);
		fdClock.bottom = new FormAttachment(70, 0);
		fdClock.left = new FormAttachment(0, 0);
		fdClock.right = new FormAttachment(100 , 0);

		if (digitalClock != null) {
			digitalClock.dispose();
			digitalClock = null;
		}
		digitalClock = new ExpandableJLabel(parent, 4);
		digitalClock.setLayoutData(fdClock);

		setTime();
	}
	
	/**
	 * Creates the Alarming Time Label
	 */
	private void createAlarmingTimeLabel() {
		if (alarmingTimeLabel != null && !alarmingTimeLabel.isDisposed()) {
			alarmingTimeLabel.dispose();
			alarmingTimeLabel = null;
		}
		alarmingTimeLabel = new ExpandableJLabel(parent, SWT.LEFT);
		fdPassedLabel = new FormData();
		fdPassedLabel.top = new FormAttachment(digitalClock, 0, SWT.BOTTOM);
		fdPassedLabel.left = new FormAttachment(0, 0);
		fdPassedLabel.bottom = new FormAttachment(100, 0);
		fdPassedLabel.right = new FormAttachment(100 , 0);

		alarmingTimeLabel.setLayoutData(fdPassedLabel);
		
	    setDate();
	}
	
	/**
	 * Sets the time in the clock
	 */
	public synchronized void setTime() {
		digitalClock.setText((fTime.format(new Date())));
	}
	
	/**
	 * Shows the current date in the time label and restores the layout
	 */
	public synchronized void setDate() {
		resetColor();
		alarmingTimeLabel.setText((fDate.format(new Date())), true);
		if(Activator.getDefault().getPreferenceStore().getBoolean(Strings.showOnlyTimePassed)) {
			fdPassedLabel.top = new FormAttachment(digitalClock, 0, SWT.BOTTOM);
			fdPassedLabel.bottom = new FormAttachment(100, 0);
			
			fdClock.top = new FormAttachment(0, 0);
			fdClock.bottom = new FormAttachment(70, 0);
			
			parent.layout();
			parent.update();
			parent.redraw();
		}
	}

	/**
	 * Update the settings from the preference page
	 */
	public void updateSettings() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// Update colorful
		useColors = store.getBoolean(Strings.colorful);
		colorForeground = store.getString(Strings.colorfulMode).equals(Strings.colorfulModeForeground);
		
		// Update the change
		firstChange = store.getInt(Strings.colorful1);
		if(firstChange < 0)
			firstChange = 5;
		secondChange = store.getInt(Strings.colorful2);
		if(secondChange < firstChange)
			secondChange = 8;
	}
	
	/**
	 * Dispose the composite and unregister the view
	 */
	@Override
	public void dispose() {
		super.dispose();
		TimingController.getInstance().unregisterView(this);	
		if(background != null && !background.isDisposed())
			background.dispose();
	}
	

	/**
	 * Sets the elapsed time
	 * @param elapsedTimeInMinutes the elapsed time in minutes
	 * @param elapsedTime the elapsed time in a String Format
	 * @param reCalculate should the GUI relayout
	 */
	public synchronized void setElapsedTime(int elapsedTimeInMinutes, String elapsedTime, boolean reCalculate) {
		alarmingTimeLabel.setText(elapsedTime,reCalculate);
		
		if(useColors) {
			RGB toSwitch = rgbGreen;
			if(elapsedTimeInMinutes < firstChange)
				toSwitch = rgbGreen;
			else if(elapsedTimeInMinutes < secondChange)
				toSwitch = rgbOrange;
			else
				toSwitch = rgbRed;
			
			if(colorForeground)
				alarmingTimeLabel.setForegroundRGB(toSwitch);
			else
				alarmingTimeLabel.setBackgroundRGB(toSwitch);
		}
		if(reCalculate) {
			if(Activator.getDefault().getPreferenceStore().getBoolean(Strings.showOnlyTimePassed)) {
				fdPassedLabel.top = new FormAttachment(0, 0);
				fdPassedLabel.bottom = new FormAttachment(100, 0);
				
				fdClock.top = new FormAttachment(100, 0);
				fdClock.bottom = new FormAttachment(100, 0);
				
				parent.layout();
				parent.update();
				parent.redraw();
			}
		}	
	}

	@Override
	public void setFocus() {}

	/**
	 * Swap Color sets the foreground color to rgbRed,
	 * and after second swap resets the foreground color default color (dark: white light: black).
	 * */
	public void swapFontColor() {
		isSwapped = !isSwapped;
		if(isSwapped){
			alarmingTimeLabel.setForegroundRGB(rgbRed);
		}else{
			if(isDark){
				alarmingTimeLabel.setForegroundRGB(rgbWhite);
			}else{
				alarmingTimeLabel.setForegroundRGB(rgbBlack);
			}
		}
	}
	
	/**
	 * Set foreground color to default value (dark: white light: black) and backgroundcolor to default.
	 * */
	public void resetColor(){
		if(isDark){
			alarmingTimeLabel.setForegroundRGB(rgbWhite);
		}else{
			alarmingTimeLabel.setForegroundRGB(rgbBlack);
		}
		alarmingTimeLabel.setBackgroundRGB(ThemeManager.THEME.background);
	}
}
