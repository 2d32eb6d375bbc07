/*
 * Recomputes the minimum content height of a scrolled composite whenever the listened control is
 * resized or moved, or on request after a two-second wait. The height is measured on the child
 * composite of the parent that has the most children, summing the heights of that composite's
 * children plus fixed spacing. The result goes to the scroller as its minimum size, so the
 * scroller can decide whether scroll bars are needed.
 */
package de.jaldavo.monitor.view.feedback.view.adapter;

import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonPainter;
import de.jaldavo.monitor.view.feedback.view.persons.GroupNameEntry;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ResizePersonFeedbackListener extends ControlAdapter {

	private Composite parent;
	private ScrolledComposite scroller;
	
	public ResizePersonFeedbackListener(Composite parent, ScrolledComposite scroller) {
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
	
	public void calculateIfScrollBarsAreNecessaryDelayed() {
	    Thread t = new Thread(new Runnable() {
	        public void run() {
	            try {
	                Thread.sleep(2000);
	            } catch (InterruptedException e) {
	            }
	            // The wait runs on a plain thread, and the widget work is posted back through
	            // asyncExec because SWT widgets may only be touched on the display thread.
	            Display.getDefault().asyncExec(new Runnable() {
	                @Override
	                public void run() {
	                    calculateIfScrollBarsAreNecessary();
	                }
	            });
	        }
	    });
	    t.start();
	}
	
	public void calculateIfScrollBarsAreNecessary() {
		// The value stays -1 when the parent has no children or when the summed height is 0, and
		// -1 is what gets passed to setMinSize.
		int maxHeight = -1;
		if (parent.getChildren().length != 0) {
			Composite maxChildren = null;
			
			for (Control c : parent.getChildren()) {
				// Every child of the parent is cast to Composite, so the parent is expected to
				// hold only composites.
				Composite comp = (Composite)c;
				
				if (maxChildren == null) {
					maxChildren = comp;
				}
				else {
					// The comparison is strict, so on equal child counts the earlier composite is
					// kept.
					if (comp.getChildren().length > maxChildren.getChildren().length) {
						maxChildren = comp;
					}
				}
			}
			
			if (maxChildren != null) {
				int height = 0;
				for (int i = 0; i < maxChildren.getChildren().length; i++) {
					Control child = maxChildren.getChildren()[i];
					if (child instanceof GroupNameEntry) {
						height += child.getBounds().height;
						// A group name entry always adds 6 px of spacing after itself, while a
						// person painter adds 6 px only when it is not the last child; for
						// example, group 20, person 30, person 30 gives 20+6+30+6+30 = 92.
						height += 6; //Default spacing!
					}
					else if (child instanceof FeedbackPersonPainter) {
						height += child.getBounds().height;
						if (i < maxChildren.getChildren().length - 1) {
							height += 6; //Default spacing!
						}
					}
					else {
						height += child.getBounds().height;
					}
				}
				
				if (height != 0) {
					maxHeight = height;
				}
			}
		}
		
		scroller.setMinSize(-1, maxHeight);
	}
	
}
