package de.jaldavo.monitor.perspectives;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

public class MappingWizardPage extends WizardPage {

	private Text textKeyword;
	private Combo combo;
	private ControlDecoration decoration;

	private String keyword;
	private String perspective;
	
	private boolean firstTimeNameField = true;

	protected MappingWizardPage() {
		super(Messages.MappingWizardPage_Title);

		setTitle(Messages.MappingWizardPage_Title);
		setDescription(Messages.MappingWizardPage_Title);
	}
	
	public MappingWizardPage(String keyword, String perspective) {
		super(Messages.MappingWizardPage_Title);

		setTitle(Messages.MappingWizardPage_Title);
		setDescription(Messages.MappingWizardPage_Title);
		
		this.keyword = keyword;
		this.perspective = perspective;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));

		Label labelKeyword = new Label(composite, SWT.NONE);
		labelKeyword.setText(Messages.MappingWizardPage_Keyword);
		textKeyword = new Text(composite, SWT.BORDER);
		textKeyword.setToolTipText(Messages.MappingWizardPage_KeywordToolTip);
		textKeyword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				firstTimeNameField = false;
				checkFinish();
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textKeyword.setLayoutData(gridData);
		
		decoration = new ControlDecoration(textKeyword, SWT.TOP | SWT.RIGHT );
		
		if(keyword != null)
			textKeyword.setText(keyword);
		
		Label labelPerspective = new Label(composite, SWT.NONE);
		labelPerspective.setText(Messages.MappingWizardPage_Perspective);
		combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
		String[] labels = new String[perspectives.length];
		int index = 0;
		for (int i = 0; i < perspectives.length; i++) {
			labels[i] = perspectives[i].getLabel();
			if(labels[i].equals(perspective))
				index = i;
		}
		combo.setItems(labels);
		combo.select(index);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		combo.setLayoutData(gridData);
		
		setControl(composite);
		setPageComplete(keyword != null);
	}
	
	private void checkFinish() {
		if(firstTimeNameField)
			return;
		
		if(textKeyword.getText().equals("")) { //$NON-NLS-1$
			this.setErrorMessage(Messages.MappingWizardPage_Title);
			setPageComplete(false);
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			decoration.setDescriptionText(Messages.MappingWizardPage_Title);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
			decoration.setImage(null);
		}
	}
	
	public String getKeyword() {
		return textKeyword.getText();
	}
	
	public String getPerspective() {
		return combo.getText();
	}
}
