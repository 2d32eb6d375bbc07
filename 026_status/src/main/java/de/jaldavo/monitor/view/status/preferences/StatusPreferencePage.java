/*
 * Builds the main status preference page: a grid of field editors bound to the plug-in's
 * preference store, followed by a toolbar and a tree of status groups and units that come from the
 * StatusController singleton. init must run before createFieldEditors, because the tree's content
 * provider and input both use the list fetched in init. The remove, move and rename actions call
 * controller methods and then refresh the tree, so these edits go through the controller rather
 * than the preference store. performOk stores the field editors, copies the stored values into the
 * controller and into static flags on StatusEntry, and then calls save and initHelper on the
 * controller.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.UnitWizard;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.EStatusAlignment;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.preferences.adapter.AddGroupOrUnitSelectionAdapter;
import de.jaldavo.monitor.view.status.preferences.adapter.AddHeaderItemSelectionAdapter;
import de.jaldavo.monitor.view.status.preferences.adapter.AddSpacerItemSelectionAdapter;
import de.jaldavo.monitor.view.status.preferences.adapter.ImportStatusUnitSelectionAdapter;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.status.wizards.group.GroupWizard;
import de.jaldavo.monitor.view.utils.EStatus;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class StatusPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Toolbar buttons, created in createToolBar and wired to their actions in createListeners.
	 */
	private ToolItem itemAddGroup;
	private ToolItem itemAddUnit;
	private ToolItem itemAddSeperator;
	private ToolItem itemRemoveUnit;
	private ToolItem itemUp;
	private ToolItem itemDown;
	private ToolItem itemExpand;
	private ToolItem itemCollapse;
	private ToolItem itemImport;
	private ToolItem itemAddSpacer;

	private TreeViewer treeView;
	
	private StringFieldEditor fontSizeEditor;
	
	/**
	 * Icons created through resources; the LocalResourceManager is owned by the field-editor
	 * parent, so these images are released when that composite is disposed.
	 */
	private Image imgUp;
	private Image imgDown;
	private Image imgExpand;
	private Image imgCollapse;
	private Image imgAddGroup;
	private Image imgImport;
	private Image imgAddHeader;
	private Image imgAddSpacer;
	private LocalResourceManager resources;
	
	/**
	 * Group list taken from the controller in init. It is given to the content provider and also
	 * set as the tree input. performDefaults replaces the input with null, and performOk treats a
	 * null input as the signal to reset the controller.
	 */
	private List<StatusGroup> data;
	
	public StatusPreferencePage() {
		super(GRID);
		setDescription(Messages.StatusPreferencePage_Desc);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The store has to be set before the field editors are created, so that they load from and
		// store to this plug-in's preference store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
		data = StatusController.getInstance().getListOfStatusGroups();		
	}

	@SuppressWarnings("nls")
	@Override
	protected void createFieldEditors() {
		// Combo entries are {label, stored value} pairs. Row 0 is the "last saved status" choice,
		// and each EStatus value gets one row after it, so N statuses give N+1 rows.
		String[][] tmp = new String[EStatus.values().length + 1][2];

		tmp[0][1] = "de.jaldavo.monitor.view.status.startid.auto";
		tmp[0][0] = Messages.StatusPreferencePage_LastSavedStatus;

		for (int i = 0; i < EStatus.values().length; i++) {
			EStatus status = EStatus.values()[i];
			// The stored value embeds the status's getStatus() value, and the label shows that
			// value followed by its description in parentheses.
			tmp[i + 1][1] = NLS.bind("de.jaldavo.monitor.view.status.startid{0}", status.getStatus()); //$NON-NLS-1$
			tmp[i + 1][0] = NLS.bind("{0} ({1})", status.getStatus(), status.getDescription()); //$NON-NLS-1$
		}

		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.status.start", //$NON-NLS-1$
				Messages.StatusPreferencePage_StatusAtProgramStart, tmp, getFieldEditorParent()));

		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.string", Messages.StatusPreferencePage_StatusAsString, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.onRightSight", Messages.StatusPreferencePage_ShowStatusRight, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.full", Messages.StatusPreferencePage_FullWidthColor, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.groupname", Messages.StatusPreferencePage_Groupname, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.blink", Messages.StatusPreferencePage_Blinking, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.time", Messages.StatusPreferencePage_ShowTime, getFieldEditorParent())); //$NON-NLS-1$

		// Höhe der Einträge
		tmp = new String[3][2];
		// Each reassignment of tmp builds a fresh array for the next combo. performOk maps these
		// three stored values to entry heights of 35, 50 and 75.
		tmp[0] = new String[] { Messages.StatusPreferencePage_HeightSmall, "de.jaldavo.monitor.view.status.height.small" }; //$NON-NLS-1$
		tmp[1] = new String[] { Messages.StatusPreferencePage_HeightMedium, "de.jaldavo.monitor.view.status.height.medium" }; //$NON-NLS-1$
		tmp[2] = new String[] { Messages.StatusPreferencePage_HeightLarge, "de.jaldavo.monitor.view.status.height.large" }; //$NON-NLS-1$
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.status.height", Messages.StatusPreferencePage_HeightLabel, tmp, //$NON-NLS-1$
				getFieldEditorParent()));

		// Font
		tmp = new String[2][2];
		// performOk treats any stored value that does not end in "auto" as a fixed size, so
		// choosing the second entry turns on the fixed font size.
		tmp[0] = new String[] { Messages.StatusPreferencePage_Automatic, "de.jaldavo.monitor.view.status.font.height.auto" }; //$NON-NLS-1$
		tmp[1] = new String[] { Messages.StatusPreferencePage_Fixed, "de.jaldavo.monitor.view.status.font.height.fix" }; //$NON-NLS-1$
		SmartComboFieldEditor cf = new SmartComboFieldEditor("de.jaldavo.monitor.view.status.font.height", Messages.StatusPreferencePage_FontSize, tmp, //$NON-NLS-1$
				getFieldEditorParent());
		addField(cf);

		// Fixe Schriftgröße
		fontSizeEditor = new StringFieldEditor("de.jaldavo.monitor.view.status.font.height.value",  //$NON-NLS-1$
                Messages.StatusPreferencePage_FixedFontSize, getFieldEditorParent());
        // The text is not checked as a number here. performOk parses it after trimming, and if it
        // is not an integer it only logs an error.
        addField(fontSizeEditor);

		// Ausrichtung
		tmp = new String[2][2];
		// performOk matches the center value with endsWith and the left value with equals; any
		// other stored string leaves the controller's alignment unchanged.
		tmp[0] = new String[] { Messages.StatusPreferencePage_AlignLeft, "de.jaldavo.monitor.view.status.alignment.left" }; //$NON-NLS-1$
		tmp[1] = new String[] { Messages.StatusPreferencePage_AlignCenter,
				"de.jaldavo.monitor.view.status.alignment.center" }; //$NON-NLS-1$
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.status.alignment", Messages.StatusPreferencePage_Alignment, tmp, //$NON-NLS-1$
				getFieldEditorParent()));

        // The resource manager must exist before createToolBar, which creates all its custom icons
        // through it.
        resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());
        // The header and spacer icons are created here, before createToolBar assigns them to their
        // buttons.
        imgAddHeader = resources.createImage(Activator.getImageDescriptor("/icons/add_header.png"));
        imgAddSpacer = resources.createImage(Activator.getImageDescriptor("/icons/add_spacer.png"));
		// Order matters. The tree view needs the toolbar items for its selection listener, and
		// createListeners needs both the items and treeView to be non-null.
		createToolBar();
		createTreeView();
		createListeners();
	}

	private void createListeners() {
		// The add adapters share the tree viewer. The flag is true for the add-unit button and
		// false for the add-group button.
		itemAddUnit.addSelectionListener(new AddGroupOrUnitSelectionAdapter(true, treeView));
		itemAddGroup.addSelectionListener(new AddGroupOrUnitSelectionAdapter(false, treeView));
		itemAddSeperator.addSelectionListener(new AddHeaderItemSelectionAdapter(treeView));
		itemAddSpacer.addSelectionListener(new AddSpacerItemSelectionAdapter(treeView));
		itemImport.addSelectionListener(new ImportStatusUnitSelectionAdapter(treeView));

		// Remove, up and down each act on the tree's current selection at the moment of the click.
		itemRemoveUnit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedItems();
			}
		});

		itemUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				up();
			}
		});

		itemDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				down();
			}
		});

		itemExpand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeView.expandAll();
			}
		});

		itemCollapse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeView.collapseAll();
			}
		});
	}

	private void createToolBar() {
		// The toolbar is added to the field-editor parent, so it is laid out in the same grid,
		// after the field editors created before it.
		final ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);

		itemAddUnit = new ToolItem(toolBar, SWT.PUSH);
		itemAddUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAddUnit.setToolTipText(Messages.StatusPreferencePage_AddNewUnit);

		itemAddGroup = new ToolItem(toolBar, SWT.PUSH);
		imgAddGroup = resources.createImage(Activator.getImageDescriptor("/icons/add_group.gif"));
		itemAddGroup.setImage(imgAddGroup);
		itemAddGroup.setToolTipText(Messages.StatusPreferencePage_AddNewGroup);

		itemAddSeperator = new ToolItem(toolBar, SWT.PUSH);
		itemAddSeperator.setImage(imgAddHeader);
		itemAddSeperator.setToolTipText(Messages.StatusPreferencePage_AddHeaderToolTip);

		itemAddSpacer = new ToolItem(toolBar, SWT.PUSH);
		itemAddSpacer.setImage(imgAddSpacer);
		itemAddSpacer.setToolTipText(Messages.StatusPreferencePage_AddPlaceholder);

		itemRemoveUnit = new ToolItem(toolBar, SWT.PUSH);
		itemRemoveUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemoveUnit.setToolTipText(Messages.StatusPreferencePage_DeleteUnitOrGroup);
		// Remove, up and down start disabled. These three items are handed to
		// StatusUnitSelectionProvider together with the tree in createTreeView.
		itemRemoveUnit.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemUp = new ToolItem(toolBar, SWT.PUSH);
		imgUp = resources.createImage(Activator.getImageDescriptor("/icons/up.gif")); //$NON-NLS-1$
		itemUp.setImage(imgUp);
		itemUp.setToolTipText(Messages.StatusPreferencePage_MoveUp);
		itemUp.setEnabled(false);

		itemDown = new ToolItem(toolBar, SWT.PUSH);
		imgDown = resources.createImage(Activator.getImageDescriptor("/icons/down.gif")); //$NON-NLS-1$
		itemDown.setImage(imgDown);
		itemDown.setToolTipText(Messages.StatusPreferencePage_MoveDown);
		itemDown.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemExpand = new ToolItem(toolBar, SWT.PUSH);
		imgExpand = resources.createImage(Activator.getImageDescriptor("/icons/expandall.gif"));
		itemExpand.setImage(imgExpand);
		itemExpand.setToolTipText(Messages.StatusPreferencePage_ExpandAll);

		itemCollapse = new ToolItem(toolBar, SWT.PUSH);
		imgCollapse = resources.createImage(Activator.getImageDescriptor("/icons/collapseall.gif"));
		itemCollapse.setImage(imgCollapse);
		itemCollapse.setToolTipText(Messages.StatusPreferencePage_CollapseAll);

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemImport = new ToolItem(toolBar, SWT.PUSH);
		imgImport = resources.createImage(Activator.getImageDescriptor("/icons/import_wiz.gif"));
		itemImport.setImage(imgImport);
		itemImport.setToolTipText(Messages.StatusPreferencePage_ImportSettings);
	}

	private void createTreeView() {
		final GridData gridData = new GridData();
		// Spanning two columns and grabbing the excess space lets the tree fill the width and
		// height of the field-editor grid, with a preferred height of 300 pixels.
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.heightHint = 300;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		treeView = new TreeViewer(getFieldEditorParent());
		// The same list serves as both the content provider's data and the viewer input.
		treeView.setContentProvider(new StatusUnitTreeContentProvider(data));
		treeView.setLabelProvider(new StatusUnitTreeLabelProvider(getFieldEditorParent()));
		// The selection listener receives the down, up and remove items, which are the ones
		// created disabled.
		treeView.addSelectionChangedListener(new StatusUnitSelectionProvider(itemDown, itemUp, itemRemoveUnit, treeView));
		treeView.getTree().setLayoutData(gridData);
		treeView.setInput(data);
		// A double-click acts only on the first selected item. A HEADER unit is renamed through an
		// input dialog, any other unit opens UnitWizard, and a group opens GroupWizard with the
		// group's name. The tree is refreshed only when the dialog ends with OK.
		treeView.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(final DoubleClickEvent event) {
				Object source = event.getSource();
				if (source instanceof TreeViewer) {
					TreeViewer viewer = (TreeViewer) source;
					// An empty selection does nothing.
					if (viewer.getTree().getSelection().length > 0) {
						final TreeItem item = viewer.getTree().getSelection()[0];
						source = item.getData();
						if (source instanceof StatusUnit) {
							StatusUnit unit = (StatusUnit) source;
							if (unit.getUnitType() == EUnitType.HEADER) {
								InputDialog dialog = new InputDialog(getShell(), Messages.StatusPreferencePage_HeaderTitle, Messages.StatusPreferencePage_HeaderText, unit.getName(), null);
								if (dialog.open() == InputDialog.OK) {
									String value = dialog.getValue();
									try {
										// An empty name is ignored, so the header keeps its old
										// name. A StatusException is logged and shown, and the
										// tree is not refreshed.
										if (!value.equals("")){
											// The unit is identified to the controller by its
											// address, not by the object itself.
											StatusController.getInstance().editUnit(unit.getAddress(), value);
											updateTreeView();
										}
									} catch (StatusException e1) {
										StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e1.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
									}
								}
							} else {
								final WizardDialog wizard = new WizardDialog(getShell(), new UnitWizard(unit));
								// create must come before getShell, because the dialog has no
								// shell until it is created. pack then sizes the shell to the
								// wizard content before it opens.
								wizard.create();
								wizard.getShell().pack();
								if (wizard.open() == WizardDialog.OK) {
									updateTreeView();
								}
							}
						} else if (source instanceof StatusGroup) {
							StatusGroup group = (StatusGroup) source;
							// The wizard receives only the group's name, not the StatusGroup
							// object.
							final WizardDialog wizard = new WizardDialog(getShell(), new GroupWizard(group.getName()));
							wizard.create();
							wizard.getShell().pack();
							if (wizard.open() == WizardDialog.OK) {
								updateTreeView();
							}
						}
					}
				}
			}
		});
		// The tree starts fully expanded, so every unit is visible when the page opens.
		treeView.expandAll();
	}

	private void updateTreeView() {
		treeView.refresh();
	}

	@SuppressWarnings("nls")
	private void removeSelectedItems() {
		// Each selected item is handled on its own. A group is removed only after a yes in a
		// confirmation dialog that names it, while a unit is removed without asking. A
		// StatusException for one item is logged and shown without stopping the loop, and the tree
		// is refreshed once after all items.
		final TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object selected = item.getData();
			if (selected instanceof StatusGroup) {
				boolean delete = MessageDialog.openQuestion(getShell(), Messages.StatusPreferencePage_DeleteTitle,
						NLS.bind(Messages.StatusPreferencePage_DeleteText, ((StatusGroup) selected).getName()));
				if (delete) {
					try {
						StatusController.getInstance().removeGroup((StatusGroup) selected);
					} catch (StatusException e) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e),StatusManager.LOG | StatusManager.SHOW);
					}
				}
			} else if (selected instanceof StatusUnit) {
				try {
					StatusController.getInstance().removeUnit((StatusUnit) selected);
				} catch (StatusException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}
		updateTreeView();
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// A null input empties the tree and marks that performOk must call reset on the
		// controller.
		treeView.setInput(null);
	}
	
	private void up() {

		// Every selected group or unit is passed to moveUp in selection order, and other data
		// types are skipped. Errors are reported per item, and the same items are selected again
		// before the refresh.
		final TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object selected = item.getData();
			if (selected instanceof StatusGroup || selected instanceof StatusUnit) {
				try {
					StatusController.getInstance().moveUp(selected);
				} catch (StatusException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}
		treeView.getTree().setSelection(arr);
		updateTreeView();		
	}

	private void down() {
		// Mirrors up, calling moveDown on each selected group or unit.
		final TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object selected = item.getData();
			if (selected instanceof StatusGroup || selected instanceof StatusUnit) {
				try {
					StatusController.getInstance().moveDown(selected);
				} catch (StatusException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}
		treeView.getTree().setSelection(arr);
		updateTreeView();
	}

	@Override
	public boolean performOk() {
		// The field editors store their values first, so the reads below see what was just
		// entered. The result of super is returned whatever the later steps do.
		boolean ok = super.performOk();

		StatusController con = StatusController.getInstance();
		// The input is null only after performDefaults, so only then is the controller reset.
		if (treeView.getInput() == null) {
			con.reset();
		}

		// createControl is called on every OK, whether or not the tree was reset.
		con.createControl();

		String height = getPreferenceStore().getString("de.jaldavo.monitor.view.status.height"); //$NON-NLS-1$
		// Example: a stored "...height.medium" sets a height of 50. A value that matches none of
		// the three leaves the entry height unchanged.
		if (height.equals("de.jaldavo.monitor.view.status.height.small")) { //$NON-NLS-1$
			con.setEntryHeight(35);
		} else if (height.equals("de.jaldavo.monitor.view.status.height.medium")) { //$NON-NLS-1$
			con.setEntryHeight(50);
		} else if (height.equals("de.jaldavo.monitor.view.status.height.large")) { //$NON-NLS-1$
			con.setEntryHeight(75);
		}

		// Example: "...font.height.fix" does not end with "auto", so fixed font size is enabled.
		con.setUseFixedFontSize(!getPreferenceStore().getString("de.jaldavo.monitor.view.status.font.height").endsWith("auto")); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			// The value is parsed even when the automatic size is chosen. " 14 " becomes 14 after
			// trim. For "abc", an error naming the value is logged and setFixedFontSize is not
			// called, so the earlier size stays.
			con.setFixedFontSize(Integer.parseInt(getPreferenceStore().getString("de.jaldavo.monitor.view.status.font.height.value").trim())); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			Activator.getDefault().getLog()
					.log(
							new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", //$NON-NLS-1$
									NLS.bind(Messages.StatusPreferencePage_WrongFontSize,
											getPreferenceStore().getString("de.jaldavo.monitor.view.status.font.height.value")))); //$NON-NLS-1$
		}

		String tmp = getPreferenceStore().getString("de.jaldavo.monitor.view.status.alignment"); //$NON-NLS-1$
		// Center is matched by suffix and left by exact match; any other value leaves the
		// alignment as it was.
		if (tmp.endsWith("de.jaldavo.monitor.view.status.alignment.center")) { //$NON-NLS-1$
			con.setAlignment(EStatusAlignment.CENTER);
		} else if (tmp.equals("de.jaldavo.monitor.view.status.alignment.left")) { //$NON-NLS-1$
			con.setAlignment(EStatusAlignment.LEFT);
		}

		// These are static fields on StatusEntry, so they are set for the whole class rather than
		// through the controller.
		StatusEntry.FULL_STATUS_COLOR = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.full"); //$NON-NLS-1$
		StatusEntry.SHOW_STATUS_RIGHT = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.onRightSight"); //$NON-NLS-1$
		StatusEntry.SHOW_STATUS_TIME = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.time"); //$NON-NLS-1$

		con.setStatusAsString(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.string")); //$NON-NLS-1$

		// save and initHelper run last, after every setting above has been applied to the
		// controller.
		con.save();
		con.initHelper();
		
		return ok;
	}
}
