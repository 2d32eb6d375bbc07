/*
 * Shows the KML entries held by the KmlController singleton in a four-column table and lets the
 * user change that list. Toolbar buttons open KMLImportWizard to add an entry, delete the selected
 * rows after confirmation, or open ImportWizard. Double-clicking a row opens KMLImportWizard on
 * that row's entry. Delete and defaults act directly on the controller, and updateTable then
 * re-reads the controller's list, so the table always mirrors the controller rather than the
 * preference store. The page's single field editor is an empty placeholder that shapes the layout.
 * performOk saves the controller, and dispose releases the import icon this page creates.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.controller.KmlController;
import de.jaldavo.monitor.view.googlemaps.data.KmlFile;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class PointsWorkbenchPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/*
	 * Konstuktor. Ruft Superklasse auf und setzt Beschreibung.
	 * 
	 */

	public PointsWorkbenchPreferencePage() {

		// GRID makes the page lay field editors out in a grid whose column count comes from the
		// editors' getNumberOfControls.
		super(GRID);

		setDescription(Messages.PointsWorkbenchPreferencePage_Desc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */

	public void init(IWorkbench workbench) {

		// Only the placeholder field editor is bound to this store; the KML entries shown in the
		// table are not kept in it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */

	@Override
	protected void createFieldEditors() {

		// This placeholder stores, loads and draws nothing, but it reports two controls. The GRID
		// layout therefore gets two columns, which the group's and the table's horizontalSpan of 2
		// fill completely.
		addField(new FieldEditor() {

			@Override
			public int getNumberOfControls() {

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
			protected void doFillIntoGrid(Composite parent,
					int numColumns) {

			}

			@Override
			protected void adjustForNumColumns(int numColumns) {

			}
		});

		// createTableView must run first, because updateTable dereferences tableViewer, which is
		// only assigned there.
		createTableView();
		updateTable();

	}

	/* #################################################### */

	private TableViewer tableViewer;
	private ToolItem itemAdd, itemDelete, itemImport;
	/**
	 * Unlike the shared workbench images, this image is created by the page, so the page owns it
	 * and must dispose it.
	 */
	private Image imgImport;

	/**
	 * Button zum hinzufügen, löschen und importieren der Daten.
	 * 
	 */

	private void createTableView() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		// The group goes into the field editor parent so that it sits in the same two-column grid
		// as the field editors.
		Group group = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		group.setText(Messages.PointsWorkbenchPreferencePage_Points);
		group.setLayout(new GridLayout());
		group.setLayoutData(gridData);

		ToolBar toolBar = new ToolBar(group, SWT.RIGHT);

		/* #################################################### */

		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.PointsWorkbenchPreferencePage_AddPointTooltip);
		itemAdd.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The wizard receives no entry, so it is used to add a new one. The table is
				// reloaded only when the wizard returns OK; cancelling leaves it as it was.
				WizardDialog wizard = new WizardDialog(getShell(), new KMLImportWizard());
				wizard.create();
				// The size can only be set after create(), because the dialog's shell does not
				// exist before that call.
				wizard.getShell().setSize(500, 700);
				if (wizard.open() == WizardDialog.OK) {
					updateTable();
				}
			}

		});

		/* #################################################### */

		itemDelete = new ToolItem(toolBar, SWT.PUSH);
		itemDelete.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		itemDelete.setToolTipText(Messages.PointsWorkbenchPreferencePage_DelPointTooltip);
		itemDelete.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The dialog text is bound to the number of selected rows. With nothing selected
				// the question still appears, and confirming removes nothing.
				boolean delete = MessageDialog.openQuestion(
						getShell(),
						Messages.PointsWorkbenchPreferencePage_ConfirmDelete,
						NLS.bind(Messages.PointsWorkbenchPreferencePage_ConfirmDeleteText,
								tableViewer.getTable().getSelectionCount()));

				if (delete) {

					KmlController controller = KmlController.getInstance();

					// ArrayContentProvider puts each KmlFile from the input directly into its
					// row's data, so the cast recovers the controller's own object for removal.
					for (TableItem item : tableViewer.getTable().getSelection()) {

						KmlFile kmlFile = (KmlFile) item.getData();
						controller.removeKmlFile(kmlFile);
					}

					updateTable();
				}

			}

		});

		/* #################################################### */

		itemImport = new ToolItem(toolBar, SWT.PUSH);
		// The image is created from the plugin's icon path and held in imgImport so that dispose
		// can free it.
		imgImport = Activator.getImageDescriptor("/icons/import_wiz.gif").createImage();
		itemImport.setImage(imgImport);
		itemImport.setToolTipText(Messages.PointsWorkbenchPreferencePage_Import);
		itemImport.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				WizardDialog wizard = new WizardDialog(getShell(), new ImportWizard());
				wizard.create();
				wizard.getShell().setSize(500, 700);
				if (wizard.open() == WizardDialog.OK) {
					updateTable();
				}
			}

		});

		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gridData);

		/* #################################################### */

		tableViewer = new TableViewer(group, SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.setLayoutData(gridData);

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

				super.mouseDoubleClick(e);

				try {
					// Double-clicking with no row selected makes index 0 throw. The catch below
					// then logs and shows the exception instead of letting it escape the listener.
					TableItem item = tableViewer.getTable().getSelection()[0];
					KmlFile kmlFile = (KmlFile) item.getData();

					// Passing the selected entry opens the wizard on that existing KmlFile rather
					// than on a new one.
					WizardDialog wizard = new WizardDialog(getShell(), new KMLImportWizard(kmlFile));
					wizard.create();
					wizard.getShell().setSize(500, 700);
					if (wizard.open() == WizardDialog.OK) {
						updateTable();
					}

				} catch (Exception ex) {

					// LOG | SHOW both writes the error to the log and shows it to the user under
					// this plugin's identifier.
					StatusManager.getManager().handle(
							new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", ex.getLocalizedMessage(), ex),
							StatusManager.LOG | StatusManager.SHOW);
				}

			}
		});

		/* #################################################### */

		CellLabelProvider prov = new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {

				// One provider serves all four columns. The column index picks the field, and
				// elements that are not KmlFile are left unlabelled.
				Object o = cell.getElement();

				if (o instanceof KmlFile) {

					KmlFile kmlFile = (KmlFile) o;

					switch (cell.getColumnIndex()) {

					case 0:
						// Column 0 shows the localized "always" text when the entry is displayed
						// always, and the entry's parameter otherwise.
						if (kmlFile.displayAlways()) {
							cell.setText(Messages.PointsWorkbenchPreferencePage_Always);
						} else {
							cell.setText(kmlFile.getParameter());
						}
						break;
					case 1:
						if (kmlFile.hasSource()) {
							cell.setText(kmlFile.getSource());
						} else {
							// The cell text is set explicitly even when there is no source, so a
							// cell never keeps text from an earlier update.
							cell.setText("");
						}
						break;
					case 2:
						cell.setText(kmlFile.getKmlPath());
						break;
					case 3:
						cell.setText(kmlFile.getIconUrl());
						break;
					}
				}

			}
		};

		/* #################################################### */

		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		// The order in which the columns are created must match the case indices 0 to 3 in the
		// label provider: keyword, source, KML path, icon.
		column.getColumn().setWidth(80);
		column.getColumn().setText(Messages.PointsWorkbenchPreferencePage_Keyword);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(80);
		column.getColumn().setText(Messages.PointsWorkbenchPreferencePage_Source);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(200);
		column.getColumn().setText(Messages.PointsWorkbenchPreferencePage_KML);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.PointsWorkbenchPreferencePage_Icon);
		column.setLabelProvider(prov);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */

	@Override
	public void dispose() {

		super.dispose();

		// The null check covers a page that was disposed before createTableView ran. The
		// isDisposed check prevents freeing the image twice.
		if (imgImport != null && !imgImport.isDisposed()) {

			imgImport.dispose();
		}
	}

	/* #################################################### */

	/**
	 * Aktualisiert die Liste.
	 * 
	 */

	private void updateTable() {

		// All table items are cleared before the controller's current list is set as the new
		// input.
		tableViewer.getTable().removeAll();
		tableViewer.setInput(KmlController.getInstance().getKmlFiles());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */

	@Override
	protected void performDefaults() {

		super.performDefaults();

		// Restoring defaults empties the whole KML list in the controller, not just this page's
		// view of it, and then reloads the table.
		KmlController.getInstance().clear();
		updateTable();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */

	@Override
	public boolean performOk() {

		// super.performOk stores the field editors, of which only the placeholder exists. The
		// controller is then saved separately, and super's result is returned.
		boolean ok = super.performOk();
		KmlController.getInstance().save();

		return ok;
	}

}
