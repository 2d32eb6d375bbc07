/*
 * Keeps the scrolled area's minimum height in step with its content, so scroll bars appear only
 * when needed. It recomputes on each resize or move of the watched control, or two seconds after a
 * delayed request. Height comes from the parent's child composite with the most children.
 */
package de.jaldavo.monitor.view.status.views.adapters;

import de.jaldavo.monitor.view.status.views.PrioComposite;
import de.jaldavo.monitor.view.status.views.StatusEntry;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ResizeStatusListener extends ControlAdapter {
	
	private Composite parent;
	private ScrolledComposite scroller;
	
	public ResizeStatusListener(Composite parent, ScrolledComposite scroller) {
		this.parent = parent;
		this.scroller = scroller;
	}
	
	@Override
	public void controlResized(ControlEvent e) {
		super.controlResized(e);
		
		calculateIfScrollBarsAreNecessary();
	}
	
	@Override
	public void controlMoved(ControlEvent e) {
		super.controlMoved(e);

		calculateIfScrollBarsAreNecessary();
	}
	
	/**
	 * The wait runs off the UI thread, and asyncExec hands the recount back to the display thread,
	 * where SWT widgets must be touched. An interrupt only cuts the wait short.
	 */
	public void calculateIfScrollBarsAreNecessaryDelayed() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						calculateIfScrollBarsAreNecessary();
					}
				});
				
			}
		});
	
		thread.start();
	}
	
	
	public void calculateIfScrollBarsAreNecessary() {
		
		// Stays -1 when there are no children or the summed height is zero.
		int maxHeight = -1;
		
		if(parent.isDisposed()){
			return;
		}
		
		if(parent.getChildren().length == 0){
			scroller.setMinSize(-1, maxHeight);
			return;
		}
	
		Composite maxChildren = null;
		for (Control c : parent.getChildren()) {
			// Assumes every child of parent is a Composite; any other child throws
			// ClassCastException.
			Composite comp = (Composite) c;
			
			if (maxChildren == null) {
				maxChildren = comp;
			} else if (comp.getChildren().length > maxChildren.getChildren().length){
				maxChildren = comp;
			}
		}
		
		if(maxChildren == null){
			scroller.setMinSize(-1, maxHeight);
			return;
		}
		
		int height = 0;
		for (int i = 0 ; i < maxChildren.getChildren().length ; i++) {
			Control child = maxChildren.getChildren()[i];
			
			if (child instanceof StatusEntry) {
				height += child.getBounds().height ;
				
				// The 6-pixel gap is skipped only for the last child. Example: two 20-pixel
				// entries give 20+6+20=46.
				if (i < maxChildren.getChildren().length - 1)
					height += 6;					
			} else if (child instanceof PrioComposite) {
				height += child.getBounds().height ;
				// A PrioComposite always adds 17; other child types add nothing.
				height += 17;
			}
		}
		
		if(height != 0){
			maxHeight = height;
		}
				
		scroller.setMinSize(-1, maxHeight);
		return;
	}

}
