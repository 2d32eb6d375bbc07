/*
 * Keeps the move-down, move-up and remove toolbar items in step with the tree viewer's selection:
 * an empty selection disables all three, and a single selection enables all three.
 */
package de.jaldavo.monitor.view.status.preferences;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.ToolItem;

public class StatusUnitSelectionProvider implements ISelectionChangedListener {

	private ToolItem itemDown;
	private ToolItem itemUp;
	private ToolItem itemRemoveUnit;
	private TreeViewer treeView;

	public StatusUnitSelectionProvider(ToolItem itemDown, ToolItem itemUp, ToolItem itemRemoveUnit, TreeViewer treeView) {
		this.itemDown = itemDown;
		this.itemUp = itemUp;
		this.itemRemoveUnit = itemRemoveUnit;
		this.treeView = treeView;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object source = event.getSource();

		// Check, if selection is valid
		if (!(source instanceof TreeViewer)) // should not happen
			return;

		if (event.getSelection().isEmpty()) {
			// Nothing selected
			itemDown.setEnabled(false);
			itemUp.setEnabled(false);
			itemRemoveUnit.setEnabled(false);
		} else {
			// Counts the tree widget's own selection. With two or more items selected, only up and
			// down are disabled, and the remove item keeps whatever state it had.
			if(treeView.getTree().getSelection().length > 1) {
				itemDown.setEnabled(false);
				itemUp.setEnabled(false);
			} else {
				itemDown.setEnabled(true);
				itemUp.setEnabled(true);
				itemRemoveUnit.setEnabled(true);
			}
		}
	}
}
