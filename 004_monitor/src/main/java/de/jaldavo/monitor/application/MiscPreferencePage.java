package de.jaldavo.monitor.application;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing
 * <samp>FieldEditorPreferencePage</samp>, we can use the field support built
 * into JFace that allows us to create a page that is small and knows how to
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class MiscPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public MiscPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.MiscPreferencePage_Description);
		
		System.out.println("All my View ID's");
		IViewRegistry viewRegistry = PlatformUI.getWorkbench().getViewRegistry();
		for (IViewDescriptor descriptor : viewRegistry.getViews()) {
		    System.out.println(descriptor.getId());
		}
	}
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI
	 * blocks needed to manipulate various types of preferences. Each field editor
	 * knows how to save and restore itself.
	 */
	protected void createFieldEditors() {
		addField(new StringFieldEditor("de.jaldavo.monitor.name", Messages.MiscPreferencePage_Name, getFieldEditorParent()));
	}

}
