/*
 * Edits the logo view's preferences: two boolean field editors, a source picked from a combo or
 * typed into a dialog, and an ordered keyword list held by the LogoController singleton. init
 * reads the stored source, and createFieldEditors builds the widgets in grid order: field editors,
 * source combo, toolbar, list, then preview. Each keyword edit (add, edit, import, remove, move)
 * first changes the controller and then rebuilds the list from it through updateList. Toolbar
 * buttons are switched per selection by manageItems. performOk writes the source and saves the
 * controller.
 */
package de.jaldavo.monitor.view.logo;

import de.jaldavo.monitor.view.logo.controller.KeywordUnit;
import de.jaldavo.monitor.view.logo.controller.LogoController;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.io.File;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The preference page for the logo view.
 *
 */
public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * List entry for the standard image; the mouseUp handler disables removal for it and
	 * removeSelectedItems skips it.
	 */
	public static final String STANDARDIMAGE = Messages.PreferencePage_standard;

	private ToolItem itemAdd;
	private ToolItem itemRemove;
	private ToolItem itemUp;
	private ToolItem itemDown;
	private ToolItem itemImport;
	
	/**
	 * Rows hold keyword strings in the controller's order, so after updateList a row index equals
	 * the unit's index in getKeywordUnits; down() relies on this.
	 */
	public List listView;
	private ImageScalingLabel lblPreviewImage;

	private Label preview;
	
	/**
	 * Pending source value: set in init, changed by the combo or the input dialog, and stored only
	 * in performOk.
	 */
	private String textSource;
	private SourceCombo sourceCombo;
	/**
	 * Owned by the field editor parent, so the up, down and import images created through it are
	 * disposed along with that control.
	 */
	private LocalResourceManager resources;
	
	public PreferencePage() {
		// GRID places every control added to the field editor parent into the same grid, so the
		// creation order in createFieldEditors decides the layout.
		super(GRID);
	}
	

	/**
	 * Reset the preferences to their defaults and remove all keywords.
	 */
	@Override
	protected void performDefaults() {
		// Resets the field editors, then empties the controller's keywords; the store's source
		// value is only written again in performOk.
		super.performDefaults();
		
		LogoController.getInstance().clearKeywords();
		
		listView.removeAll();
		updateList();
		
	}

	@Override
	public boolean performOk() {
		// The source has no field editor, so it is written to the store by hand under the same key
		// that init reads.
		getPreferenceStore().setValue("de.jaldavo.monitor.view.logo.source", textSource);
		LogoController.getInstance().save();

		LogoController.getInstance().setDefaultLogo();
		return super.performOk();
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());

		// Read once here; createFieldEditors later uses this value to choose the combo's initial
		// entry.
		textSource = getPreferenceStore().getString("de.jaldavo.monitor.view.logo.source");
	}

	/**
	 * Read the {@link LogoController} and update the list.
	 */
	private void updateList() {

		// The preference store listener added in createFieldEditors can call this after the page's
		// widgets are disposed.
		if (listView.isDisposed()) {
			return;
		}
		
		listView.removeAll();

		// A null collection from the controller leaves the list empty.
		if (LogoController.getInstance().getKeywordUnits() == null) {
			return;
		}
		
		for (KeywordUnit k : LogoController.getInstance().getKeywordUnits()) {
			listView.add(k.getKeyword());
		}
	}

	/**
	 * Create the list and add a mouse listener to it.
	 */
	private void createListElement() {
		GridData gridData = new GridData();
		// Spanning both grid columns and grabbing spare space lets the list fill the page width,
		// with a preferred height of 300 pixels.
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = 300;

		// MULTI lets removeSelectedItems delete several keywords at once, while up, down and edit
		// act only on the first selected row.
		listView = new List(getFieldEditorParent(), SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		listView.setLayoutData(gridData);

		listView.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
				Object o = e.getSource();
				List l = null;
				String[] selectedElements = null;
				if (o instanceof List) {
					l = (List)o;
					selectedElements = l.getSelection();
				}

				// Remove, up and down are offered only for exactly one selected row; zero or
				// several rows disable all three.
				if (selectedElements != null && selectedElements.length == 1) {
					manageItems(selectedElements[0]);
				} else {
					itemRemove.setEnabled(false);
					itemUp.setEnabled(false);
					itemDown.setEnabled(false);
				}
				// With a single selection on the standard image, remove is turned off again after
				// manageItems enabled it.
				if (selectedElements != null && selectedElements.length > 0
						&& selectedElements[0].equals(STANDARDIMAGE)) {
					itemRemove.setEnabled(false);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
				Object o = e.getSource();
				List l = null;
				// An empty string marks "no selection" and ends the handler before any controller
				// lookup.
				String selectedElement = ""; //$NON-NLS-1$
				if (o instanceof List) {
					l = (List)o;
					if (l.getSelectionCount() > 0) {
						selectedElement = l.getSelection()[0];
					}
				}
				if (selectedElement.equals("")) { //$NON-NLS-1$
					return;
				}
				KeywordUnit k = LogoController.getInstance().getKeywordUnit(selectedElement);

				// Open the Wizard for editing a unit.
				WizardDialog wizard = new WizardDialog(getShell(), new KeywordWizard(k.getKeyword(), k.getFileName()));
				wizard.create();
				wizard.getShell().pack();
				if (wizard.open() == Window.OK) {
					updateList();
				}

			}

			public void mouseDown(MouseEvent e) {
				Object o = e.getSource();
				List l = null;
				String selectedElement = ""; //$NON-NLS-1$
				if (o instanceof List) {
					l = (List)o;
					if (l.getSelectionCount() > 0) {
						selectedElement = l.getSelection()[0];
					}
				}
				if (selectedElement.equals("")) { //$NON-NLS-1$
					return;
				}
				KeywordUnit k = LogoController.getInstance().getKeywordUnit(selectedElement);

				// Shows the first selected unit's image in the preview label.
				setPreviewImage(k.getFileName());
			}
		});

		updateList();
	}

	/**
	 *  Enable or disable the toolbar items for the selected row.
	 *  @param selectedElement the row that was selected
	 */
	public void manageItems(Object selectedElement) {
		// Enables all three buttons, then disables up for the first unit and down for the last.
		// Example: units [A, B, C] with A selected gives up off and down on; with one unit both
		// are off. Needs a non-empty keyword collection, because get(0) is called.
		itemRemove.setEnabled(true);
		itemUp.setEnabled(true);
		itemDown.setEnabled(true);

		if (selectedElement.equals(LogoController.getInstance().getKeywordUnits().get(0).getKeyword())) {
			itemUp.setEnabled(false);
		}

		if (selectedElement.equals(
				LogoController.getInstance().getKeywordUnits().get(LogoController.getInstance().getKeywordUnits().size() - 1).getKeyword())) {
			itemDown.setEnabled(false);
		}
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.logo.changeOnAlarm", //$NON-NLS-1$
				Messages.Preferences_ChangeLogoOnAlarm, getFieldEditorParent())); 
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.logo.exactMatch", Messages.PreferencePage_Match, getFieldEditorParent())); //$NON-NLS-1$


		resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());

		Label sourceComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceComboLabel.setText(Messages.PreferencePage_Source);

		IInputValidator validator = new IInputValidator() {

			@Override
			public String isValid(String newText) {
				// An empty source is rejected with a message, which keeps OK disabled in the input
				// dialog.
				if (newText.equals("")) {
					return Messages.PreferencePage_ValidatorSource;
				}
				return null;
			}
		};

		//Combo for the Source.
		sourceCombo = new SourceCombo(getFieldEditorParent(), SWT.DROP_DOWN|SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The last combo entry stands for a custom source: the dialog opens prefilled with
				// the current value, and cancelling keeps the previous textSource.
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount()-1) {
					InputDialog dlg = new InputDialog(getShell(),
							Messages.PreferencePage_SourceTitle,
							Messages.PreferencePage_SourceText,
							textSource, 
							validator
							);
					if (dlg.open() == InputDialog.OK) {
						textSource = dlg.getValue();
					}
				} else {
					textSource = sourceCombo.getSource();
				}

			}
		});
		// -1 means the stored source matches no predefined entry, so the last (custom) entry is
		// selected. Selecting in code does not fire the selection listener, so no dialog opens
		// here.
		int index = sourceCombo.getIndexFromCombo(textSource);
		if(index == -1){
			sourceCombo.select(sourceCombo.getItemCount() - 1);
		}else{
			sourceCombo.select(index);
		}

		// Toolbar and list are created in this order so they sit in this order in the grid.
		createToolBar();
		createListElement();

		preview = new Label(getFieldEditorParent(), SWT.CENTER);
		preview.setText(Messages.PreferencePage_previewPicText); 


		getFieldEditorParent().setBackground(getFieldEditorParent().getBackground());
		lblPreviewImage = new ImageScalingLabel(getFieldEditorParent(), SWT.NONE);

		// Any property change in the plugin's store rebuilds the list, including the source write
		// in performOk.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				updateList();
			}
		});
	}

	/**
	 * Update the preview image.
	 * @param fileName
	 */
	private void setPreviewImage(String fileName) {

		//Let's see if we just have the file name here...
		if (fileName.indexOf("/") == -1 && fileName.indexOf("\\") == -1) {
			lblPreviewImage.setFile(LogoController.getInstance().createImageDescriptor(fileName));	
		} else {
			lblPreviewImage.setFile(new File(fileName));
		}


	}

	/**
	 * Create the toolbar.
	 */
	private void createToolBar() {
		ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);

		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.Preferences_itemAddKeywordTooltip); 
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				add();
			}
		});

		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemove.setToolTipText(Messages.Preferences_itemRemoveKeywordTooltip); 
		// Remove, up and down start disabled until a row is selected; import stays enabled at all
		// times.
		itemRemove.setEnabled(false);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedItems();
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemUp = new ToolItem(toolBar, SWT.PUSH);
		Image upImage = resources.createImage(Activator.getImageDescriptor("/icons/up.gif"));
		itemUp.setImage(upImage);
		itemUp.setToolTipText(Messages.PreferencePage_itemUpTooltip); 
		itemUp.setEnabled(false);
		itemUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				up();

			}
		});

		itemDown = new ToolItem(toolBar, SWT.PUSH);
		Image downImage = resources.createImage(Activator.getImageDescriptor("/icons/down.gif"));
		itemDown.setImage(downImage);
		itemDown.setToolTipText(Messages.PreferencePage_itemDownTooltip); 
		itemDown.setEnabled(false);
		itemDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				down();

			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemImport = new ToolItem(toolBar, SWT.PUSH);
		Image importImage = resources.createImage(Activator.getImageDescriptor("/icons/import_wiz.gif"));
		itemImport.setImage(importImage);
		itemImport.setToolTipText(Messages.PreferencePage_ImportCSV); 
		itemImport.setEnabled(true);
		itemImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Open the importwizard
				WizardDialog wizard = new WizardDialog(getShell(), new ImportWizard());
				wizard.create();
				wizard.getShell().pack();
				// The list is rebuilt only if the import wizard finishes with OK.
				if (wizard.open() == Window.OK) {
					updateList();
				}

			}
		});

	}

	/**
	 * Add a corresponding element in LogoController
	 * Open a wizard to fill in information.
	 */
	protected void add() {
		WizardDialog wizard = new WizardDialog(getShell(), new KeywordWizard());
		wizard.create();
		wizard.getShell().pack();
		// A cancelled wizard leaves the list unchanged.
		if (wizard.open() == Window.OK) {
			updateList();
		}
	}

	/**
	 * Remove a corresponding element from LogoController
	 */
	protected void removeSelectedItems() {

		String[] selectedElements = listView.getSelection();

		// Each selected keyword except the standard image is removed. A LogoException is logged
		// and shown, and the loop goes on with the remaining keywords; the list is rebuilt once at
		// the end.
		for (String selectedElement : selectedElements) {
			if (!selectedElement.equals(STANDARDIMAGE)) {
				try {
					LogoController.getInstance().removeKeyword(selectedElement);
				} catch (LogoException e) {
					StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.logo", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}
		updateList();
	}

	/**
	 * Move an element up in the logo controller
	 */
	private void up() {
		if (listView.getSelection() == null || listView.getSelection().length == 0) {
			return;
		}
		String selectedElement = listView.getSelection()[0];

		// The index is saved before updateList clears the list and its selection.
		int sIndex = listView.getSelectionIndex();

		LogoController.getInstance().moveItemUp(selectedElement);
		updateList();

		// The selection follows the moved unit: index 2 becomes 1, and index 0 stays at 0.
		if (sIndex > 0) {
			listView.setSelection(sIndex - 1);
		} else {
			listView.setSelection(0);
		}
		// Refreshes the button states for the unit's new position.
		manageItems(listView.getSelection()[0]);

	}

	/**
	 * Move an element down in the logo controller
	 */
	private void down() {
		if (listView.getSelection() == null || listView.getSelection().length == 0) {
			return;
		}
		String selectedElement = listView.getSelection()[0];
		int sIndex = listView.getSelectionIndex();

		LogoController.getInstance().moveItemDown(selectedElement);
		updateList();

		// Example with three units: sIndex 1 moves the selection to 2; sIndex 2 (last) stays at 2.
		if (LogoController.getInstance().getKeywordUnits().size() - 1 > sIndex) {
			listView.setSelection(sIndex + 1);
		} else {
			listView.setSelection(LogoController.getInstance().getKeywordUnits().size() - 1);
		}
		
		manageItems((listView.getSelection())[0]);
	}

}
