/*
 * Preference page for priority settings: five stored boolean options, two hide checkboxes, two
 * source-field combos with a free-text fallback, an extra text field with a display mode, and a
 * tree of AAO keywords whose units are grouped by priority level. The keyword list comes from
 * AaoController and is kept in data. The tree, the label provider and the toolbar actions all work
 * on that list in place, and performOk saves and reloads it through the controller. init must run
 * before createFieldEditors, because it loads the store and the two source strings that the combos
 * select from. Each time the page is shown, setData rebuilds every keyword's list of units without
 * a priority, and the tree is then refreshed.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.enums.EFieldMode;
import de.jaldavo.monitor.view.status.helper.AAOTreeViewerSorter;
import de.jaldavo.monitor.view.status.preferences.provider.AAOTreeContentProvider;
import de.jaldavo.monitor.view.status.preferences.provider.AAOTreeLabelProvider;
import de.jaldavo.monitor.view.status.preferences.provider.AAOTreeSelectionProvider;
import de.jaldavo.monitor.view.status.wizards.aao.AAOWizard;
import de.jaldavo.monitor.view.status.wizards.priority.ImportWizardPriority;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class PrioPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	/**
	 * Remove, up and down start disabled and are switched by the AAOTreeSelectionProvider
	 * registered in createTreeView; up() also enables up and down itself after it reselects a
	 * unit.
	 */
	private ToolItem  itemAddAAO, itemAddDefault, itemRemoveAAO, itemUp, itemDown, itemExpand, itemCollapse, itemImport;

	private TreeViewer treeView;

	private SourceCombo sourceCombo;

	private SourceCombo conditionSourceCombo;

	private Button btnHide;

	private Button btnHideStatus3;

	private Combo comboMode;

	/**
	 * Chosen source field name, read from the store in init and changed by sourceCombo's listener
	 * or its input dialog; it is written back only in performOk, so Cancel discards the change.
	 */
	private String textSource;

	/**
	 * Same life cycle as textSource, but for the condition combo and its own store key.
	 */
	private String conditionSource;

	private Text txtAdditional;

	private AAOTreeLabelProvider treeLabelProvider = new AAOTreeLabelProvider();
	private AAOTreeContentProvider treeContentProvider = new AAOTreeContentProvider();
	/**
	 * Keyword list fetched from AaoController in createTreeView; it is the tree's input and the
	 * label provider's data, and removal and performDefaults change it in place.
	 */
	private List<AAOKeyword> data;

	/**
	 * Bound to the field editor parent, so the images it creates are disposed together with that
	 * composite; the Image fields below only keep handles to them.
	 */
	private LocalResourceManager resources;
	private Image upImage;
	private Image downImage;
	private Image expandImage;
	private Image collapseImage;
	private Image importImage;


	public PrioPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription(Messages.PrioPreferencePage_Desc);
	}




	/**
	 * Runs on every show and hide of the page, so the no-priority lists are recomputed against the
	 * current unit list each time; it needs createFieldEditors to have built treeView already.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		setData();
		updateTreeView();
	}

	/**
	 * Called before any control exists; the two source strings must be loaded here because
	 * createFieldEditors uses them to pick the initial combo entries.
	 */
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		textSource = getPreferenceStore().getString("de.jaldavo.monitor.view.status.field");
		conditionSource = getPreferenceStore().getString("de.jaldavo.monitor.view.status.condition");
	}

	@Override
	protected void createFieldEditors() {

		resources = new LocalResourceManager(JFaceResources.getResources(), this.getFieldEditorParent());

		// Field editors load and store their keys themselves; every widget created by hand below
		// is not a field editor, so performOk must write its value explicitly.
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.prio.setC", Messages.PrioPreferencePage_AAO_StatusC, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.order", Messages.StatusPreferencePage_Order, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.prio.ignore6", Messages.PrioPreferencePage_IgnoreStatus6, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.prio.extern", Messages.PrioPreferencePage_External, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.status.match", Messages.PrioPreferencePage_Match, getFieldEditorParent()));

		btnHide = new Button(getFieldEditorParent(), SWT.CHECK);
		btnHide.setText(Messages.PrioPreferencePage_Hide);
		btnHide.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.hide"));
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		gridData.horizontalSpan = 2;
		btnHide.setLayoutData(gridData);
		// Checking or unchecking "hide" enables or disables the dependent status-3 option in the
		// same step.
		btnHide.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				super.widgetSelected(e);
				btnHideStatus3.setEnabled(btnHide.getSelection());
			}
		});

		btnHideStatus3 = new Button(getFieldEditorParent(), SWT.CHECK);
		btnHideStatus3.setText(Messages.PrioPreferencePage_HideAtStatus3);
		btnHideStatus3.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.status.hide.status"));
		// Start the sub-option in the enable state that matches the stored hide value; its
		// selection is still stored in performOk even while it is disabled.
		btnHideStatus3.setEnabled(btnHide.getSelection());
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 15;
		btnHideStatus3.setLayoutData(gridData);

		// Two-column grid holding label and control pairs: source field, condition field, extra
		// field and mode.
		final Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		c.setLayoutData(gridData);
		c.setLayout(new GridLayout(2, false));

		final Label sourceComboLabel = new Label(c, SWT.NONE);
		sourceComboLabel.setText(Messages.PrioPreferencePage_Field);
		// Following the InputDialog contract, a returned message marks the input invalid and null
		// accepts it, so an empty field name cannot be confirmed.
		final IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(final String newText) {
				if (newText.equals("")) { //$NON-NLS-1$
					return Messages.PrioPreferencePage_Validator;
				}
				return null;
			}
		};
		sourceCombo = new SourceCombo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				super.widgetSelected(e);
				// The last combo entry serves as the custom entry. Choosing it opens a dialog
				// prefilled with the current textSource. Cancel keeps the old value even though
				// the combo stays on the last entry. Any other entry maps directly through
				// getSource.
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1) {
					final InputDialog dlg = new InputDialog(getShell(), 
							Messages.PrioPreferencePage_DialogTitle, 
							Messages.PrioPreferencePage_DialogMessage, 
							textSource, validator);
					if (dlg.open() == Window.OK) {
						// User clicked OK; take the input as source field
						textSource = dlg.getValue();
					}
				} else {
					textSource = sourceCombo.getSource();
				}
			}
		});
		// A stored name that is not one of the combo entries yields -1. The last (custom) entry is
		// then shown and textSource keeps the custom string; for example, a stored value "X" that
		// is not listed leaves textSource "X" with the last entry selected.
		int index = sourceCombo.getIndexFromCombo(textSource);
		if (index == -1) {
			sourceCombo.select(sourceCombo.getItemCount() - 1);
		} else {
			sourceCombo.select(index);
		}

		final Label conditionSourceComboLabel = new Label(c, SWT.NONE);
		conditionSourceComboLabel.setText(Messages.PrioPreferencePage_AdditionalField);
		conditionSourceCombo = new SourceCombo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		conditionSourceCombo.setLayoutData(gridData);
		conditionSourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				super.widgetSelected(e);
				if (conditionSourceCombo.getSelectionIndex() == conditionSourceCombo.getItemCount() - 1) {
					final InputDialog dlg = new InputDialog(getShell(), 
							Messages.PrioPreferencePage_DialogTitle, 
							Messages.PrioPreferencePage_DialogMessage, 
							conditionSource, validator);
					if (dlg.open() == Window.OK) {
						// User clicked OK; take the input as condition field
						conditionSource = dlg.getValue();
					}
				} else {
					conditionSource = conditionSourceCombo.getSource();
				}
			}
		});
		// Same fallback as for sourceCombo: an unknown stored condition selects the last entry and
		// keeps conditionSource as it is.
		index = conditionSourceCombo.getIndexFromCombo(conditionSource);
		if (index == -1) {
			conditionSourceCombo.select(conditionSourceCombo.getItemCount() - 1);
		} else {
			conditionSourceCombo.select(index);
		}

		final Label lblAdd = new Label(c, SWT.NONE);
		lblAdd.setText(Messages.PrioPreferencePage_EinsatzField);
		txtAdditional = new Text(c, SWT.BORDER);
		txtAdditional.setText(getPreferenceStore().getString("de.jaldavo.monitor.view.status.prio.additional"));
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		txtAdditional.setLayoutData(gridData);
		
		final Label lblAdditionalMode = new Label(c, SWT.NONE);
		lblAdditionalMode.setText(Messages.PrioPreferencePage_FieldMode);
		comboMode = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The switch below places the modes at positions 0, 1 and 2 in this order, and performOk
		// converts the selected index back with EFieldMode.fromIndex, so the order here and in
		// both conversions must agree.
		String[] items = { Messages.PrioPreferencePage_NameAndAddress, Messages.PrioPreferencePage_Name, Messages.PrioPreferencePage_Address };
		comboMode.setItems(items);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalAlignment=GridData.FILL;
		comboMode.setLayoutData(gridData);
		// The stored string is an enum constant name, written by performOk with name(), so valueOf
		// reads back exactly what was saved; the default branch leaves the combo without a
		// selection.
		EFieldMode currentMode = EFieldMode.valueOf(getPreferenceStore().getString("de.jaldavo.monitor.view.status.prio.additional.mode"));
		switch(currentMode){		
		case NAME_AND_ADDRESS:	comboMode.select(0); break;
		case NAME:				comboMode.select(1); break;
		case ADDRESS:			comboMode.select(2); break;
		default:				break;
		}

		// The toolbar must exist before the tree, because createTreeView hands itemRemoveAAO,
		// itemUp and itemDown to the selection listener.
		createToolBar();
		createTreeView();
	}

	/**
	 * Builds the toolbar above the tree; each item's handler either opens a wizard and refreshes
	 * on OK, or edits the keyword list directly and then refreshes.
	 */
	private void createToolBar() {
		final ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);

		itemAddAAO = new ToolItem(toolBar, SWT.PUSH);
		itemAddAAO.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAddAAO.setToolTipText(Messages.PrioPreferencePage_AddAAO);
		itemAddAAO.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// AAOWizard without a keyword is used for adding; create and pack before open so
				// the shell is sized to its content, and the tree is refreshed only when the
				// wizard ends with OK.
				final WizardDialog wizard = new WizardDialog(getShell(), new AAOWizard());
				wizard.create();
				wizard.getShell().pack();
				if(wizard.open() == Window.OK){
					updateTreeView();
				}
			}
		});

		itemAddDefault = new ToolItem(toolBar, SWT.PUSH);
		itemAddDefault.setImage(resources.createImage(Activator.getImageDescriptor("/icons/add_default.png")));
		itemAddDefault.setToolTipText(Messages.PrioPreferencePage_AddDefaultAAO);
		itemAddDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The static HAS_DEFAULT flag allows only one default keyword; removeSelectedItems
				// clears it when the default is deleted, so this action works again afterwards.
				if(AAOKeyword.HAS_DEFAULT){
					MessageDialog.openWarning(getShell(), Messages.PrioPreferencePage_DefaultAAOExistsTitle, Messages.PrioPreferencePage_DefaultAAOExistsDesc);
					return;
				}
				try {
					// Built with seven true flags and the name "Default", then given every unit of
					// every status group, each added with -1 as the second argument of addUnit.
					AAOKeyword defaultAAO = new AAOKeyword(new boolean[]{true,true,true,true,true,true,true}, "Default");
					for(StatusGroup group : StatusController.getInstance().getListOfStatusGroups()){
						for(StatusUnit unit : group.getUnits()){
							defaultAAO.addUnit(unit, -1);
						}
					}
					// Added to the controller's list and shown through a plain refresh of the
					// tree.
					AaoController.getInstance().getAAOKeywords().add(defaultAAO);
					updateTreeView();
				} catch (StatusException e1) {
				}
			}
		});

		itemRemoveAAO = new ToolItem(toolBar, SWT.PUSH);
		itemRemoveAAO.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemoveAAO.setToolTipText(Messages.PrioPreferencePage_RemoveAAO);
		itemRemoveAAO.setEnabled(false);
		itemRemoveAAO.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				removeSelectedItems();
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemUp = new ToolItem(toolBar, SWT.PUSH);
		upImage = resources.createImage(Activator.getImageDescriptor("/icons/up.gif"));
		itemUp.setImage(upImage);
		itemUp.setToolTipText(Messages.StatusPreferencePage_MoveUp);
		itemUp.setEnabled(false);
		itemUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				up();
			}
		});

		itemDown = new ToolItem(toolBar, SWT.PUSH);
		downImage = resources.createImage(Activator.getImageDescriptor("/icons/down.gif"));
		itemDown.setImage(downImage);
		itemDown.setToolTipText(Messages.StatusPreferencePage_MoveDown);
		itemDown.setEnabled(false);
		itemDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				down();
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemExpand = new ToolItem(toolBar, SWT.PUSH);
		expandImage = resources.createImage(Activator.getImageDescriptor("/icons/expandall.gif"));
		itemExpand.setImage(expandImage);
		itemExpand.setToolTipText(Messages.StatusPreferencePage_ExpandAll);
		itemExpand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				treeView.expandAll();
			}
		});

		itemCollapse = new ToolItem(toolBar, SWT.PUSH);
		collapseImage = resources.createImage(Activator.getImageDescriptor("/icons/collapseall.gif"));
		itemCollapse.setImage(collapseImage);
		itemCollapse.setToolTipText(Messages.StatusPreferencePage_CollapseAll);
		itemCollapse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				treeView.collapseAll();
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		itemImport = new ToolItem(toolBar, SWT.PUSH);
		importImage = resources.createImage(Activator.getImageDescriptor("/icons/import_wiz.gif"));
		itemImport.setImage(importImage);
		itemImport.setToolTipText(Messages.PrioPreferencePage_ImportSettings);
		itemImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final WizardDialog wizard = new WizardDialog(getShell(), new ImportWizardPriority());
				wizard.create();
				wizard.getShell().pack();
				if(wizard.open() == Window.OK){
					updateTreeView();
				}
			}
		});
	}

	private void createTreeView() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.heightHint = 300;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		treeView = new TreeViewer(getFieldEditorParent());
		treeView.setContentProvider(treeContentProvider);
		treeView.setLabelProvider(treeLabelProvider);
		// The listener receives the three items it enables or disables according to what is
		// selected in the tree.
		treeView.addSelectionChangedListener(new AAOTreeSelectionProvider(itemRemoveAAO, itemUp, itemDown, treeView));
		treeView.getTree().setLayoutData(gridData);
		// Only a double-click on a keyword node opens the editing wizard for that keyword;
		// priority and unit nodes are ignored, and only the first selected item is looked at.
		treeView.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				Object source = event.getSource();
				if (source instanceof TreeViewer) {
					TreeViewer viewer = ((TreeViewer) source);
					if (viewer.getTree().getSelection().length > 0) {
						TreeItem item = viewer.getTree().getSelection()[0];
						source = item.getData();
						if (source instanceof AAOKeyword) {
							AAOKeyword keyword = (AAOKeyword) source;
							final WizardDialog wizard = new WizardDialog(getShell(), new AAOWizard(keyword));
							wizard.create();
							wizard.getShell().pack();
							if(wizard.open() == Window.OK){
								updateTreeView();
							}
						}
					}
				}
			}
		});
		// data must be assigned before setData, which passes it to the viewer and the label
		// provider; the comparator fixes the display order of the nodes.
		data = AaoController.getInstance().getAAOKeywords();
		treeView.setComparator(new AAOTreeViewerSorter());
		setData();
		treeView.getTree().addControlListener(new ControlAdapter() {			
			@Override
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				GridData tmpGridData = (GridData) treeView.getTree().getLayoutData();
				tmpGridData.heightHint = treeView.getTree().getParent().getBounds().x;
			}
		});
		treeView.expandToLevel(1);
	}

	private void updateTreeView() {
		// Returns once the tree widget has been disposed, because refreshing a viewer on a
		// disposed tree would fail.
		if(treeView.getTree().isDisposed()){
			return;
		}
		treeView.refresh();
	}

	/**
	 * Asks once for each selected keyword and ignores priority and unit nodes. Deleting the
	 * default keyword clears HAS_DEFAULT, so the add-default action is allowed again. The tree is
	 * refreshed once after the whole loop.
	 */
	private void removeSelectedItems() {
		final TreeItem[] arr = treeView.getTree().getSelection();
		for (final TreeItem item : arr) {
			Object o = item.getData();
			if (o instanceof AAOKeyword) {
				boolean delete = MessageDialog.openQuestion(getShell(), Messages.StatusPreferencePage_DeleteTitle, 
						NLS.bind(Messages.PrioPreferencePage_RemoveQuestion, o));

				if (delete) {
					final AAOKeyword k = (AAOKeyword) o;
					if (k.isDefault()) {
						AAOKeyword.HAS_DEFAULT = false;
					}
					data.remove(o);
				}
			}
		}
		updateTreeView();
	}


	@Override
	protected void performDefaults() {
		super.performDefaults();

		// Keeps only the first default keyword and drops all others; for example [A, Default, B]
		// becomes [Default], and [A, B] becomes a newly built Default holding every unit.
		List<AAOKeyword> k = new ArrayList<>();
		for(AAOKeyword key : data){
			if(key.isDefault()){
				k.add(key);
				break;
			}
		}
		data.clear();
		data.addAll(k);
		if(data.size() == 0){
			try {
				AAOKeyword defaultAAO = new AAOKeyword(new boolean[]{true,true,true,true,true,true,true}, "Default");
				for(StatusGroup group : StatusController.getInstance().getListOfStatusGroups()){
					for(StatusUnit unit : group.getUnits()){
						defaultAAO.addUnit(unit, -1);
					}
				}
				data.add(defaultAAO);
			} catch (StatusException e) {
			}
		}
		setData();
		updateTreeView();
	}

	/**
	 * The tree input and the label provider get the same list. For each keyword, every known unit
	 * it does not contain is put into slot 5, sorted by name. For example, with units {U1, U2, U3}
	 * and a keyword containing U2, slot 5 becomes [U1, U3].
	 */
	private void setData(){
		treeView.setInput(data);
		treeLabelProvider.setData(data);
		List<StatusUnit> allUnits = StatusController.getInstance().getListOfStatusUnits();
		data.forEach(aao -> {
			// A new set is built for each keyword because removeAll changes it; duplicates
			// collapse and membership relies on StatusUnit's equals and hashCode.
			Set<StatusUnit> allUnitsAsHashSet = new HashSet<>(allUnits);
			Set<StatusUnit> unitsInAAOAsHashSet = new HashSet<>(aao.getUnitsInAAO());
			allUnitsAsHashSet.removeAll(unitsInAAOAsHashSet);

			// Index 5 holds the units without a priority
			List<StatusUnit> unitsWithNoPrio = aao.getUnits()[5];
			unitsWithNoPrio.clear();
			unitsWithNoPrio.addAll(allUnitsAsHashSet);
			Collections.sort(unitsWithNoPrio, (first,second) -> (first.getName().compareTo(second.getName())));
		});
	}

	/**
	 * Moves each selected unit one priority up through its keyword. A unit's item sits under a
	 * priority item, which sits under the keyword item, hence the two getParentItem calls. The
	 * keyword, name and new priority of the last unit moved are kept so the unit can be selected
	 * again after the refresh.
	 */
	private void up(){
		final TreeItem[] arr = treeView.getTree().getSelection();
		AAOKeyword keyword = null;

		int newPrio = 0;
		String unitName = null;

		for (final TreeItem item : arr) {
			final Object o = item.getData();

			if(o instanceof StatusUnit){
				try {
					final StatusUnit unit = (StatusUnit) o;
					unitName = unit.getName();
					keyword = (AAOKeyword)item.getParentItem().getParentItem().getData();
					newPrio = keyword.movePrioUp(unit);
				} catch (final StatusException e) {
					StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}

		updateTreeView();

		//Reselect old content
		for(int i = 0; i < treeView.getTree().getItemCount(); i++){
			TreeItem it = treeView.getTree().getItem(i);
			if(it.getData().equals(keyword)){
				for(int ii = 0; ii < it.getItemCount(); ii++){
					TreeItem prio = it.getItem(ii);
					prio.setExpanded(true);
				}
			}
		}

		// A second refresh lets the viewer build the child items of the priority nodes that were
		// just expanded, so the lookup below can find the moved unit.
		updateTreeView();

		for(int i = 0; i < treeView.getTree().getItemCount(); i++){
			TreeItem it = treeView.getTree().getItem(i);
			if(it.getData().equals(keyword)){
				// Priority nodes are treated as 1-based, so a unit moved to priority 2 is searched
				// under child index 1; the first unit whose label equals the remembered name is
				// selected.
				TreeItem pri = it.getItem(newPrio-1);
				for(int ii = 0; ii < pri.getItemCount(); ii++){
					if(pri.getItem(ii).getText().equals(unitName)){
						treeView.getTree().setSelection(pri.getItem(ii));
						treeView.getTree().showSelection();
						// Selecting a unit from code sends no selection event, so the listener
						// does not run and the up and down items are enabled here directly.
						itemDown.setEnabled(true);
						itemUp.setEnabled(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Same steps as up(), but it uses movePrioDown; after reselecting it leaves the toolbar items'
	 * enabled state unchanged.
	 */
	private void down(){
		final TreeItem[] arr = treeView.getTree().getSelection();
		AAOKeyword keyword = null;

		int newPrio = 0;
		String unitName = null;

		for (final TreeItem item : arr) {
			final Object o = item.getData();
			if (o instanceof StatusUnit) {
				try {
					final StatusUnit unit = (StatusUnit) o;
					unitName = unit.getName();
					keyword = (AAOKeyword)item.getParentItem().getParentItem().getData();
					newPrio = keyword.movePrioDown(unit);
				} catch (final StatusException e) {
					StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		}
		updateTreeView();
		for(int i = 0; i < treeView.getTree().getItemCount(); i++){
			TreeItem it = treeView.getTree().getItem(i);
			if(it.getData().equals(keyword)){
				for(int ii = 0; ii < it.getItemCount(); ii++){
					TreeItem prio = it.getItem(ii);
					prio.setExpanded(true);
				}
			}
		}
		updateTreeView();
		for(int i = 0; i < treeView.getTree().getItemCount(); i++){
			TreeItem it = treeView.getTree().getItem(i);
			if(it.getData().equals(keyword)){
				TreeItem pri = it.getItem(newPrio-1);
				for(int ii = 0; ii < pri.getItemCount(); ii++){
					if(pri.getItem(ii).getText().equals(unitName)){
						treeView.getTree().setSelection(pri.getItem(ii));
						treeView.getTree().showSelection();
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean performOk() {
		// super.performOk stores the field editor values first; the controls created by hand are
		// written to the store below.
		boolean ok = super.performOk();
		final IPreferenceStore store = getPreferenceStore();
		store.setValue("de.jaldavo.monitor.view.status.field", textSource);
		store.setValue("de.jaldavo.monitor.view.status.hide", btnHide.getSelection());
		store.setValue("de.jaldavo.monitor.view.status.hide.status", btnHideStatus3.getSelection());
		store.setValue("de.jaldavo.monitor.view.status.condition", conditionSource);
		store.setValue("de.jaldavo.monitor.view.status.prio.additional", txtAdditional.getText());
		int indexMode = comboMode.getSelectionIndex();
		// The combo index is converted back to an enum constant, and its name is stored so that
		// createFieldEditors can read it back with valueOf.
		EFieldMode fieldMode = EFieldMode.fromIndex(indexMode);
		store.setValue("de.jaldavo.monitor.view.status.prio.additional.mode", fieldMode.name());
		
		// Keyword and unit edits made on this page reach storage only here, by saving through the
		// controller and then reloading its data.
		AaoController.getInstance().save();
		AaoController.getInstance().reload();
		return ok;
	}


}
