/*
 * Edits the function feedback display options and an ordered list of function groups, each holding
 * function entries or spacers. Field editors cover two hide flags, alignment and font size, and a
 * toolbar plus tree edit the groups. init fetches the group list from FunctionController. Toolbar
 * actions and the function wizard change that list or its entries, then refresh the tree, while
 * moving up or down goes through FunctionController. performOk copies the stored options into
 * static fields of FeedbackController, asks it to create its control again and has
 * FunctionController save.
 */
package de.jaldavo.monitor.view.feedback.pref;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FunctionController;
import de.jaldavo.monitor.view.feedback.data.FunctionGroup;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionAlignment;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionStatusType;
import de.jaldavo.monitor.view.feedback.wizards.functions.FunctionWizard;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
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

public class FunctionPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Toolbar buttons kept as fields so SelectionProvider can enable or disable them as the tree
	 * selection changes.
	 */
	private ToolItem itemAddGroup;
	private ToolItem itemAddUnit;
	private ToolItem itemRemoveUnit;
	
	private ToolItem itemUp;
	private ToolItem itemDown;
	private ToolItem itemAddSpacer;
	
	private TreeViewer treeView;
	/**
	 * Images made through resources are released together with the field editor parent, so this
	 * class never disposes them itself.
	 */
	private Image imgUp;
	private Image imgDown;
	
	private Image imgAddGroup;
	private Image imgSpacer;
	private Image imgAddSpacer;
	
	/**
	 * Owns every image this page creates; it is built in createFieldEditors before any toolbar
	 * item needs an image.
	 */
	private LocalResourceManager resources;
	
	/**
	 * Root of the tree: toolbar actions add and remove groups on this list object directly, and
	 * the tree uses it as its input.
	 */
	private List<FunctionGroup> data;
	
	/**
	 * GRID lays out each field editor in a label/control row; the tree spans both columns to
	 * match.
	 */
	public FunctionPreferencePage() {
		super(GRID);
		setDescription(Messages.FunctionPreferencePage_Description);
	}

	/**
	 * The workbench calls init before createFieldEditors, so data is set before createTreeView
	 * passes it to the tree as input.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		data = FunctionController.getInstance().getListOfGroups();
	}
	
	@Override
	protected void createFieldEditors() {
		// imgSpacer is made here, before the tree exists, because the label provider returns it
		// for spacer entries.
		resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());
		imgSpacer = resources.createImage(Activator.getImageDescriptor("/icons/disabled_co.gif")); //$NON-NLS-1$
		imgAddSpacer = resources.createImage(Activator.getImageDescriptor("/icons/add_spacer.png")); //$NON-NLS-1$
		
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.function.hideNotAvailable", Messages.FunctionPreferencePage_HideNotAvailable, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.function.hideNo", Messages.FunctionPreferencePage_HideNo, getFieldEditorParent())); //$NON-NLS-1$
		
		// Each row pairs a shown label with the value stored; performOk only checks whether the
		// stored value ends with "center".
		String[][] tmp = new String[2][2];
		tmp[0] = new String[]{Messages.FunctionPreferencePage_Center, "de.jaldavo.monitor.view.feedback.function.align.center"}; //$NON-NLS-1$
		tmp[1] = new String[]{Messages.FunctionPreferencePage_Left, "de.jaldavo.monitor.view.feedback.function.align.left"}; //$NON-NLS-1$
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.feedback.function.align", Messages.FunctionPreferencePage_Alignment, tmp, getFieldEditorParent())); //$NON-NLS-1$
		// Font size is free text here; it is checked and parsed only in performOk.
		addField(new StringFieldEditor("de.jaldavo.monitor.view.feedback.function.fontSize", Messages.FunctionPreferencePage_FontSize, getFieldEditorParent())); //$NON-NLS-1$
		
		// The toolbar is built first so its items exist before any tree selection event reaches
		// SelectionProvider, and so it sits above the tree in the grid.
		createToolBar();
		createTreeView();
	}
	
	private void createToolBar() {
		
		ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		
		itemAddUnit = new ToolItem(toolBar, SWT.PUSH);
		itemAddUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAddUnit.setToolTipText(Messages.FunctionPreferencePage_Add);
		itemAddUnit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A group is passed to the wizard only when exactly one item is selected and that
				// item is a group; otherwise the wizard gets none.
				FunctionWizard wiz = new FunctionWizard();
				WizardDialog wizard = new WizardDialog(getShell(), wiz);
				TreeItem[] items = treeView.getTree().getSelection();
				if(items.length == 1) {
					Object data = items[0].getData();
					if(data instanceof FunctionGroup)
						wiz.setFunctionGroup((FunctionGroup) data);
				}
				
				// create() builds the dialog shell so pack() can size it before open blocks until
				// the dialog closes.
				wizard.create();
				wizard.getShell().pack();
				if(wizard.open() == WizardDialog.OK) {
					updateTreeView();
				}
			}
		});

		
		itemAddGroup = new ToolItem(toolBar, SWT.PUSH);
		imgAddGroup = resources.createImage(Activator.getImageDescriptor("/icons/add_group.gif")); //$NON-NLS-1$
		itemAddGroup.setImage(imgAddGroup);
		itemAddGroup.setToolTipText(Messages.FunctionPreferencePage_AddGroup);
		itemAddGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new group is empty and goes to the end of the list, so it becomes the last
				// tree node.
				data.add(new FunctionGroup());
				updateTreeView();
			}
		});
		
		itemAddSpacer = new ToolItem(toolBar, SWT.PUSH);
		itemAddSpacer.setImage(imgAddSpacer);
		itemAddSpacer.setToolTipText(Messages.FunctionPreferencePage_AddPlaceholder);
		itemAddSpacer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected item counts. A selected group gets the spacer; a
				// selected entry or no selection sends it to the first group. For example,
				// selecting an entry in the second group still adds the spacer to the first group.
				FunctionGroup group = null;
				if(treeView.getTree().getSelectionCount() != 0) {
					
					TreeItem item = treeView.getTree().getSelection()[0];
					Object source = item.getData();
					if(source instanceof FunctionGroup) {
						group = (FunctionGroup) source;
						group.addFunctionEntry(new FunctionStatus(EFunctionStatusType.SPACER));
					} 
					else {
						// With no groups yet, one is made so data.get(0) below cannot fail.
						if(data.isEmpty()) {
							data.add(new FunctionGroup());
						}
						
						data.get(0).addFunctionEntry(new FunctionStatus(EFunctionStatusType.SPACER));
					}
				} 
				else {
					if(data.isEmpty()) {
						data.add(new FunctionGroup());
					}
					
					data.get(0).addFunctionEntry(new FunctionStatus(EFunctionStatusType.SPACER));
				}
				
				updateTreeView();
			}
		});
		
		itemRemoveUnit = new ToolItem(toolBar, SWT.PUSH);
		itemRemoveUnit.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemoveUnit.setToolTipText(Messages.FunctionPreferencePage_Delete);
		// Remove, up and down start disabled because nothing is selected yet; SelectionProvider
		// turns them on.
		itemRemoveUnit.setEnabled(false);
		itemRemoveUnit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedItems();
			}
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		itemUp = new ToolItem(toolBar, SWT.PUSH);
		imgUp = resources.createImage(Activator.getImageDescriptor("/icons/up.gif")); //$NON-NLS-1$
		itemUp.setImage(imgUp);
		itemUp.setToolTipText(Messages.FunctionPreferencePage_Up);
		itemUp.setEnabled(false);
		itemUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				up();
			}
		});
		
		itemDown = new ToolItem(toolBar, SWT.PUSH);
		imgDown = resources.createImage(Activator.getImageDescriptor("/icons/down.gif")); //$NON-NLS-1$
		itemDown.setImage(imgDown);
		itemDown.setToolTipText(Messages.FunctionPreferencePage_Down);
		itemDown.setEnabled(false);
		itemDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				down();
			}
		});
	}
	
	/**
	 * The tree fills the remaining width and height, asking for 300 pixels of height, and spans
	 * the two grid columns.
	 */
	private void createTreeView() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.heightHint = 300;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
		treeView = new TreeViewer(getFieldEditorParent());
		treeView.setContentProvider(new TreeContentProvider());
		treeView.setLabelProvider(new FileTreeLabelProvider());
		treeView.addSelectionChangedListener(new SelectionProvider());
		treeView.getTree().setLayoutData(gridData);
		// The input is the same list the toolbar changes, so a refresh is enough to show an
		// addition or removal.
		treeView.setInput(data);
		treeView.addDoubleClickListener(new IDoubleClickListener() {
					
					@Override
					public void doubleClick(DoubleClickEvent event) {
						// Only the first selected item is edited. Spacers return early because
						// they carry no function for the wizard to edit.
						Object source = event.getSource();
						if(source instanceof TreeViewer) {
							TreeViewer viewer = (TreeViewer) source;
							if(viewer.getTree().getSelection().length > 0) {
								TreeItem item = viewer.getTree().getSelection()[0];
								source = item.getData();
								if(source instanceof FunctionStatus) {
									FunctionStatus unit = (FunctionStatus) source;
									if(unit.getFunctionType() == EFunctionStatusType.SPACER)
										return;
									
									// The wizard edits this entry; the tree is refreshed only when
									// the dialog ends with OK.
									WizardDialog wizard = new WizardDialog(getShell(), new FunctionWizard(unit));
									wizard.create();
									wizard.getShell().pack();
									
									if(wizard.open() == WizardDialog.OK) {
										updateTreeView();
									}
								}
							}
						}
					}
				});
		// expandAll runs only here; updateTreeView only calls refresh.
		treeView.expandAll();
	}

	/**
	 * Every change on the page ends here; refresh asks TreeContentProvider again for the children
	 * of the unchanged input.
	 */
	private void updateTreeView() {
		treeView.refresh();
	}	
	
	/**
	 * Groups are removed from data by index. An entry is removed from each group whose entry list
	 * contains it, so the search looks at every group.
	 */
	private void removeSelectedItems() {
		for(TreeItem item : treeView.getTree().getSelection()) {
			Object o = item.getData();
			if(o instanceof FunctionGroup) {
				FunctionGroup g = (FunctionGroup) o;
				// A group not found, for example one already removed earlier in the same loop,
				// gives -1 and is skipped.
				int index = data.indexOf(g);
				if(index >= 0)
					data.remove(index);
			} 
			else if(o instanceof FunctionStatus) {				
				for(FunctionGroup gr : data) {
					if(gr.getFunctionEntries().contains(o)) {
						gr.getFunctionEntries().remove(o);
					}
				}
			}
		}
		
		updateTreeView();
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		data.clear();
		treeView.setInput(data);
	}
	
	/**
	 * Selected groups and entries are moved one by one through FunctionController. The selection
	 * is taken before the moves and set again before the refresh. SelectionProvider enables this
	 * button only for a single selection.
	 */
	private void up() {
		TreeItem[] selection = treeView.getTree().getSelection();
		for(TreeItem item : selection) {
			Object o = item.getData();
			if(o instanceof FunctionGroup || o instanceof FunctionStatus)
				FunctionController.getInstance().moveUp(o);
		}
		
		treeView.getTree().setSelection(selection);
		updateTreeView();
	}
	
	/**
	 * Same as up(), but each selected group or entry is moved down.
	 */
	private void down() {
		TreeItem[] selection = treeView.getTree().getSelection();
		for(TreeItem item : selection) {
			Object o = item.getData();
			if(o instanceof FunctionGroup || o instanceof FunctionStatus)
				FunctionController.getInstance().moveDown(o);
		}
		
		treeView.getTree().setSelection(selection);
		updateTreeView();
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		
		FeedbackController.HIDE_FEEDBACK_NO = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.function.hideNo"); //$NON-NLS-1$
		FeedbackController.HIDE_NO_AVAILABILITY = getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.function.hideNotAvailable"); //$NON-NLS-1$
		// Any stored value not ending in "center", an empty one included, gives LEFT.
		FeedbackController.FUNCTION_ALIGNMENT = getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.function.align").endsWith("center") ? EFunctionAlignment.CENTER : EFunctionAlignment.LEFT; //$NON-NLS-1$ //$NON-NLS-2$
		// The font size is parsed after trimming: empty gives -1, " 12 " gives 12, and "abc" logs
		// an error, clears the stored value and gives -1.
		String fontSize = getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.function.fontSize"); //$NON-NLS-1$
		if(fontSize.equals("")) { //$NON-NLS-1$
			FeedbackController.FUNCTION_FONT_SIZE = -1;
		} else {
			try {
				FeedbackController.FUNCTION_FONT_SIZE = Integer.parseInt(fontSize.trim());
			} catch (NumberFormatException e) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FunctionPreferencePage_WrongFormat, fontSize))); //$NON-NLS-1$
				getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.function.fontSize", ""); //$NON-NLS-1$ //$NON-NLS-2$
				FeedbackController.FUNCTION_FONT_SIZE = -1;
			}			
		}
		// The static fields are set before createControl is called, and FunctionController saves
		// the groups after that; the result of super.performOk is returned unchanged.
		FeedbackController.getInstance().createControl();
		FunctionController.getInstance().save();
		return ok;
	}


	/**
	 * Groups show a folder image and one fixed label. Spacer entries show imgSpacer, other entries
	 * a shared image and their function text, and any other element shows "---".
	 */
	class FileTreeLabelProvider implements ILabelProvider {
		
		/**
		 * Registered listeners are only stored in this list.
		 */
		private final List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();

		public FileTreeLabelProvider() {
		}

		@Override
		public Image getImage(Object element) {
			if(element instanceof FunctionGroup) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}
			if(element instanceof FunctionStatus) {
				FunctionStatus u = (FunctionStatus) element;
				if(u.getFunctionType() == EFunctionStatusType.SPACER)
					return imgSpacer;
			}
			
			// Shared image looked up by its string key rather than an ISharedImages constant.
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
		}

		@Override
		public String getText(Object element) {
			if(element instanceof FunctionGroup) {
				return Messages.FunctionPreferencePage_Column;
			} else if(element instanceof FunctionStatus) {
				return ((FunctionStatus) element).getFunction();
			}
			return "---"; //$NON-NLS-1$
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			listeners.add(listener);
		}

		/**
		 * Nothing to release: images come from the workbench shared images or from the page's
		 * resource manager.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Matches the toolbar to the selection. Empty disables remove, up and down. More than one item
	 * disables up and down while remove keeps its previous state. A single item enables all three.
	 */
	class SelectionProvider implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			Object source = event.getSource();
			if(source instanceof TreeViewer) {
				if(event.getSelection().isEmpty()) {
					itemDown.setEnabled(false);
					itemUp.setEnabled(false);
					itemRemoveUnit.setEnabled(false);
				} 
				else if(treeView.getTree().getSelection().length > 1) {
					itemDown.setEnabled(false);
					itemUp.setEnabled(false);
				}
				else {
					itemDown.setEnabled(true);
					itemUp.setEnabled(true);
					itemRemoveUnit.setEnabled(true);
				}
			}
		}
	}

	/**
	 * The root list's children are its groups, a group's children are its entries, and entries are
	 * leaves.
	 */
	class TreeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof List<?>) {
				return ((List<?>) parentElement).toArray();
			}
			else if(parentElement instanceof FunctionGroup) {
				FunctionGroup g = (FunctionGroup) parentElement;
				return g.getFunctionEntries().toArray();
			}
			else if(parentElement instanceof FunctionStatus) {
				return new Object[0];
			}
			
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			if(element instanceof List<?>) {
				return null;
			}
			else if(element instanceof FunctionGroup) {
				// Every group's parent is the page's root list, whatever input the viewer has.
				return data;
			}
			else if(element instanceof FunctionStatus) {
				// An entry's parent is found by scanning the groups in order, so an entry held by
				// two groups reports the first one.
				for(FunctionGroup g : data) {
					if(g.getFunctionEntries().contains(element)) {
						return g;
					}
				}
			}
			
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if(element instanceof List<?>) {
				if(((List<?>) element).size() != 0) {
					return true; //FunktionGruppen vorhanden
				}
				return false;
			}
			else if(element instanceof FunctionGroup) {
				if(((FunctionGroup) element).getFunctionEntries().size() != 0) {
					return true; //FunktionsEinträge vorhanden
				}
				return false;
			}
			else if(element instanceof FunctionStatus) {
				return false; //FunctionStatus hat keine Children
			}
			return false;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer passes data as input, so the List branch builds the top level; the other
			// branches cover any other input.
			if(inputElement instanceof List<?>) {
				return ((List<?>) inputElement).toArray();
			}
			else if(inputElement instanceof FunctionGroup) {
				return ((FunctionGroup) inputElement).getFunctionEntries().toArray();
			}
			else if(inputElement instanceof FunctionStatus) {
				return new Object[0];
			}

			return new Object[0];
		}

		@Override
		public void dispose() {
			
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

	}
}
