/*
 * Lets the user pick a target CSV file for a vehicles export and keeps the chosen path for whoever
 * calls getPath. createControl builds a single push button whose listener opens a save dialog
 * filtered to *.csv, stores the result and recomputes whether the page is complete.
 */
package de.jaldavo.monitor.view.status.export;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Page for the wizard.
 */
public class ExportVehiclesWizardPage extends WizardPage {

  private Composite composite;
  private String path;

  protected ExportVehiclesWizardPage() {
    super(de.jaldavo.monitor.view.status.Messages.ExportVehiclesWizardPage_Title);
    setTitle(de.jaldavo.monitor.view.status.Messages.ExportVehiclesWizardPage_Title);
    setDescription(de.jaldavo.monitor.view.status.Messages.ExportVehiclesWizardPage_Description);
  }

  public void createControl(Composite parent) {
    composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());

    Button exportButton = new Button(composite, SWT.PUSH);
    exportButton.setText(de.jaldavo.monitor.view.status.Messages.ImportWizardPriorityPage_ChooseFile);
    exportButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] {"*.csv"});
        fileDialog.setFilterNames(new String[] {de.jaldavo.monitor.view.status.Messages.ImportWizardPriorityPage_CSVFile});
        fileDialog.setText(de.jaldavo.monitor.view.status.Messages.ExportAaoWizardPriorityPage_Export);
        // A cancelled dialog yields null here, which overwrites any earlier choice and makes the
        // page incomplete again.
        path = fileDialog.open();
        checkFinish();
      }
    });

    setControl(composite);
    // Starts incomplete so Finish stays disabled until a file has been picked.
    setPageComplete(false);
  }

  private void checkFinish() {
    setPageComplete(path != null);
  }

  /**
   * Null before any choice and after a cancelled dialog.
   */
  public String getPath() {
    return path;
  }

}
