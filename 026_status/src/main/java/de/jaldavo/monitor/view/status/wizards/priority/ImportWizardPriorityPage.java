/*
 * Lets the user pick a semicolon-separated CSV file, parses it into rows of fields and previews
 * those rows in a table before the import wizard reads them. Clicking the button stores the chosen
 * path, runs importFile through the wizard container and then calls checkFinish, which marks the
 * page complete whenever a path is set. importFile fills inputData and hands the same list to the
 * table viewer, whose single label provider maps each column index to the field at that position.
 * getInputData returns that list, or null until a file has been read.
 */
package de.jaldavo.monitor.view.status.wizards.priority;

import de.jaldavo.monitor.view.status.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportWizardPriorityPage extends WizardPage {

	private TableViewer tableViewer;

	private Composite composite;

	/**
	 * Set from the file dialog, and null after a cancelled dialog or a failed read; checkFinish
	 * uses it as the completion flag.
	 */
	private String path;

	/**
	 * Rows of the last read file, each a split line of 3, 10, 12, 13 or 14 fields; null before any
	 * read.
	 */
	private List<String[]> inputData;

	protected ImportWizardPriorityPage() {
		super(Messages.ImportWizardPriorityPage_Ttile);
		setTitle(Messages.ImportWizardPriorityPage_Ttile);
		setDescription(Messages.ImportWizardPriorityPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		Button importButton = new Button(composite, SWT.PUSH);
		importButton.setText(Messages.ImportWizardPriorityPage_ChooseFile);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				final FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[]{"*.csv"}); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[]{Messages.ImportWizardPriorityPage_CSVFile});
				fileDialog.setText(Messages.ImportWizardPriorityPage_ChooseFileText);
				// FileDialog.open returns null when the user cancels, which skips the import and
				// leaves the page incomplete.
				path = fileDialog.open();
				if(path != null) {
					try {
						importFile();
					} catch (Exception e1) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e1.getLocalizedMessage(),e1),StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
					}
				}
				// Runs after a failed import too; importFile resets path to null on a read error,
				// so the page stays incomplete.
				checkFinish();
			}
		});
		tableViewer = new TableViewer(composite, SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		CellLabelProvider prov = new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Object o = cell.getElement();
				if(o instanceof String[]) {
					String[] arr = (String[]) o;
					// Short rows leave the extra columns blank. A 3-field row fills keyword, code
					// and priority, while the seven day columns, the times and the condition show
					// empty text.
					if(arr.length <= cell.getColumnIndex())
						cell.setText(""); //$NON-NLS-1$
					else
						cell.setText(arr[cell.getColumnIndex()]);
				} 
			}
		};
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Keyword);
		column.setLabelProvider(prov);
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Code);
		column.setLabelProvider(prov);
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Priority);
		column.setLabelProvider(prov);
		
		 // Seven day columns follow the priority column, so the days sit at field indexes 3 to 9,
		 // start and end at 10 and 11, and the condition at 12; a 14th field has no column.
		 final String[] days =  new String[]{
				 	Messages.ImportWizardPriorityPage_Monday,
				 	Messages.ImportWizardPriorityPage_Tuesday,
				    Messages.ImportWizardPriorityPage_Wednesday,
				    Messages.ImportWizardPriorityPage_Thursday,
				    Messages.ImportWizardPriorityPage_Firday,
				    Messages.ImportWizardPriorityPage_Saturday,
				    Messages.ImportWizardPriorityPage_Sunday};
		for(int i = 0; i < 7;i++) {
			column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setWidth(30);
			column.getColumn().setText(days[i]);
			column.setLabelProvider(prov);
		}
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(60);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Starttime);
		column.setLabelProvider(prov);
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(60);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Endtime);
		column.setLabelProvider(prov);
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(60);
		column.getColumn().setText(Messages.ImportWizardPriorityPage_Condition);
		column.setLabelProvider(prov);
        // The table starts with no rows until a file is imported.
        tableViewer.setInput(null);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		table.setLayoutData(data);
		setControl(composite);
		setPageComplete(false);
	}

	private void importFile() throws InvocationTargetException, InterruptedException {	
		// Runs in the UI thread (fork false) and without cancel, so the runnable can touch the
		// table viewer directly.
		getContainer().run(false, false, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.worked(-1);
				final File f = new File(path);
				try {
					// Lines are decoded as Windows-1252 whatever the platform default charset is.
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f),"Cp1252" )); //$NON-NLS-1$
					// A new list replaces any earlier import, so picking a second file discards
					// the rows of the first.
					inputData = new ArrayList<String[]>();
					while(true) {
						String s = reader.readLine();
						if(s==null) break;
						// String.split drops trailing empty fields, so a line like a;b;c;; yields
						// 3 fields and is kept as a short row.
						String[] arr = s.split(";"); //$NON-NLS-1$
						// Lines with any other field count are skipped without notice; the switch
						// below adds each accepted length the same way.
						if(arr.length!=3 && arr.length != 12 && arr.length != 13 && arr.length != 10 && arr.length != 14) continue;
						switch (arr.length) {
						case 3:
							inputData.add(arr);
							break;
						case 12:
						case 13: 
							inputData.add(arr);
							break;
						case 10:
							inputData.add(arr);
							break;
						case 14:
							inputData.add(arr);
							break;
						}
					}
					reader.close();
					tableViewer.setInput(inputData);
				} catch (Exception e1) {
					// Clearing the path makes checkFinish mark the page incomplete after the error
					// is logged and shown.
					path = null;
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e1.getLocalizedMessage(),e1),StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$	
				}
				monitor.done();
			}
		});
	}


	private void checkFinish() {
		// Completion only checks that a file path is set, not how many rows were kept.
		setPageComplete((path!=null));
	}
	
	public List<String[]> getInputData() {
		return inputData;
	}

}
