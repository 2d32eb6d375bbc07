package de.jaldavo.monitor.view.list;

import de.jaldavo.monitor.view.utils.EmptyComposite;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the main class of the alarm-list canvas and its views.
 * Receives the list of vehicles or other proceeded data and prepares the view for the display.
 *
 */
public class AlarmlistView extends ViewPart{

	private Composite parent;
	private Composite listComposite;
	private Composite emptyComposite;
	private ScrolledComposite scrolledComposite;
	private Color background;
	
	/**
	 * Constructor to create the View.
	 */
	public AlarmlistView() {
	}

	/**
	 * Sets up the layout of the parent-composite.
	 * A ScrolledComposite will be added around an empty composite as an init state.
	 * If the alarm data has been received, the item list-composite will be added to the ScrolledComposite
	 */
	@Override
	public void createPartControl(Composite par) {
		parent = par;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		emptyComposite = new EmptyComposite(scrolledComposite, SWT.NONE);	
		scrolledComposite.setContent(emptyComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		background = new org.eclipse.swt.graphics.Color(Display.getDefault(), ThemeManager.THEME.background);
		emptyComposite.setBackground(background);
		AlarmlistController.getInstance().registerView(this);
	}
	

	/**
	 * Disposes the list, empty and scrolled composites.
	 */
	private void reset() {
		if(listComposite != null && !listComposite.isDisposed()) {
			listComposite.dispose();
		}
		if(emptyComposite != null && !emptyComposite.isDisposed()) {
			emptyComposite.dispose();
		}	
		if(scrolledComposite != null && !scrolledComposite.isDisposed()) {
			scrolledComposite.dispose();
		}
	}
	
	/**
	 * Disposes the deprecated scrolledComposite and create a new one with a listComposite as child.
	 * Fills the listComposite with ListEntry(), who are responsible to paint the selected strings.
	 * @param list	The given list of strings
	 * @param _height	The desired item height
	 */
	public void setAlarmList(List<String> list, int _height) {
		// Remove old listComposite.
		reset();
		
		// Create scrolledComposite
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		// Create listComposition
		listComposite = new Composite(scrolledComposite,SWT.NONE);
		listComposite.setBackground(parent.getBackground());
		listComposite.setLayout(new GridLayout());
		scrolledComposite.setContent(listComposite);
		
		// Clean list of empty entries and blank strings
		List<String> filtered = new ArrayList<String>();
		for(String s : list) {
			if(s.trim().isEmpty()) {
				continue;
			} else {
				filtered.add(s);
			}
		}
		
		// Fill the list
		for(String s : filtered) {
			ListEntry l = new ListEntry(listComposite, _height, SWT.NONE);
			l.setText(s.trim());
			GridData d = new GridData();
			d.grabExcessHorizontalSpace = true;			
			d.horizontalAlignment = SWT.FILL;			
			d.heightHint = _height;
			l.setLayoutData(d);
		}
		
		// Final steps
		scrolledComposite.setMinSize(-1, (int) (Math.round(_height*1.2) * filtered.size()));
		parent.layout();
		parent.redraw();
	}
	
	/**
	 * Clears all GUI-Components. Needed for fallback and init state.
	 */
	public void clear() {
		if(listComposite != null && (!listComposite.isDisposed())) {
			listComposite.dispose();
		}
		if(background != null && (!background.isDisposed())) {
			background.dispose();
		}
		if(emptyComposite != null && (!emptyComposite.isDisposed())) {
			emptyComposite.dispose();
		}
		emptyComposite = new EmptyComposite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(emptyComposite);
		scrolledComposite.setMinSize(-1, -1);
		emptyComposite.setBackground(parent.getBackground());
		parent.layout();
		parent.redraw();
	}

	@Override
	public void setFocus() {
	}
	
	/**
	 * Unregisters the View.
	 */
	@Override
	public void dispose() {
		super.dispose();
		AlarmlistController.getInstance().unregisterView(this);
	}
	
}
