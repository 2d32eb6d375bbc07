/*
 * Edits which sound plays for each keyword: a boolean switch, a source selector, and an editor
 * that gives each keyword either a built-in gong or a .wav file. Keyword changes go straight to
 * the SoundController singleton. The widgets for the selected keyword are written back through
 * saveKeyword whenever the selection changes, and currentKeyword names the keyword those widgets
 * belong to. performOk flushes the shown keyword, persists the controller's data and stores the
 * chosen source, while performDefaults clears every mapping in the controller.
 */
package de.jaldavo.monitor.sound;

import de.jaldavo.monitor.view.utils.SoundPlayer;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;

public class SoundWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private List list;
	private ToolItem itemAdd;
	private ToolItem itemAddDefault;
	private ToolItem itemRemove;
	private ToolItem itemPlay;
	private Button btnOpenFile;
	private Text textPath;
	/**
	 * Source string that performOk stores under the source preference key. It is loaded in init
	 * and changed by the source combo or the custom-source dialog.
	 */
	private String textSource;

	private SourceCombo sourceCombo;
	private Combo gongCombo;

	/**
	 * Keyword whose sound is currently shown in gongCombo and textPath, or null when nothing is
	 * being edited. saveKeyword writes to this keyword, so it must be cleared before that keyword
	 * is renamed or removed.
	 */
	private String currentKeyword;

	public SoundWorkbenchPreferencePage() {
		// GRID lays out each field editor's controls in a grid on the field editor parent.
		super(org.eclipse.jface.preference.FieldEditorPreferencePage.GRID);
		setDescription(Messages.SoundWorkbenchPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// Must run before createFieldEditors, which uses this value to preselect the source combo.
		this.textSource = getPreferenceStore().getString("de.jaldavo.monitor.sound.source");
	}

	@Override
	protected void createFieldEditors() {
		// Stored automatically by super.performOk. The rest of the page is built by hand and saved
		// in performOk.
		addField(new BooleanFieldEditor("de.jaldavo.monitor.sound.active", Messages.SoundWorkbenchPreferencePage_GlobalActive, getFieldEditorParent()));
		Composite c = new Composite(getFieldEditorParent(),SWT.NONE);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		c.setLayoutData(gridData);

		// Three columns: the label plus the source combo spanning two, then full-width rows for
		// the toolbar, list and gong combo, and finally the path text spanning two beside the
		// browse button.
		c.setLayout(new GridLayout(3,false));

		Label sourceComboLabel = new Label(c, SWT.NONE);
		sourceComboLabel.setText(Messages.SoundWorkbenchPreferencePage_Source);

		IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// Returning a message blocks the OK button of the custom-source dialog. Returning
				// null accepts the text.
				if (newText.equals("")) return Messages.SoundWorkbenchPreferencePage_Validator;  //$NON-NLS-1$
				return null;
			}
		};

		sourceCombo = new SourceCombo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The last entry opens a dialog for a free-form source, prefilled with the current
				// value. If the dialog is cancelled, textSource keeps its previous value.
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() -1) {
					InputDialog dlg = new InputDialog(SoundWorkbenchPreferencePage.this.getShell(), Messages.SoundWorkbenchPreferencePage_DialogTitle,
							Messages.SoundWorkbenchPreferencePage_DialogMessage, textSource, validator);
					if (dlg.open() == InputDialog.OK) {
						textSource = dlg.getValue();
					}
				}
				else {
					textSource = sourceCombo.getSource();
				}
			}
		});

		// A stored source that matches no predefined entry (index -1) is shown by selecting the
		// last entry, the custom-source one.
		int index = sourceCombo.getIndexFromCombo(this.textSource);
		if (index == -1) {
			this.sourceCombo.select(this.sourceCombo.getItemCount() -1);
		}
		else {
			this.sourceCombo.select(index);
		}

		createToolBar(c);

		list = new List(c, SWT.BORDER | SWT.MULTI);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				select();
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// Renaming works on a single selected keyword only. It copies the old keyword's
				// sound path to the new name and then removes the old name.
				if (list.getSelectionCount() == 1) {
					String oldValue = list.getSelection()[0];
					InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
							Messages.SoundWorkbenchPreferencePage_AddKeywordTitle,
							Messages.SoundWorkbenchPreferencePage_EditKeywordDesc,
							oldValue, null);
					if (dlg.open() == InputDialog.OK && !oldValue.equals(dlg.getValue())) {
						// Flush the widgets into the old keyword, then clear currentKeyword so the
						// select() call below does not write into the removed name.
						saveKeyword();
						currentKeyword = null;
						SoundController con = SoundController.getInstance();
						String soundPath = con.getSoundPath(oldValue);
						try {
							con.addSound(dlg.getValue(), soundPath);
							con.removeSound(oldValue);
						} catch (SoundException e1) {
							StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",e1.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
						}
						updateList();
						// After the rebuild, the first keyword is selected so the editor never
						// shows a stale entry. An empty list disables remove and play.
						if (list.getItemCount() > 0) {
							list.setSelection(0);
							select();
							itemRemove.setEnabled(true);
							itemPlay.setEnabled(true);
						}
						else {
							itemRemove.setEnabled(false);
							textPath.setText(""); //$NON-NLS-1$
							itemPlay.setEnabled(false);
						}
					}
				}
			}
		});

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		list.setLayoutData(gridData);

		gongCombo = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] gongs = SoundController.getInstance().getGongItems();
		// Two more slots than there are gongs: index 0 is a prompt and the last index is the
		// own-file option. For example, with 3 gongs the items are prompt, gong1, gong2, gong3,
		// own file (length 5).
		String[] items = new String[gongs.length + 2];
		items[0] = Messages.SoundWorkbenchPreferencePage_ChooseGong;
		for (int i = 0; i < gongs.length;i++) {
			items[i + 1] = gongs[i];
		}
		items[items.length - 1] = Messages.SoundWorkbenchPreferencePage_6; 
		gongCombo.setItems(items);
		gongCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Path text and browse button are only usable while the own-file entry, the last
				// index, is selected.
				updateSelection(gongCombo.getSelectionIndex() == gongCombo.getItemCount() -1);
			}
		});
		gongCombo.select(0);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gongCombo.setLayoutData(gridData);

		textPath = new Text(c, SWT.BORDER);
		// Starts disabled because the gong combo starts on the prompt entry.
		textPath.setEnabled(false);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		textPath.setLayoutData(gridData);

		btnOpenFile = new Button(c, SWT.PUSH);
		btnOpenFile.setEnabled(false);
		btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog dia = new FileDialog(SoundWorkbenchPreferencePage.this.getShell(),SWT.OPEN);
				dia.setFilterExtensions(new String[] {"*.wav"}); //$NON-NLS-1$
				String filePath = dia.open();
				if (filePath != null) {
					textPath.setText(filePath);
					// Moves the caret to the end so the file name stays visible in a narrow field.
					textPath.setSelection(textPath.getText().length());
					itemPlay.setEnabled(true);
				}
			}
		});
		updateList();
	}

	private void updateSelection(boolean isOwnFileSelected) {
		this.textPath.setEnabled(isOwnFileSelected);
		this.btnOpenFile.setEnabled(isOwnFileSelected);
	}

	/**
	 * Switches the editor to the keyword now selected in the list. It first saves the previously
	 * shown keyword, so edits are kept when the selection moves.
	 */
	private void select() {
		this.itemRemove.setEnabled(true);
		if (currentKeyword != null) {
			saveKeyword();
		}
		// With zero or several keywords selected there is no single keyword to edit, so the path
		// is cleared and nothing stays bound to the widgets.
		if (list.getSelectionCount() != 1) {
			this.textPath.setText(""); //$NON-NLS-1$
			currentKeyword = null;
		}
		else {
			currentKeyword = list.getSelection()[0];
			String soundPath = SoundController.getInstance().getSoundPath(currentKeyword);
			boolean isBuiltInGong = SoundController.getInstance().isPathBuildInGong(soundPath);
			
			updateSelection(!isBuiltInGong);
			// A built-in gong is shown by selecting the combo item equal to the stored path. If no
			// item matches, the combo keeps its current selection.
			if (isBuiltInGong) {
				this.textPath.setText(""); //$NON-NLS-1$
				String[] arr = gongCombo.getItems();
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].equals(soundPath)) {
						gongCombo.select(i);
						break;
					}
				}
			}
			else {
				// Any other path is treated as an own file and shown in the text field with the
				// last combo entry selected.
				this.textPath.setText(soundPath);
				gongCombo.select(gongCombo.getItemCount() - 1);
			}
		}
		itemPlay.setEnabled(list.getSelectionCount() == 1);
	}

	private void createToolBar(Composite c) {
		// Images created here are released when the field editor parent is disposed.
		LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources(),getFieldEditorParent());
		ToolBar toolBar = new ToolBar(c, SWT.RIGHT);
		GridData data = new GridData();
		data.horizontalSpan = 3;
		toolBar.setLayoutData(data);

		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.SoundWorkbenchPreferencePage_AddKeywordTooltip);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
						Messages.SoundWorkbenchPreferencePage_AddKeyword,Messages.SoundWorkbenchPreferencePage_AddKeywordDesc,"",null); //$NON-NLS-1$
				if (dlg.open() == InputDialog.OK) {
					try {
						String keyword = dlg.getValue();
						// New keywords start with the sound "Dreiklang". SoundException is
						// reported and logged, and the list is left unchanged.
						SoundController.getInstance().addSound(keyword, "Dreiklang"); //$NON-NLS-1$
						// The previous keyword is saved, and the editor reset, only after addSound
						// succeeds.
						if (currentKeyword != null) {
							saveKeyword();
							currentKeyword = null;
							gongCombo.select(0);
							textPath.setText(""); //$NON-NLS-1$
						}
						updateList();
						// The list is sorted, so the new keyword's position is found by value
						// before it is selected.
						for (int i = 0; i < list.getItems().length; i++) {
							if (list.getItems()[i].equals(keyword)) {
								list.setSelection(i);
								select();
								break;
							}
						}
					} catch (SoundException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",ex.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
					}
				}
			}
		});

		itemAddDefault = new ToolItem(toolBar, SWT.PUSH);
		itemAddDefault.setImage(resources.createImage(
				AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.sound","/icons/add_default.png"))); //$NON-NLS-1$
		itemAddDefault.setToolTipText(Messages.SoundWorkbenchPreferencePage_AddDefaultTooltip);
		itemAddDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (currentKeyword != null) {
					saveKeyword();
					currentKeyword = null;
					gongCombo.select(0);
					textPath.setText(""); //$NON-NLS-1$
				}
				
				// The "Default" keyword is added with the same starting sound as a normal keyword
				// and then selected like one.
				currentKeyword = "Default"; //$NON-NLS-1$
				try {
					SoundController.getInstance().addSound(currentKeyword,"Dreiklang"); //$NON-NLS-1$
					updateList();
					for (int i = 0; i < list.getItems().length; i++) {
						if (list.getItems()[i].equals(currentKeyword)) {
							list.setSelection(i);
							select();
							break;
						}
					}
				} catch (SoundException e1) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",e1.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
				}
			}
		});

		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemove.setToolTipText(Messages.SoundWorkbenchPreferencePage_RemoveKeyword);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SoundController con = SoundController.getInstance();
				// Each selected keyword is removed on its own, so one failure is reported without
				// stopping the rest.
				for (String selected:list.getSelection()) {
					try {
						con.removeSound(selected);
					} catch (SoundException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",ex.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);
					}
				}
				// Cleared before select() runs, so the removed keyword is not written back into
				// the controller.
				currentKeyword = null;
				updateList();
				if (list.getItemCount() > 0) {
					list.setSelection(0);
					select();
					itemRemove.setEnabled(true);
				}
				else {
					itemRemove.setEnabled(false);
					textPath.setText(""); //$NON-NLS-1$
					gongCombo.select(0);
				}
			}
		});
		// Enabled only once a list selection exists, in select().
		itemRemove.setEnabled(false);

		itemPlay = new ToolItem(toolBar, SWT.PUSH);
		itemPlay.setImage(resources.createImage(
				AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.sound","/icons/nav_go.gif"))); //$NON-NLS-1$
		itemPlay.setToolTipText(Messages.SoundWorkbenchPreferencePage_PlaySound);
		itemPlay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The last combo index plays the file in the path field. Any other index plays
					// the selected combo item, both through generateAudioPath.
					if (gongCombo.getSelectionIndex() == gongCombo.getItemCount() -1) {
						SoundPlayer.getInstance().playSound(SoundController.getInstance().generateAudioPath(textPath.getText()));
					}
					else {
						SoundPlayer.getInstance().playSound(SoundController.getInstance().generateAudioPath(gongCombo.getItem(gongCombo.getSelectionIndex())));
					}
				} catch (FileNotFoundException e1) {
					// A missing audio file is both logged and shown to the user instead of being
					// thrown.
					StatusManager.getManager().handle(new Status(IStatus.ERROR,"de.jaldavo.monitor.sound",e1.getLocalizedMessage(),e1),StatusManager.LOG | StatusManager.SHOW);
				}
			}
		});
		itemPlay.setEnabled(false);
	}

	private void updateList() {
		Set<String> set = SoundController.getInstance().getKeywords();
		String[] arr = set.toArray(new String[set.size()]);
		// Sorted alphabetically, so the list order does not depend on the iteration order of the
		// controller's set.
		Arrays.sort(arr);
		list.setItems(arr);
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Removes every keyword mapping from the controller. Until performOk calls saveData, this
		// clears only the state held by the controller.
		SoundController.getInstance().clear();
		updateList();
		itemPlay.setEnabled(false);
		itemRemove.setEnabled(false);		
		// Resets the source to the first predefined entry and takes its source string as the value
		// to store.
		this.sourceCombo.select(0);
		this.textSource = this.sourceCombo.getSource();
	}

	private void saveKeyword() {
		if (currentKeyword != null) {
			// The last index stores the typed or browsed file path.
			if (gongCombo.getSelectionIndex() == gongCombo.getItemCount() -1) {
				SoundController.getInstance().setSound(currentKeyword, textPath.getText());
			}
			else {
				int index = gongCombo.getSelectionIndex();
				// Index 0 is the prompt, not a sound, so it is mapped to index 1. A keyword left
				// on the prompt is stored with the first gong.
				if (index == 0) {
					index = 1;
				}
				SoundController.getInstance().setSound(currentKeyword, gongCombo.getItem(index));
			}
		}
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Flushes the keyword still shown in the editor, since saveKeyword otherwise runs only on
		// a selection change. This must happen before saveData so that edit is persisted.
		saveKeyword();
		SoundController.getInstance().saveData();
		getPreferenceStore().setValue("de.jaldavo.monitor.sound.source",textSource);
		return ok;
	}
}
