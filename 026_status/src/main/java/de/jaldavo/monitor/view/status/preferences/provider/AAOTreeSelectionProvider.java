package de.jaldavo.monitor.view.status.preferences.provider;

import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * provider to disable unit aao tree
 */
public class AAOTreeSelectionProvider implements ISelectionChangedListener{
	
	private ToolItem itemRemoveAAO,itemUp,itemDown;
	
	private TreeViewer treeView;

	/**
	 * create selection listener
	 * @param itemRemoveAAO tool item to deactivate if no aao is selected
	 * @param itemUp tool item to deactivate if no aao is selected
	 * @param itemDown tool item to deactivate if no aao is selected
	 * @param treeView tree viewer to get data from
	 */
	public AAOTreeSelectionProvider(ToolItem itemRemoveAAO, ToolItem itemUp, ToolItem itemDown, TreeViewer treeView) {
		this.itemRemoveAAO = itemRemoveAAO;
		this.itemUp = itemUp;
		this.itemDown = itemDown;
		this.treeView = treeView;
	}

	public void selectionChanged(SelectionChangedEvent event){
		Object source = event.getSource();
		if(source instanceof TreeViewer){
			if(!event.getSelection().isEmpty()){
				itemDown.setEnabled(true);
				itemUp.setEnabled(true);
				itemRemoveAAO.setEnabled(true);
				for(TreeItem item: treeView.getTree().getSelection()){
					Object o = item.getData();
					if(o instanceof List ){
						itemRemoveAAO.setEnabled(false);
						itemUp.setEnabled(false);
						itemDown.setEnabled(false);
					}else if(o instanceof StatusUnit){
						itemRemoveAAO.setEnabled(false);
					}
					
				}
			}else{
				itemDown.setEnabled(false);
				itemUp.setEnabled(false);
				itemRemoveAAO.setEnabled(false);
			}
		}
	}
}
