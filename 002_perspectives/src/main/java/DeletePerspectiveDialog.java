import de.jaldavo.monitor.perspectives.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

public class DeletePerspectiveDialog extends TitleAreaDialog{

	private Combo combo;
	private Button removeButton;

	public DeletePerspectiveDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	public void create() {		
		super.create();
		setTitle(Messages.DeletePerspectiveDialog_Title);
		setMessage(Messages.DeletePerspectiveDialog_Message, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {				
		
		parent.setLayout(new GridLayout(3,false));
		
		final Label title = new Label(parent, SWT.NONE);
		title.setText(Messages.DeletePerspectiveDialog_Perspective);
		
		combo = new Combo(parent,SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		combo.setLayoutData(data);
		
		removeButton = new Button(parent,SWT.PUSH);
		removeButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_DELETE")); //$NON-NLS-1$
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				String selected = combo.getText();
				
				boolean delete = MessageDialog.openQuestion(getShell(), Messages.DeletePerspectiveDialog_Delete, NLS.bind(Messages.DeletePerspectiveDialog_DeleteMessage, selected));
				if(delete){
					IPerspectiveDescriptor desc = null;
					IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
					for (int i = 0; i < perspectives.length; i++) {
						if(perspectives[i].getLabel().equals(selected)){
							desc = perspectives[i];
							break;
						}
					}
					
					if(desc != null){
						PlatformUI.getWorkbench().getPerspectiveRegistry().deletePerspective(desc);
						Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.perspectives", NLS.bind(Messages.DeletePerspectiveDialog_Deleted,desc.getLabel()))); //$NON-NLS-1$
						
						updateCombo();
					}
				}
			}
		});
		
		
		updateCombo();
		
		return parent;
	}
	
	private void updateCombo(){
		IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
		
		String[] labels = new String[perspectives.length];
		
		for (int i = 0; i < perspectives.length; i++) {
			labels[i] = perspectives[i].getLabel();
		}
		
		combo.setItems(labels);	
		combo.select(0);
		
		if(labels.length==2){
			removeButton.setEnabled(false);
			removeButton.setToolTipText(Messages.DeletePerspectiveDialog_CouldNotDelete);
		}
		else{
			removeButton.setEnabled(true);
			removeButton.setToolTipText(Messages.DeletePerspectiveDialog_Delete);
		}
		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	@Override
	public boolean close() {
		boolean closed = super.close();
		return closed;
	}
}
