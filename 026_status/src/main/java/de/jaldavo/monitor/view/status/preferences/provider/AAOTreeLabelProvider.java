/*
 * Supplies icons and text for a tree whose nodes are keywords, lists of status units and single
 * units. Every unit node shares one image made in the constructor and released in dispose, while
 * other nodes use workbench shared images. A list node's text depends on the keywords handed in
 * through setData, so that data must be set before lists are labelled.
 */
package de.jaldavo.monitor.view.status.preferences.provider;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * label provider for aoo tree
 */
@SuppressWarnings("unchecked")
public class AAOTreeLabelProvider implements ILabelProvider{
	
	private final List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
	
	private final Image firetruck;
	
	private List<AAOKeyword> data = new ArrayList<>();
	
	public AAOTreeLabelProvider(){
		// Created once and returned for every unit, so it must be released through dispose.
		firetruck = Activator.getImageDescriptor("/icons/lorry.png").createImage(); //$NON-NLS-1$
	}

	public void setData(List<AAOKeyword> data){
		// The given list reference is kept, not copied.
		this.data = data;
	}
	
	public Image getImage(Object element){
		if(element instanceof StatusUnit){
			return firetruck;
		}else if(element instanceof AAOKeyword){
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}

	public String getText(Object element){
		if(element instanceof AAOKeyword){
			AAOKeyword k = ((AAOKeyword)element);
			return String.format(Messages.AAOTreeLabelProvider_LabelName, k.toString(), k.getValidTimeStart(), k.getValidTimeEnd());
		}else if(element instanceof List){
			// Keywords are checked in list order and the first one returning a priority other than
			// -1 decides the text, e.g. results -1 then 3 give the label bound with 3.
			for(AAOKeyword key: data){
				int prio = key.getPrioForList((List<StatusUnit>)element);
				if(prio!=-1){
					// Priority 6 gets the without-priority text instead of a number.
					if(prio==6){
						return Messages.PrioPreferencePage_WithoutPrio;
					}else{
						return NLS.bind(Messages.PrioPreferencePage_PrioLabel, prio);
					}
				}
			}
			// Reached when data is empty or no keyword claims this list.
			return "---";
		}else if(element instanceof StatusUnit){
			return ((StatusUnit)element).getName();
		}else{
			return "---";
		}
	}

	public void addListener(ILabelProviderListener listener){
		listeners.add(listener);
	}

	public void dispose(){
		// The check lets dispose run more than once without disposing the image again.
		if(firetruck!=null && !firetruck.isDisposed()){
			firetruck.dispose();
		}
	}

	public boolean isLabelProperty(Object element, String property){
		return false;
	}

	public void removeListener(ILabelProviderListener listener){
		listeners.remove(listener);
	}

}
