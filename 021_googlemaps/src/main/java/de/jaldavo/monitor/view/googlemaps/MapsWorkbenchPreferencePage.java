/*
 * Preference page for the map API keys and the home coordinates in the bundle's preference store.
 * Each coordinate is kept under two keys: a text key edited in a field and a numeric key.
 * createFieldEditors copies stored nonzero numbers into the text keys, and performOk parses the
 * saved text back into the numeric keys. The page relies on init having set the store before the
 * editors are created.
 */
package de.jaldavo.monitor.view.googlemaps;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MapsWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public MapsWorkbenchPreferencePage() {
		super(GRID);
		setDescription(Messages.MapsWorkbenchPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor("de.jaldavo.monitor.view.maps.static.api", Messages.MapsWorkbenchPreferencePage_ApiKey, getFieldEditorParent()));
		addField(new StringFieldEditor("de.jaldavo.monitor.view.maps.google.api", Messages.MapsWorkbenchPreferencePage_GoogleMapsAccess, getFieldEditorParent()));
		addField(new StringFieldEditor("de.jaldavo.monitor.view.maps.converted.lat.str", Messages.MapsWorkbenchPreferencePage_XCoordinate, getFieldEditorParent()));
		addField(new StringFieldEditor("de.jaldavo.monitor.view.maps.converted.lng.str", Messages.MapsWorkbenchPreferencePage_YCoordinate, getFieldEditorParent()));
		// A stored value of 0 counts as unset, so a coordinate of exactly 0 is not copied into its
		// text key.
		double lat = getPreferenceStore().getDouble("de.jaldavo.monitor.view.maps.converted.lat");
		double lng = getPreferenceStore().getDouble("de.jaldavo.monitor.view.maps.converted.lng");
		// The field editors load from the store only after this method returns, so these writes
		// still show up in the text fields.
		if(lat != 0) {
			getPreferenceStore().setValue("de.jaldavo.monitor.view.maps.converted.lat.str", Double.toString(lat));
		}
		if(lng != 0) {
			getPreferenceStore().setValue("de.jaldavo.monitor.view.maps.converted.lng.str", Double.toString(lng));
		}
	}
	
	@Override
	public boolean performOk(){
		// The superclass writes the field texts to the store first, so the reads below see what
		// the user just entered.
		boolean isOK = super.performOk();
		
		String lat = getPreferenceStore().getString("de.jaldavo.monitor.view.maps.converted.lat.str").trim();
		String lng = getPreferenceStore().getString("de.jaldavo.monitor.view.maps.converted.lng.str").trim();
		
		try{
			// If either text is blank, all four coordinate keys are reset. For example, lat "48.1"
			// with lng "" clears both.
			if(lat.isEmpty() || lng.isEmpty()){
				getPreferenceStore().setToDefault("de.jaldavo.monitor.view.maps.converted.lat.str");
				getPreferenceStore().setToDefault("de.jaldavo.monitor.view.maps.converted.lat");
				getPreferenceStore().setToDefault("de.jaldavo.monitor.view.maps.converted.lng.str");
				getPreferenceStore().setToDefault("de.jaldavo.monitor.view.maps.converted.lng");
			} else {
				// If lat parses but lng does not (for example "9,5"), the new lat is already
				// stored when the exception is caught.
				getPreferenceStore().setValue("de.jaldavo.monitor.view.maps.converted.lat", Double.parseDouble(lat.trim()));
				getPreferenceStore().setValue("de.jaldavo.monitor.view.maps.converted.lng", Double.parseDouble(lng.trim()));
			}
		} catch(NumberFormatException ex){
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.MapsWorkbenchPreferencePage_WrongCoordinateFormat, ex.getLocalizedMessage())));
			// Returning false reports to the preference dialog that OK did not succeed.
			isOK = false;
		}
		
		
		return isOK;
	}
}
