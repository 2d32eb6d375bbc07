/*
 * A workbench preference page that combines ordinary field editors for display and update settings
 * with a toolbar-driven tree for editing the groups, persons and headers held by the
 * FeedbackController singleton. init binds the plugin's preference store and takes the controller
 * model's group list, which createFieldEditors later hands to the tree after building the fields
 * and the toolbar. Toolbar actions open wizards or dialogs, or call controller methods directly,
 * and refresh the tree afterwards. performDefaults clears the tree's data, and performOk pushes
 * the stored values into the controller, resets it when the tree has no input, then rebuilds its
 * control and saves.
 */
package de.jaldavo.monitor.view.feedback.pref;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.feedback.Messages;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.pref.ui.FeedbackPersonsTreeViewer;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonPainter;
import de.jaldavo.monitor.view.feedback.wizards.FeedbackGroupWizard;
import de.jaldavo.monitor.view.feedback.wizards.FeedbackPersonWizard;
import de.jaldavo.monitor.view.feedback.wizards.ImportPersonsWizard;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.window.Window;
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

public class FeedbackPersonPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Toolbar items are kept as fields because the Up, Down and Remove items are handed to the
	 * tree viewer in createTreeView, after the toolbar exists.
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
	private FeedbackPersonsTreeViewer treeView;
	/**
	 * Each image is created through the resources manager, which is tied to the field editor
	 * parent, so the images are released with that control rather than disposed by hand here.
	 */
	private Image imgUp;
	private Image imgDown;
	private Image imgExpand;
	private Image imgAddHeader;
	private Image imgCollapse;
	private Image imgAddGroup;
	private Image imgImport;
	
	private LocalResourceManager resources;
	/**
	 * The group list taken from the controller's model in init and passed to the tree as its data.
	 */
	private List<FeedbackPersonGroup> data;
	
	public FeedbackPersonPreferencesPage(){
		// GRID lays the field editors out in a two-column grid, which the tree's GridData spans.
		super(GRID);
		setDescription(Messages.StatusPreferencePage_Description);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// init runs before createFieldEditors, so data is already set when createTreeView hands it
		// to the tree.
		data = FeedbackController.getInstance().getModel().getListOfGroups();
	}

	protected void createFieldEditors() {
		// Created before anything else because createToolBar loads its custom icons through this
		// manager.
		resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.modern.showIcons", Messages.FeedbackPersonPreferencesPage_ShowSymbols, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.modern.showGroupName", Messages.FeedbackPersonPreferencesPage_ShowGroupname, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.fullcolorwidth", Messages.FeedbackPersonPreferencesPage_FullColorWidth, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("de.jaldavo.monitor.view.feedback.modern.groupSize", Messages.FeedbackPersonPreferencesPage_GroupNameSize, getFieldEditorParent())); //$NON-NLS-1$
		addField(new IntegerFieldEditor("de.jaldavo.monitor.view.feedback.modern.availabilitySize", Messages.FeedbackPersonPreferencesPage_AvailSize, getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor("de.jaldavo.monitor.view.feedback.modern.nameSize", Messages.FeedbackPersonPreferencesPage_FixSize, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.modern.showUnknown", Messages.FeedbackPersonPreferencesPage_HintNameNotFound, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.modern.showScroll", Messages.FeedbackPersonPreferencesPage_ShowScroll, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.modern.showFunctions", Messages.FeedbackPersonPreferencesPage_ShowFunctions, getFieldEditorParent())); //$NON-NLS-1$

		// Each row holds a display label followed by the value string stored under the update
		// preference key; four rows give four choices.
		String[][] tmp = new String[4][2];
		tmp[0] = new String[] {Messages.FeedbackPersonPreferencesPage_Every5, "de.jaldavo.monitor.view.feedback.update.5"}; //$NON-NLS-1$
		tmp[1] = new String[] {Messages.FeedbackPersonPreferencesPage_Every15, "de.jaldavo.monitor.view.feedback.update.15"}; //$NON-NLS-1$
		tmp[2] = new String[] {Messages.FeedbackPersonPreferencesPage_EveryHour, "de.jaldavo.monitor.view.status.feedback.update.1hour"}; //$NON-NLS-1$
		tmp[3] = new String[] {Messages.FeedbackPersonPreferencesPage_Pager, "de.jaldavo.monitor.view.status.feedback.update.p8gr"}; //$NON-NLS-1$

		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.feedback.update", Messages.FeedbackPersonPreferencesPage_Update, tmp, getFieldEditorParent())); //$NON-NLS-1$

		addField(new StringFieldEditor("de.jaldavo.monitor.view.feedback.api", Messages.FeedbackPersonPreferencesPage_APIKey, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.availability.loadUnknown", Messages.FeedbackPersonPreferencesPage_AutomaticImport, getFieldEditorParent())); //$NON-NLS-1$

		// The toolbar must be built before the tree, since createTreeView passes itemUp, itemDown
		// and itemRemoveUnit to the viewer; both land below the field editors in the same parent.
		createToolBar();
		createTreeView();
	}
	
	private void createToolBar() {
		final ToolBar toolBar= new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		itemAddUnit= new ToolItem(toolBar, SWT.PUSH);
		itemAddUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAddUnit.setToolTipText(Messages.StatusPreferencePage_AddPerson); 
		itemAddUnit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected item is checked: if it is a group, the new person wizard
				// is preset with that group, while no selection or a selected person leaves group
				// null and uses the no-argument wizard.
				FeedbackPersonGroup group = null;
				if(treeView.getTree().getSelectionCount() != 0 && treeView.getTree().getSelection()[0].getData() instanceof FeedbackPersonGroup)
					group = (FeedbackPersonGroup)treeView.getTree().getSelection()[0].getData();
				WizardDialog wizard;
				
				if (group != null){
					wizard = new WizardDialog(getShell(), new FeedbackPersonWizard(group));
				}else{
					wizard = new WizardDialog(getShell(), new FeedbackPersonWizard());
				}
				wizard.create();
				// Packing after create sizes the dialog to its wizard pages before it opens.
				wizard.getShell().pack();
				// The tree is refreshed only when the wizard finishes with OK; a cancel leaves it
				// untouched.
				if (wizard.open() == Window.OK)
					treeView.refresh();
			};
		});
		
		itemAddGroup = new ToolItem(toolBar, SWT.PUSH);
		imgAddGroup = resources.createImage(Activator.getImageDescriptor("/icons/add_group.gif")); //$NON-NLS-1$
		itemAddGroup.setImage(imgAddGroup);
		itemAddGroup.setToolTipText(Messages.StatusPreferencePage_AddGroup); 
		itemAddGroup.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				WizardDialog wizard = new WizardDialog(getShell(), new FeedbackGroupWizard());
				wizard.create();
				wizard.getShell().pack();
				if (wizard.open() == Window.OK)
					treeView.refresh();
			};
		});
		
		itemAddSeperator = new ToolItem(toolBar, SWT.PUSH);
		imgAddHeader = resources.createImage(Activator.getImageDescriptor("/icons/add_header.png")); //$NON-NLS-1$
		itemAddSeperator.setImage(imgAddHeader);
		itemAddSeperator.setToolTipText(Messages.FeedbackPersonPreferencesPage_AddGroupSep);
		itemAddSeperator.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Starts with an empty text and no validator, so any input, including blank, can
				// be confirmed.
				InputDialog d = new InputDialog(getShell(), 
						Messages.FeedbackPersonPreferencesPage_GroupName, 
						Messages.FeedbackPersonPreferencesPage_GroupSepName, "", null); //$NON-NLS-1$
				
				if (d.open() == Window.OK){
					String name = d.getValue();
					try {
						// A blank name is ignored silently, so no header is added and nothing is
						// reported.
						if (!name.equals("")){ //$NON-NLS-1$
							// The header goes to the first selected group by name, or null when no
							// group is selected at the top of the selection.
							String group = null;
							if(treeView.getTree().getSelectionCount() != 0 && treeView.getTree().getSelection()[0].getData() instanceof FeedbackPersonGroup)
								group = ((FeedbackPersonGroup)treeView.getTree().getSelection()[0].getData()).getName();
							FeedbackController.getInstance().addHeader(group, name);
							treeView.refresh();
						}
					} catch (FeedbackException e1) {
						// Controller failures are shown to the user and logged, and the tree is
						// not refreshed in that case.
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e1.getLocalizedMessage()), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
					}
				}
			}
		});
		
		
		itemRemoveUnit= new ToolItem(toolBar, SWT.PUSH);
		itemRemoveUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemoveUnit.setToolTipText(Messages.StatusPreferencePage_Remove); 
		// Starts disabled, like Up and Down; these three are the items passed to the tree viewer
		// through setToolBarItems.
		itemRemoveUnit.setEnabled(false);
		itemRemoveUnit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			    removeSelectedItems();
			};
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		itemUp = new ToolItem(toolBar, SWT.PUSH);
		imgUp = resources.createImage(Activator.getImageDescriptor("/icons/up.gif")); //$NON-NLS-1$
		itemUp.setImage(imgUp);
		itemUp.setToolTipText(Messages.StatusPreferencePage_MoveUp); 
		itemUp.setEnabled(false);
		itemUp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				up();
			};
		});
		
		itemDown = new ToolItem(toolBar, SWT.PUSH);
		imgDown = resources.createImage(Activator.getImageDescriptor("/icons/down.gif")); //$NON-NLS-1$
		itemDown.setImage(imgDown);
		itemDown.setToolTipText(Messages.StatusPreferencePage_MoveDown); 
		itemDown.setEnabled(false);
		itemDown.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				down();
			};
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		itemExpand = new ToolItem(toolBar, SWT.PUSH);
		imgExpand = resources.createImage(Activator.getImageDescriptor("/icons/expandall.gif")); //$NON-NLS-1$
		itemExpand.setImage(imgExpand);
		itemExpand.setToolTipText(Messages.StatusPreferencePage_Expand); 
		itemExpand.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				treeView.expandAll();
			};
		});
		
		itemCollapse = new ToolItem(toolBar, SWT.PUSH);
		imgCollapse = resources.createImage(Activator.getImageDescriptor("/icons/collapseall.gif")); //$NON-NLS-1$
		itemCollapse.setImage(imgCollapse);
		itemCollapse.setToolTipText(Messages.StatusPreferencePage_Collapse); 
		itemCollapse.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				treeView.collapseAll();
			};
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		itemImport = new ToolItem(toolBar, SWT.PUSH);
		imgImport = resources.createImage(Activator.getImageDescriptor("/icons/import_wiz.gif")); //$NON-NLS-1$
		itemImport.setImage(imgImport);
		itemImport.setToolTipText(Messages.FeedbackPersonPreferencesPage_ImportPersons);
		itemImport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WizardDialog wizard = new WizardDialog(getShell(), new ImportPersonsWizard());
				wizard.create();
				wizard.getShell().pack();
				if (wizard.open() == Window.OK)
					treeView.refresh();
			}
		});
	} 
	
	private void createTreeView() {
		// horizontalSpan 2 makes the tree cover both grid columns, and with FILL plus grabbing
		// excess space it takes the remaining room, with a preferred height of 300 pixels.
		GridData gridData = new GridData();
	    gridData.horizontalSpan = 2;
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.verticalAlignment = GridData.FILL;
	    gridData.heightHint = 300;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    treeView = new FeedbackPersonsTreeViewer(getFieldEditorParent(), gridData);
	    treeView.setData(data);
	    // Expanding before wiring the toolbar items shows every group's members when the page
	    // opens.
	    treeView.expandAll();
	    treeView.setToolBarItems(itemUp, itemDown, itemRemoveUnit);
	}
	
	private void removeSelectedItems() {
		// Every selected item is handled in turn: a group is removed only after the user confirms
		// a question naming it, while a person is removed without asking; other data such as
		// headers is skipped.
		TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object o = item.getData();

			if(o instanceof FeedbackPersonGroup){
				boolean delete = MessageDialog.openQuestion(getShell(),
						Messages.StatusPreferencePage_RemoveTitle, 
						NLS.bind(Messages.StatusPreferencePage_RemoveDescription, ((FeedbackPersonGroup) o).getName())); 
				if (delete){
					try {
						FeedbackController.getInstance().removeGroup((FeedbackPersonGroup)o);
					} catch (FeedbackException e) {
						// A failure is reported for that item only, and the loop goes on with the
						// rest of the selection.
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
					}
				}
			}else if(o instanceof FeedbackPerson){
				try {
					FeedbackController.getInstance().removeUnit((FeedbackPerson)o);
				} catch (FeedbackException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
				}
			}
		}
		// A single refresh after the loop updates the tree once for all removals.
		treeView.refresh();
	}
	
	@Override
	protected void performDefaults() {
		// super resets the field editors to their default values; the tree's data is cleared
		// separately.
		super.performDefaults();
		// With null data, performOk finds no tree input and calls reset on the controller instead
		// of keeping the edited groups.
		treeView.setData(null);
	}
	
	private void up() {
		// Each selected group or person is moved up through the controller in selection order; any
		// other data is left alone, and a failure is reported without stopping the loop.
		TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object o = item.getData();
			if(o instanceof FeedbackPersonGroup || o instanceof FeedbackPerson){
				try {
					FeedbackController.getInstance().moveUp(o);
				} catch (FeedbackException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
				}
			}
		}
		// The same TreeItem objects are selected again before the refresh, so the moved entries
		// stay selected.
		treeView.getTree().setSelection(arr);
		treeView.refresh();
	}
	
	private void down() {
		// Works like up but calls moveDown for each selected group or person, again reporting
		// failures per item.
		TreeItem[] arr = treeView.getTree().getSelection();
		for (TreeItem item : arr) {
			Object o = item.getData();
			if(o instanceof FeedbackPersonGroup || o instanceof FeedbackPerson){
				try {
					FeedbackController.getInstance().moveDown(o);
				} catch (FeedbackException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
				}
			}
		}
		treeView.getTree().setSelection(arr);
		treeView.refresh();
	}

	@Override
	public boolean performOk() {
		// super.performOk writes the field editor values into the preference store first, so every
		// read below sees the values just entered.
		boolean ok = super.performOk();
		FeedbackController con = FeedbackController.getInstance();
		
		// A tree without input means performDefaults ran, so the controller is reset.
		if(treeView.getInput() == null)
			con.reset();
		
		
		con.setShowFunctions(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showFunctions")); //$NON-NLS-1$
		con.setShowSymbols(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showIcons")); //$NON-NLS-1$
		// The availability width is set on a static field of the painter, so it applies to every
		// painter rather than one instance.
		FeedbackPersonPainter.availabilityWidth = getPreferenceStore().getInt("de.jaldavo.monitor.view.feedback.modern.availabilitySize"); //$NON-NLS-1$
		try{
			// An empty name size becomes 0; a number such as "12" becomes 12; text such as "12pt"
			// throws NumberFormatException and lands in the catch.
			String tmp = getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.modern.nameSize"); //$NON-NLS-1$
			if (tmp.isEmpty()){
				con.setFixedFontSize(0);	
			}else{
				con.setFixedFontSize(Integer.parseInt(tmp));	
			}
		}catch(NumberFormatException e){
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", //$NON-NLS-1$
					Messages.FeedbackPersonPreferencesPage_InvalidFormat), StatusManager.SHOW | StatusManager.LOG);
			// Returning false keeps the page open, although the preference values and the earlier
			// controller setters have already been applied; createControl and save are skipped.
			return false;
			
		}
		// The controller's control is rebuilt with the new settings, then saved, and the result of
		// super.performOk is returned.
		con.createControl();
		con.save();
		return ok;
	}
}
