/*
 * Builds a preference page with one row per EStatus constant, where the user picks a WAV file for
 * that status and can play it. Each row's text field starts from the store key formed by the fixed
 * prefix plus the status's getStatus() value. The folder button writes a chosen path to the store
 * right away, and performOk writes every field's text back under the same keys. textFields links
 * each status to its field, so performOk and performDefaults can reach the controls after
 * createFieldEditors has run.
 */
package de.jaldavo.monitor.sound;

import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.SoundPlayer;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;

public class StatusSoundWorkbenchPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Filled in createFieldEditors with one entry per EStatus constant; until the controls exist
	 * it is empty, and performOk and performDefaults then loop over nothing.
	 */
	private Map<EStatus, Text> textFields = new HashMap<EStatus, Text>();
	
	public StatusSoundWorkbenchPreferencePage() {
		// GRID makes the page lay out its field editor parent as a grid whose column count follows
		// the field editors added.
		super(GRID);
		setDescription(Messages.StatusSoundWorkbenchPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// The placeholder editor reports two controls, and in GRID style the page sizes the
		// parent's grid to the largest such count, so the composite below sits in that grid; its
		// load and store hooks do nothing.
		addDummyElement();
		
		Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		c.setLayoutData(gridData);
		// Four columns per row: status label, path field, folder button, play button.
		c.setLayout(new GridLayout(4, false));
		// Images created through this manager are disposed together with the field editor parent.
		final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());
		
		final IPreferenceStore store = de.jaldavo.monitor.sound.Activator.getDefault().getPreferenceStore();
		
		for(final EStatus status : EStatus.values()) { 
			Label lbl = new Label(c, SWT.NONE);
			lbl.setText(NLS.bind("{0} - {1}", status.getStatus(), status.getDescription())); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			lbl.setLayoutData(gridData);
			
			final Text textPath = new Text(c, SWT.BORDER);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			textPath.setLayoutData(gridData);

			// The key is the prefix plus getStatus(); a status whose getStatus() yields 5 reads
			// de.jaldavo.monitor.sound.status.5.
			textPath.setText(store.getString("de.jaldavo.monitor.sound.status." + status.getStatus())); //$NON-NLS-1$
			textFields.put(status, textPath);

			Button btnOpenFile = new Button(c, SWT.PUSH);
			btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages()
					.getImage(ISharedImages.IMG_OBJ_FOLDER));
			btnOpenFile.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					FileDialog dia = new FileDialog(getShell(), SWT.OPEN);
					dia.setFilterExtensions(new String[] { "*.wav" }); //$NON-NLS-1$

					// open returns null when the dialog is cancelled.
					final String filePath = dia.open();

					if (filePath == null) {
						store.setValue("de.jaldavo.monitor.sound.status." + status.getStatus(), ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else {
						textPath.setText(filePath);
						// Places the caret after the last character of the chosen path.
						textPath.setSelection(textPath.getText().length());

						//Store Value in store
						store.setValue("de.jaldavo.monitor.sound.status." + status.getStatus(), filePath); //$NON-NLS-1$
					}
				}
			});
			
			Button itemPlay = new Button(c, SWT.PUSH);
			itemPlay.setImage(resources.createImage(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.sound", "/icons/nav_go.gif"))); //$NON-NLS-1$ //$NON-NLS-2$
			itemPlay.setToolTipText(Messages.SoundWorkbenchPreferencePage_PlaySound);
			itemPlay.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Plays whatever is typed in the field, even if it was never stored; an empty
					// field does nothing.
					String path = textPath.getText();
					if (path.isEmpty()) {
						return;
					}
					try {
						// The path goes through SoundController.generateAudioPath before playing;
						// a FileNotFoundException is both logged and shown to the user.
						SoundPlayer.getInstance().playSound(SoundController.getInstance().generateAudioPath(path));
					} catch (FileNotFoundException e1) {
						StatusManager.getManager().handle(
								new Status(
										Status.ERROR,
										"de.jaldavo.monitor.sound", //$NON-NLS-1$
										e1.getLocalizedMessage(), e1
									),
								StatusManager.LOG | StatusManager.SHOW);
					}
				}
			});
		}
	}
	
	@Override
	public boolean performOk() {
		// The base call stores the field editors, here only the placeholder whose doStore is
		// empty, so the real values come from the loop below.
		boolean ok = super.performOk();
		
		IPreferenceStore store = de.jaldavo.monitor.sound.Activator.getDefault().getPreferenceStore();
		
		for (EStatus status : textFields.keySet()) {
			store.setValue("de.jaldavo.monitor.sound.status." + status.getStatus(), textFields.get(status).getText()); //$NON-NLS-1$
		}
		
		return ok;
	}
	
	@Override
	protected void performDefaults() {
		// Clears both the fields and the store at once rather than waiting for OK, and does not
		// reset through the base class.
		IPreferenceStore store = de.jaldavo.monitor.sound.Activator.getDefault().getPreferenceStore();
		
		for (EStatus status : textFields.keySet()) {
			textFields.get(status).setText(""); //$NON-NLS-1$
			store.setValue("de.jaldavo.monitor.sound.status." + status.getStatus(), ""); //$NON-NLS-1$
		}
	}

	private void addDummyElement() {
		addField(new FieldEditor() {

			@Override
			public int getNumberOfControls() {
				// Read by the page when it computes the column count of its grid.
				return 2;
			}

			@Override
			protected void doStore() {
				
			}

			@Override
			protected void doLoadDefault() {
				
			}

			@Override
			protected void doLoad() {
				
			}

			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				
			}

			@Override
			protected void adjustForNumColumns(int numColumns) {
				
			}	
		});
	}
}
