/*
 * Displays up to three text bands built from alarm parameters in a workbench view, and rebuilds
 * its widgets whenever the shown values change. setAlarm resolves parameter keys taken from
 * preferences into cached strings (first, second, distance, travel time, third) and compares them
 * with the cache. Only when something differs does it schedule createView on the display thread.
 * createView disposes the old widgets through resetLabels, then adds one composite per non-empty
 * band, top to bottom, inside a vertical fill layout. createPartControl must run first, because it
 * creates parent and the background color; preferencesChanged reloads the grid and color flags and
 * recolors the existing labels in place.
 */
package de.jaldavo.monitor.view.alarmparams;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.utils.ExpandableJLabel;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.part.ViewPart;

/**
 * View that shows an alarm
 * 
 */
public class AlarmParamsView extends ViewPart implements IAlarmParamView {

	/**
	 * Band labels are recreated on every rebuild and disposed in resetLabels, so between rebuilds
	 * they may be null or disposed; every access outside the builders checks both.
	 */
	private ExpandableJLabel firstLabel;
	private ExpandableJLabel secondLabel;
	private ExpandableJLabel thirdLabel;
	
	private ExpandableJLabel distanceLabel;
	private ExpandableJLabel traveltimeLabel;

	
	
	/**
	 * Cached display values that setAlarm compares new values against to decide on a rebuild; an
	 * empty string means the band or route value is absent.
	 */
	private String firstString = "";
	private String secondString = "";
	private String distance = "";
	private String traveltime = "";
	private String thirdString = "";
	
	/**
	 * Read only while composites are built, so a showGrid change takes effect at the next rebuild,
	 * while autoColor is also applied to live labels by preferencesChanged.
	 */
	private boolean showGrid = false;
	private boolean autoColor = true;
	
	private Composite parent;
	private Composite firstComposite;
	private Composite thirdComposite;
	private SashForm secondSashForm;

	private Composite distanceAndTraveltime;
	
	/**
	 * Owned by this view: it is released in dispose, and also released before a new one is
	 * allocated in createPartControl.
	 */
	private Color background;
	
	
	@Override
	public void createPartControl(final Composite parentComposite) {
		// Releasing an earlier color before allocating a new one keeps a repeated call from
		// leaking the native color resource.
		if(background != null && !background.isDisposed())
			background.dispose();
		background = new Color(Display.getDefault(), ThemeManager.THEME.background);
		parentComposite.setLayout(new FillLayout(SWT.VERTICAL));
		parent = new Composite(parentComposite, SWT.NONE);
		parent.setLayout(new FillLayout(SWT.VERTICAL));
		parent.setBackground(background);
		
		showGrid = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.alamparams.showGrid");
		autoColor = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alarmparams.color.auto");
		// At this point no labels exist yet, so preferencesChanged only stores the flags and skips
		// all recoloring branches.
		AlarmParamsController.getInstance().registerView(this);
		preferencesChanged();
	}

	/**
	 * Create view
	 * @param topString
	 * @param centerString
	 * @param bottomString
	 */
	private void createView(final String topString, final String centerString, final String bottomString) {
		// Every call starts from an empty parent, so the number of equally tall rows equals the
		// number of non-empty strings; for example, an empty address gives two rows, top and
		// bottom.
		resetLabels();
		if(topString != null && !topString.isEmpty()){
			createFirstComposite();
		}
		if(centerString != null && !centerString.isEmpty()){
			createSecondComposite();
		}
		if(bottomString != null && !bottomString.isEmpty()){
			createThirdComposite();
		}
		parent.layout();
		parent.redraw();
	}

	/**
	 * With the grid layout the label fills its cell and a horizontal separator is placed under it;
	 * with a fill layout the label covers the whole composite.
	 */
	private void createFirstComposite() {
		firstComposite = new Composite(parent, SWT.NONE);
		if(showGrid)
			firstComposite.setLayout(new GridLayout());
		else
			firstComposite.setLayout(new FillLayout());
		firstLabel = new ExpandableJLabel(firstComposite, SWT.LEFT);
		if(showGrid){
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			firstLabel.setLayoutData(gd);
			Label border = new Label(firstComposite, SWT.SEPARATOR | SWT.HORIZONTAL );
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			border.setLayoutData(gd);
		}
		firstComposite.setBackground(background);
		if(!autoColor){
			final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.first");
			firstLabel.setForegroundRGB(rgb);
		}
		firstLabel.setText(firstString);		
	}
	
	private void createSecondComposite(){
		// The left sash pane holds the address label, and the right pane stacks distance above
		// travel time.
		secondSashForm = new SashForm(parent, SWT.HORIZONTAL);
		secondSashForm.setSashWidth(10);
		secondLabel = new ExpandableJLabel(secondSashForm, SWT.LEFT);
		distanceAndTraveltime = new Composite(secondSashForm, SWT.NONE);
		final FillLayout fillLayOut = new FillLayout(SWT.VERTICAL);
		
	
		distanceAndTraveltime.setLayout(fillLayOut);
		distanceLabel = new ExpandableJLabel(distanceAndTraveltime, SWT.LEFT);
		traveltimeLabel = new ExpandableJLabel(distanceAndTraveltime, SWT.LEFT);
		
		secondSashForm.setBackground(background);
		// The initial weights hide the right pane until the checks below know whether there is any
		// route data.
		secondSashForm.setWeights(new int[] { 100, 0 });

		
		
		
		
		secondLabel.setText(secondString);
		boolean showDistanceAndTravel = false;
		
		
		// If only one of distance or travel time is known, the other shows "---"; one non-empty
		// value is enough to reveal the right pane at an 80/20 split.
		if(!distance.equals("")){
			distanceLabel.setText(distance);
			showDistanceAndTravel = true;
		}
		else{
			distanceLabel.setText("---");
		}
		
		if(!traveltime.equals("")){
			traveltimeLabel.setText(traveltime);
			showDistanceAndTravel = true;
		}
		else{
			traveltimeLabel.setText("---");
		}
		

		if(showDistanceAndTravel){
			secondSashForm.setWeights(new int[] { 80, 20 });
		}
		else{
			secondSashForm.setWeights(new int[] { 100, 0 });
		}
		
		
		if(!autoColor){
			final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.second");
			secondLabel.setForegroundRGB(rgb);
		}
	}

	private void createThirdComposite() {
		// In grid mode the separator is created before the label, so it sits above the message,
		// unlike the top band where it sits below.
		thirdComposite = new Composite(parent, SWT.SHADOW_IN);
		if(showGrid){
			thirdComposite.setLayout(new GridLayout());
			Label border = new Label(thirdComposite, SWT.SEPARATOR | SWT.HORIZONTAL );
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			border.setLayoutData(gd);
		}
		else
			thirdComposite.setLayout(new FillLayout());
		// In multiline mode the label gets the SWT.MULTI style plus the delimiter and
		// words-per-line settings from the preference store.
		final boolean multiline = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alarm.isMultiline");

		if(multiline){
			thirdLabel = new ExpandableJLabel(thirdComposite, SWT.LEFT | SWT.MULTI);
			final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			thirdLabel.setDelimiter(store.getString("de.jaldavo.monitor.view.alarm.delimiter"));
			thirdLabel.setMaxNumberOfWordsPerLine(store.getInt("de.jaldavo.monitor.view.alarm.words"));
		}
		else
			thirdLabel = new ExpandableJLabel(thirdComposite, SWT.LEFT);
		if(showGrid){
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			thirdLabel.setLayoutData(gd);
		}
		if(!autoColor){
			final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.third");
			thirdLabel.setForegroundRGB(rgb);
		}
		thirdComposite.setBackground(background);
		thirdLabel.setText(thirdString);
	}
	
	@Override
	public void setFocus() {
		
	}

	@Override
	public void dispose(){
		super.dispose();
		// The background color is released after the part is disposed, and the view is then
		// removed from the controller it registered with in createPartControl.
		Activator.DISPOSE(background);
		AlarmParamsController.getInstance().unregisterView(this);
	}

	@Override
	public void setAlarm(final AlarmData alarmData) {
	
		boolean showNewParametrs = false;
		
		// A null alarm clears both widgets and cache, so a following alarm, even one identical to
		// the previous one, differs from the empty cache and is drawn.
		if(alarmData == null){
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					resetLabels();
				}				
			});

			firstString = "";
			secondString = "";
			distance = "";
			traveltime = "";
			thirdString = "";
			
			return;
		}
		String newKeywordString = "";
		
	
		
		String key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.keyword");
		
		/*
		 * Keys joined by "+" are resolved one by one and concatenated with spaces
		 */
		if(key.indexOf("+") != -1){
		
			StringBuffer buf = new StringBuffer();
			
			// For example, key "a+b" with parameter a = "X" and b = "Y" gives "X Y " in the
			// buffer, which trim turns into "X Y".
			String strings[] = key.split("\\+");
			
			for (String k : strings) {
				buf.append(alarmData.getParameter(k) + " ");
			}
			
			newKeywordString = buf.toString().trim();
		}
		else{
			newKeywordString = alarmData.getParameter(key);
		}
		
		
		
		
		// A null result leaves the cached value as it was instead of clearing it; only a real
		// difference sets the rebuild flag.
		if( newKeywordString != null &&  !newKeywordString.equals(firstString)){
			firstString = newKeywordString;
			showNewParametrs = true;
		}
		


		String newAddressString = "";
		key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.address");

		if(key.indexOf("+") != -1){
			StringBuffer buf = new StringBuffer();
			String strings[] = key.split("\\+");
			for (String k : strings) {
				buf.append(alarmData.getParameter(k) + " ");
			}
			newAddressString = buf.toString().trim();
		}
		else{
			newAddressString = alarmData.getParameter(key);
		}
		
		if(newAddressString != null && !newAddressString.equals(secondString)){
			secondString = newAddressString;
			showNewParametrs = true;
		}
		
		
		
		String newDistance = "";
		String newTravelTime = "";
		
		// Route values are read only when "distanceText" exists; otherwise both become empty,
		// which clears any cached route and counts as a change.
		if(alarmData.hasParameter("distanceText")){
			newDistance = alarmData.getParameter("distanceText");
			newTravelTime = alarmData.getParameter("durationText");
		}
		
		
		if(newDistance != null && !newDistance.equals(distance)){
			distance = newDistance;
			showNewParametrs = true;
		}
		
		if(newTravelTime != null && !newTravelTime.equals(traveltime)){
			traveltime = newTravelTime;
			showNewParametrs = true;
		}
		
		
		
		String newAlarmtext = "";
		key = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.alarmparams.message");

		if(key.indexOf("+") != -1){
			StringBuffer buf = new StringBuffer();
			String strings[] = key.split("\\+");
			for (String k : strings) {
				buf.append(alarmData.getParameter(k) + " ");
			}
			newAlarmtext = buf.toString().trim();
		}
		else{
			newAlarmtext = alarmData.getParameter(key);
		}
		
		
		if(newAlarmtext != null && !newAlarmtext.equals(thirdString)){
			thirdString = newAlarmtext;
			showNewParametrs = true;
		}
		
		// The route is blanked after the change checks, so it can still trigger a rebuild, but
		// createSecondComposite then sees two empty values and keeps the right pane hidden at
		// 100/0.
		if(Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.alamparams.hideRoute")){
			distance = "";
			traveltime = "";
		}

		if(showNewParametrs){
			// The runnable reads the fields when it runs, not when it is scheduled, so if a later
			// setAlarm comes first, the newer values are shown.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
				
					createView(firstString, secondString, thirdString);
				}				
			});
		}
	}
	
	/**
	 * Clears the label references, then disposes every child of parent, which also removes the
	 * composites, the sash and the separators; the guard covers a reset requested before
	 * createPartControl or after disposal.
	 */
	private void resetLabels(){

		Activator.DISPOSE(firstLabel);
		Activator.DISPOSE(secondLabel);
		Activator.DISPOSE(thirdLabel);
		Activator.DISPOSE(distanceLabel);
		Activator.DISPOSE(traveltimeLabel);
		

		
		if(parent != null && !parent.isDisposed()){
			Arrays.stream(parent.getChildren()).forEach(Widget::dispose);
			parent.layout();
			parent.redraw();
		}
	}

	@Override
	public void preferencesChanged() {
		showGrid = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.alamparams.showGrid");
		autoColor = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.alarmparams.color.auto");
	
		
	
		
		if(firstLabel != null && !firstLabel.isDisposed()){
			if(!autoColor){
				final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.first");
				firstLabel.setForegroundRGB(rgb);
			}
			else
				firstLabel.setForegroundRGB(null);
			firstLabel.triggerRedraw();
		}
		if(secondLabel != null && !secondLabel.isDisposed()){
			if(!autoColor){
				final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.second");
				secondLabel.setForegroundRGB(rgb);
			}
			else
				secondLabel.setForegroundRGB(null);
			secondLabel.triggerRedraw();
		}
		if(thirdLabel != null && !thirdLabel.isDisposed()){
			if(!autoColor){
				final RGB rgb = PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.alarmparams.color.third");
				thirdLabel.setForegroundRGB(rgb);
			}
			else
				thirdLabel.setForegroundRGB(null);
			thirdLabel.triggerRedraw();
		}
	}
}
