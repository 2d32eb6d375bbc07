/*
 * Enables or disables the move up, move down and remove toolbar buttons as the tree selection
 * changes.
 */
package de.jaldavo.monitor.view.feedback.pref.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.ToolItem;

public class FeedbackPersonsTreeSelectionProvider implements ISelectionChangedListener {
	
	private TreeViewer treeViewer;
	/**
	 * Set through the setters after construction; all three must be set before the first selection
	 * event, because they are used without a null check.
	 */
	private ToolItem itemUp, itemDown, itemRemoveUnit;
	
	public FeedbackPersonsTreeSelectionProvider(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		Object source = event.getSource();
		if (source instanceof TreeViewer) {
			if(event.getSelection().isEmpty()){
				itemDown.setEnabled(false);
				itemUp.setEnabled(false);
				itemRemoveUnit.setEnabled(false);
				return;
			}
			// With several rows selected, moving is disabled but removal stays enabled; the count
			// comes from the SWT tree, not from the event's selection.
			if(treeViewer.getTree().getSelection().length>1){
				itemDown.setEnabled(false);
				itemUp.setEnabled(false);
				itemRemoveUnit.setEnabled(true);
			} else {
				itemDown.setEnabled(true);
				itemUp.setEnabled(true);
				itemRemoveUnit.setEnabled(true);
			}
		}
	}
	
	public void setItemUp(ToolItem itemUp) {
		this.itemUp = itemUp;
	}
	
	public void setItemDown(ToolItem itemDown) {
		this.itemDown = itemDown;
	}
	public void setItemRemoveUnit(ToolItem itemRemoveUnit) {
		this.itemRemoveUnit = itemRemoveUnit;
	}
	
}
