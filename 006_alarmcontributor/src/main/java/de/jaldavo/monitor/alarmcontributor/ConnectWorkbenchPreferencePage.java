/*
 * Preference page for the connect feature: a checkbox enabling it, a combo choosing the MQTT
 * server, and a button that loads an id and name from a JSON file into the plugin preference
 * store. Loading a file also ticks the checkbox. Pressing OK disconnects the MqttConnectionHandler
 * and reconnects it only when the feature is active. The field editors and the button write to the
 * same store that performOk reads.
 */
package de.jaldavo.monitor.alarmcontributor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.alarmcontributor.mqtt.MqttConnectionHandler;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class ConnectWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Button btnOpenFile;
	private Label labelName;
	private BooleanFieldEditor isConnectActive;

	public ConnectWorkbenchPreferencePage() {
		// GRID lays the field editors out in a grid, which the button composite below joins with a
		// span of two columns.
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {

        // The page edits the plugin's own store, the same one the file loader and performOk use.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.ConnectWorkbenchPreferencePage_Description);

	}

	@Override
	protected void createFieldEditors() {
		isConnectActive = new BooleanFieldEditor("de.jaldavo.monitor.contributor.connect.active",
				Messages.ConnectWorkbenchPreferencePage_Use, getFieldEditorParent());
		addField(isConnectActive);

		// Each row holds a display message followed by the key string the combo stores for it.
		String[][] tmp = new String[2][2];
		tmp[0] = new String[]{Messages.ConnectWorkbenchPreferencePage_MqttLegacy, "de.jaldavo.monitor.contributor.mqtt.legacy"};
		tmp[1] = new String[]{Messages.ConnectWorkbenchPreferencePage_MqttCluster, "de.jaldavo.monitor.contributor.mqtt.cluster"};

		addField(new SmartComboFieldEditor("de.jaldavo.monitor.contributor.mqtt",
				Messages.ConnectWorkbenchPreferencePage_MqttServer, tmp,
				getFieldEditorParent()));

		Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		c.setLayoutData(gridData);
		// Three columns inside the composite; the button and the label each span all three, so
		// they stack vertically.
		c.setLayout(new GridLayout(3, false));

		btnOpenFile = new Button(c, SWT.PUSH);
		btnOpenFile.setText(Messages.ConnectWorkbenchPreferencePage_Load);
		btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFile.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog dia = new FileDialog(getShell(), SWT.OPEN);
				dia.setFilterExtensions(new String[] { "*.json" }); //$NON-NLS-1$
				String filePath = dia.open();
				// open returns null when the dialog is cancelled, leaving preferences untouched.
				if (filePath == null)
					return;
				try {
					FileInputStream fileStream = new FileInputStream(new File(filePath));
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(fileStream, "UTF-8")); //$NON-NLS-1$
					// The file must hold a JSON object with string id and name members; anything
					// else throws and lands in the catch below, which logs and shows the message.
					JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
					reader.close();
					fileStream.close();

					// Store ID
					Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.contributor.connect.id", json.get("id").getAsString()); //$NON-NLS-1$ //$NON-NLS-2$

					// Store and display Name
					String name = json.get("name").getAsString(); //$NON-NLS-1$
					Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.contributor.connect.name", name);
					// labelName is created later in createFieldEditors, but this listener only
					// runs on a click, after it exists.
					labelName.setText(name);

					String msg  = NLS.bind(Messages.ConnectWorkbenchPreferencePage_SucessfullyLoaded,name);

					MessageDialog.openConfirm(Display.getDefault().getActiveShell(),Messages.ConnectWorkbenchPreferencePage_TitleLoaded,msg);
					StatusManager.getManager().handle(new Status(IStatus.INFO, Activator.getPluginID(), msg),
							StatusManager.LOG);

					// Setting the store directly does not move the checkbox, so load refreshes it;
					// otherwise performOk would write the stale unchecked state back.
					getPreferenceStore().setValue("de.jaldavo.monitor.contributor.connect.active", true);
					isConnectActive.load();

				} catch (Exception ex) {
					StatusManager.getManager().handle(
							new Status(IStatus.ERROR, Activator.getPluginID(), ex.getLocalizedMessage()),
							StatusManager.LOG | StatusManager.SHOW);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		btnOpenFile.setLayoutData(gridData);

		labelName = new Label(c, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		labelName.setLayoutData(gridData);

		// Shows the name saved by an earlier file load when the page opens.
		String name = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.contributor.connect.name");
		
		if (name != null && !name.isEmpty()) {
			labelName.setText(name);
		}
	}
	
	@Override
	public boolean performOk() {
		// super.performOk first stores every editor's value, so the active flag read below is the
		// one just confirmed.
		boolean ok = super.performOk();
		// Always drops the current connection, even when inactive, so turning the feature off ends
		// it.
		MqttConnectionHandler.getInstance().disconnect(true);
		if (this.getPreferenceStore().getBoolean("de.jaldavo.monitor.contributor.connect.active")) {
			MqttConnectionHandler.getInstance().connect();
		}
		return ok;
	}

}
