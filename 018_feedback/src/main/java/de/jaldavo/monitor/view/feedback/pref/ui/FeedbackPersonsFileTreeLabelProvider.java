/*
 * Chooses the icon and text for each row of a tree that shows feedback person groups and the
 * persons in them. Groups get the workbench folder icon and their name, and persons get one of
 * four bundled icons and their name. Any other element gets a generic workbench icon and a fixed
 * dash as text.
 */
package de.jaldavo.monitor.view.feedback.pref.ui;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;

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

public class FeedbackPersonsFileTreeLabelProvider implements ILabelProvider {
	private final List<ILabelProviderListener> listeners;
	
	/**
	 * Created once per provider from the plugin's icons and reused for every row.
	 */
	private Image imgMale, imgFemale, imgOwnImage, imgHeader;

	public FeedbackPersonsFileTreeLabelProvider(final Control parent) {
		listeners = new ArrayList<ILabelProviderListener>();
		// The manager is bound to the parent control, so its images are released when that control
		// is disposed; this is why dispose() below frees nothing.
		LocalResourceManager resources = new LocalResourceManager(
				JFaceResources.getResources(), parent);
		imgMale = resources.createImage(Activator.getImageDescriptor("/icons/User-16.png"));
		imgFemale = resources.createImage(Activator.getImageDescriptor("/icons/User-Female-16.png"));
		imgOwnImage = resources.createImage(Activator.getImageDescriptor("/icons/image_obj.gif"));
		imgHeader = resources.createImage(Activator.getImageDescriptor("/icons/autoform_menu.gif"));
	}

	/**
	 * Checks run in order: a header person shows the header icon whatever its other flags,
	 * own-image wins over gender, and any non-male person shows the female icon.
	 */
	public Image getImage(Object element) {
		if (element instanceof FeedbackPersonGroup) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		
		if(element instanceof FeedbackPerson) {
			FeedbackPerson pers = (FeedbackPerson)element;
			if(pers.getType()==EPersonType.HEADER){
				return imgHeader;
			} else {
				if (pers.isUseOwnImage()) {
					return imgOwnImage;
				} else {
					if (pers.isMale()) {
						return imgMale;
					} else {
						return imgFemale;
					}
				}
			}
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}

	public String getText(Object element) {
		if (element instanceof FeedbackPersonGroup) {
			FeedbackPersonGroup g = (FeedbackPersonGroup)element;
			return g.getName();
		}
		if(element instanceof FeedbackPerson) {
			return ((FeedbackPerson) element).getName();
		}
		return "---"; //$NON-NLS-1$
	}

	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	public void dispose() {

	}

	/**
	 * Returning false means property updates never relabel a row; the tree viewer refreshes itself
	 * after a wizard or dialog changes a name.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}
}
