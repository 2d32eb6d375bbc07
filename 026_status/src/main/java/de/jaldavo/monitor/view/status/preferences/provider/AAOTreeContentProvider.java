/*
 * Gives a JFace tree its structure. Top-level items come straight from the input array or
 * collection. Items that are lists expand to their units minus spacers and headers, and AAOKeyword
 * items expand to their units.
 */
package de.jaldavo.monitor.view.status.preferences.provider;

import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * tree content provider for aao
 */
@SuppressWarnings("unchecked")
public class AAOTreeContentProvider implements ITreeContentProvider{

	/**
	 * Builds a new list that keeps only units whose type is neither SPACER nor HEADER; the source
	 * list is not changed.
	 */
	private List<StatusUnit> filterList(List<StatusUnit> units){
		return units.stream().filter(s -> s.getUnitType()!=EUnitType.SPACER && s.getUnitType()!=EUnitType.HEADER).collect(Collectors.toList());
	}
	
	public Object[] getChildren(Object element) {
		if(element instanceof List){
			return filterList((List<StatusUnit>)element).toArray();
		}else if(element instanceof AAOKeyword){
			return ((AAOKeyword)element).getUnits();
		}else
			return new Object[0];
	}

	public Object getParent(Object element) {
		// No parent links are kept, so every element reports null.
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof List){
			return !filterList((List<StatusUnit>)element).isEmpty();
		}else if(element instanceof AAOKeyword){
			// Keywords always report children, so they show an expand control even when getUnits
			// returns nothing.
			return true;
		}else if(element instanceof StatusUnit){
			return false;
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return ArrayContentProvider.getInstance().getElements(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
}
