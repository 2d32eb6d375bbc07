/*
 * Feeds a JFace tree viewer a two-level tree: a list of StatusGroup objects at the top, each
 * group's units below it, and units as leaves. The list given to the constructor is kept by
 * reference and used only by getParent, so changes the caller makes to it show up there.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StatusUnitTreeContentProvider implements ITreeContentProvider {
	
	/** Hält die Liste mit allen Gruppen, aus der die anderen Datenobjekte enthalten sind */
	private List<StatusGroup> data;
	
	
	public StatusUnitTreeContentProvider(List<StatusGroup> data) {
		this.data = data;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {		
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof List)
			return ((List<?>)parentElement).toArray();
		else if (parentElement instanceof StatusGroup) {
			StatusGroup g = (StatusGroup)parentElement;
			return g.getUnits().toArray();
		} else if (parentElement instanceof StatusUnit) {
			return new Object[0];
		}
		
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {		
		if (element instanceof List)
			return null;
		else if (element instanceof StatusGroup) {
			return data;
		} else if (element instanceof StatusUnit) {
			// Linear search over all groups. A unit contained in several groups reports the first
			// one, and a unit in none gets null.
			for (StatusGroup g : data)
				if (g.getUnits().contains(element))
					return g;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Kept in line with getChildren: returns true exactly when getChildren would return a
		// non-empty array.
		if (element instanceof List)
			return ((List<?>)element).size() != 0;
		else if (element instanceof StatusGroup) {
			return ((StatusGroup)element).getUnits().size() != 0;
		} else if (element instanceof StatusUnit) {
			return false;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Same mapping as getChildren, so the viewer input can be the group list itself or a
		// single group.
		if (inputElement instanceof List)
			return ((List<?>)inputElement).toArray();
		else if (inputElement instanceof StatusGroup) {
			return ((StatusGroup)inputElement).getUnits().toArray();
		} else if (inputElement instanceof StatusUnit) {
			return new Object[0];
		}
		
		return new Object[0];
	}

}
