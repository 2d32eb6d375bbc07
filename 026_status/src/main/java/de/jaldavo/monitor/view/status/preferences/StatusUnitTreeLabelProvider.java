/*
 * Supplies the tree viewer's icons and texts for groups and units. Four unit icons are loaded once
 * in the constructor through a resource manager tied to the parent control. Groups and any other
 * elements use the workbench's shared folder and element images. Texts come from the group or unit
 * names, with a fixed placeholder for anything else.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class StatusUnitTreeLabelProvider implements ILabelProvider {
	
	/** Lädt Images aus den Ressourcen */
	private LocalResourceManager resources;  
	/** Kennzeichnung für ein KFZ */
	private Image imgVehicle;
	/** Kennzeichnung für eine freie Wache */
	private Image imgHome;
	private Image imgHeader;
	private Image imgSpacer;
	
	/** Benötigt für Interface ILabelProvider */
	private final List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
	
	/**
	 * Konstruktor
	 * @param parent
	 */
	public StatusUnitTreeLabelProvider(Control parent) {
		// The LocalResourceManager is owned by the parent control and frees the created images
		// when that control is disposed, so dispose below releases nothing itself.
		resources = new LocalResourceManager(JFaceResources.getResources(), parent);
		imgVehicle = resources.createImage(Activator.getImageDescriptor("/icons/lorry.png"));
		imgHome = resources.createImage(Activator.getImageDescriptor("/icons/firehome.png"));
		imgHeader = resources.createImage(Activator.getImageDescriptor("/icons/autoform_menu.gif"));
		imgSpacer = resources.createImage(Activator.getImageDescriptor("/icons/disabled_co.gif"));
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public Image getImage(Object element) {
		
		if (element instanceof StatusGroup)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		else if (element instanceof StatusUnit) {
			StatusUnit u = (StatusUnit)element;
			
			// Order matters: a vehicle gets the lorry icon whatever its unit type, then the header
			// and spacer types are checked, and every other unit falls back to the home icon.
			if(u.isVehicle())
				return imgVehicle;
			
			if(u.getUnitType() == EUnitType.HEADER)
				return imgHeader;
			
			if(u.getUnitType() == EUnitType.SPACER)
				return imgSpacer;
			
			return imgHome;
		}
		else
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof StatusGroup)
			return ((StatusGroup)element).getName();
		else if (element instanceof StatusUnit)
			return ((StatusUnit)element).getName();
		else
			return "---"; //$NON-NLS-1$
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change needs its labels redrawn.
		return false;
	}

	/**
	 * Interface Implementierung
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

}
