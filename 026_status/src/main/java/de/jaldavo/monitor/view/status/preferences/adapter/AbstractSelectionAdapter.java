/*
 * Resolves which status group a tree-driven action should target, and holds the tree viewer that
 * subclasses refresh afterwards. getCurrentSelectedGroup reads only the first selected tree item.
 * A selected StatusGroup yields its own name. Any other selection, or no selection, falls back to
 * the first group of the StatusController singleton, and to "Standard" when that list is null or
 * empty.
 */
package de.jaldavo.monitor.view.status.preferences.adapter;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.StatusGroup;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.TreeItem;

/**
 * abstract adapter for tree selection
 */
public abstract class AbstractSelectionAdapter extends SelectionAdapter{
	
	protected TreeViewer treeView;

	/**
	 * create new adapter
	 * @param treeView tree viewer to get data from
	 */
	public AbstractSelectionAdapter(TreeViewer treeView) {
		this.treeView = treeView;
	}

	/**
	 * get name of current selected group
	 * @return group name
	 */
	protected String getCurrentSelectedGroup() {
		// Returned unchanged when the controller has no groups, whatever is selected.
		String group = "Standard";
		if(treeView.getTree().getSelectionCount()!=0){
        	TreeItem item = treeView.getTree().getSelection()[0];
        	Object source = item.getData();                  
        	if(source instanceof StatusGroup){
        		group = ((StatusGroup)source).getName();
        	}else{
        		// A selected item that is not a group, such as a unit, resolves to the
        		// controller's first group, not to the group that contains it.
        		if(StatusController.getInstance().getListOfStatusGroups()!=null){
    				if(StatusController.getInstance().getListOfStatusGroups().size()>0){
	        			Object firstElement = StatusController.getInstance().getListOfStatusGroups().get(0);
	    				group = (((StatusGroup)firstElement).getName());
    				}
    			}
        	}
		}else{
    		if(StatusController.getInstance().getListOfStatusGroups()!=null){
				if(StatusController.getInstance().getListOfStatusGroups().size()>0){
        			Object firstElement = StatusController.getInstance().getListOfStatusGroups().get(0);
    				group = (((StatusGroup)firstElement).getName());
				}
			}
		}
		return group;
	}
	
}
