/*
 * Lets the user pick a CSV file, reads it as Cp1252 text, and keeps each line that splits on
 * semicolons into exactly three fields. Those rows are shown in a three-column table of name,
 * group and id. The button handler stores the chosen path, runs the import through the wizard
 * container, and then marks the page complete only while path is non-null. A read failure clears
 * path, so the page stays incomplete. The parsed rows are kept in inputData and handed out through
 * getInputData.
 */
package de.jaldavo.monitor.view.feedback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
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

public class ImportIDWizardPage extends WizardPage {

	private TableViewer tableViewer;
	private Composite composite;
	/**
	 * Path returned by the file dialog; null when the dialog was cancelled or the last read
	 * failed, and checkFinish uses it as the completion flag.
	 */
	private String path;
	/**
	 * Rows of exactly three strings; null until a file has been opened, and replaced by a fresh
	 * list only once the file opens, so an open failure keeps the earlier rows.
	 */
	private List<String[]> inputData;

	protected ImportIDWizardPage() {
		super(Messages.ImportIDWizardPage_Title);
		setTitle(Messages.ImportIDWizardPage_Title);
		setDescription(Messages.ImportIDWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Button importButton = new Button(composite, SWT.PUSH);
		importButton.setText(Messages.ImportIDWizardPage_ChooseFile);
		importButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.csv" }); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] { Messages.ImportIDWizardPage_CSV });
				fileDialog.setText(Messages.ImportIDWizardPage_Title);
				// Reassigned on every click, so cancelling the dialog after a good import sets
				// path to null and marks the page incomplete while inputData still holds the
				// earlier rows.
				path = fileDialog.open();
				
				if (path != null) {
					try {
						importFile();
					} catch (Exception ex) {
						StatusManager.getManager().handle(new Status(
										Status.ERROR,
										"de.jaldavo.monitor.view.feedback", //$NON-NLS-1$
										ex.getLocalizedMessage(), 
										ex
						), StatusManager.LOG | StatusManager.SHOW);
					}
				}
				// Reached after success, cancel and failure alike, so the page state always
				// follows the current path.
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
					// The column index selects the field, 0 for name, 1 for group and 2 for id;
					// importFile only keeps three-field rows, so the index stays in range.
					cell.setText(((String[])o)[cell.getColumnIndex()]);
				}				
			}
		};
		
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportIDWizardPage_Name);
		column.setLabelProvider(prov);
		
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportIDWizardPage_Group);
		column.setLabelProvider(prov);
		
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(200);
		column.getColumn().setText(Messages.ImportIDWizardPage_Id);
		column.setLabelProvider(prov);

		// The table starts empty until a file is read.
		tableViewer.setInput(null);

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		table.setLayoutData(gridData);

		setControl(composite);
		// Finish stays disabled until a file has been read.
		setPageComplete(false);
	}

	private void importFile() throws InvocationTargetException, InterruptedException {
		// The false/false arguments run the work in the UI thread without cancel support, which is
		// why tableViewer can be updated directly inside the runnable.
		getContainer().run(false, false, new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.worked(IProgressMonitor.UNKNOWN);
				
				File file = new File(path);
				
				try {
					// Decoded as Windows-1252 whatever the platform default charset is.
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp1252")); //$NON-NLS-1$
					inputData = new ArrayList<String[]>();
					while(true) {
						String line = reader.readLine();
						if(line == null)
							break;
						
						// Expected format per line: name;group;id
						String[] fields = line.split(";"); //$NON-NLS-1$
						// Other lines are dropped silently, for example "a;b" or "a;b;c;d";
						// String.split also drops trailing empty strings, so "a;b;" gives two
						// fields and is skipped too.
						if(fields.length == 3) {
							inputData.add(fields);
						}					
					} 
					reader.close();
					
					tableViewer.setInput(inputData);
					
				} catch (Exception e) {
					// Clearing path makes checkFinish leave the page incomplete; the error is
					// reported here, so it does not reach the button handler's catch.
					path = null;
					StatusManager.getManager().handle(new Status(
							Status.ERROR,
							"de.jaldavo.monitor.view.feedback", //$NON-NLS-1$
							e.getLocalizedMessage(), 
							e
					), StatusManager.LOG | StatusManager.SHOW);
				}
				

				monitor.done();
			}
		});
	}

	private void checkFinish() {
		setPageComplete(path != null);
	}
	
	/**
	 * Null if no file has been opened yet.
	 */
	public List<String[]> getInputData() {
		return inputData;
	}
	
}
