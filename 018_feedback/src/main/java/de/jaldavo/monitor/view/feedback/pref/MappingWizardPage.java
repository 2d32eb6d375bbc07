/*
 * Provides a JFace wizard page with three text fields (name, group and id) for adding a mapping or
 * editing an existing one. The edit constructor stores initial values, and createControl copies
 * them into the fields; a non-null id also locks the id field. Each key release in a field calls
 * checkFinish, which marks the page complete only when both name and id are non-empty. Group is
 * never validated. The getters read the live widgets, so they are only usable after createControl
 * has run.
 */
package de.jaldavo.monitor.view.feedback.pref;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MappingWizardPage extends WizardPage {

	private Text textGroup, textId, textName;
	private ControlDecoration idDecoration, nameDecoration;
	
	private String id, name, group;
	/**
	 * Holds back validation until the user has released a key in the name field or an initial name
	 * was supplied, so a fresh add page does not open with an error already showing.
	 */
	private boolean firstTimeNameField = true;
	
	/**
	 * Add mode leaves name, group and id null, so every field starts empty and the id stays
	 * editable.
	 */
	protected MappingWizardPage() {
		super(Messages.MappingWizardPage_AddMapping);
		setTitle(Messages.MappingWizardPage_AddMapping);
		setDescription(Messages.MappingWizardPage_AddMappingDesc);
	}
	
	public MappingWizardPage(String name, String group, String id) {
		super(Messages.MappingWizardPage_EditMapping);
		setTitle(Messages.MappingWizardPage_EditMapping);
		setDescription(Messages.MappingWizardPage_EditMappingDesc);
		this.group = group;
		this.name = name;
		this.id = id;
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.MappingWizardPage_Name);
		textName = new Text(composite, SWT.BORDER);
		textName.setToolTipText(Messages.MappingWizardPage_NameDesc);
		textName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				firstTimeNameField=false;
				checkFinish();
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textName.setLayoutData(gridData);
		// The image on this decoration is set and cleared only by checkFinish, which shows the
		// error icon beside the name field.
		nameDecoration = new ControlDecoration(textName, SWT.TOP | SWT.RIGHT);
		if(name!=null) {
			textName.setText(name);
			firstTimeNameField=false;
		}
		
		Label labelGroup = new Label(composite, SWT.NONE);
		labelGroup.setText(Messages.MappingWizardPage_Group);
		textGroup = new Text(composite, SWT.BORDER);
		textGroup.setToolTipText(Messages.MappingWizardPage_GroupDesc);
		textGroup.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textGroup.setLayoutData(gridData);
		if(group!=null) textGroup.setText(group);
		
		
		Label labelId = new Label(composite, SWT.NONE);
		labelId.setText(Messages.MappingWizardPage_ID);	
		textId = new Text(composite, SWT.BORDER);
		textId.setToolTipText(Messages.MappingWizardPage_IDDesc);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textId.setLayoutData(gridData);
		textId.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		idDecoration = new ControlDecoration(textId, SWT.TOP | SWT.RIGHT);
		// In edit mode the id is shown but disabled, so it cannot be changed and never fires the
		// key listener above.
		if(id!=null) {
			textId.setText(id);
			textId.setEnabled(false);
		}
					
		setControl(composite);
		// The page starts incomplete even in edit mode with every field filled, and Finish becomes
		// enabled only after a key release runs checkFinish.
		setPageComplete(false);
	}
	
	private void checkFinish() {
		if(firstTimeNameField) return; // no validation until the name field has been typed into
		// Name is checked before id, so with both empty only the name error appears and the id
		// icon is cleared. For example, name "" and id "" gives ErrorEmpty and no id icon.
		if(textName.getText().equals("")){ //$NON-NLS-1$
			setErrorMessage(Messages.MappingWizardPage_ErrorEmpty);
			setPageComplete(false);
			nameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			nameDecoration.setDescriptionText(Messages.MappingWizardPage_ErrorEmpty);
			idDecoration.setImage(null);			
		} else if(textId.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.MappingWizardPage_ErrorID);
			setPageComplete(false);
			idDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			idDecoration.setDescriptionText(Messages.MappingWizardPage_ErrorID);
			nameDecoration.setImage(null);
		} else {
			// A null message clears the wizard's error line, and removing both icons covers a
			// previous failure on either field.
			setErrorMessage(null);
			setPageComplete(true);
			nameDecoration.setImage(null);
			idDecoration.setImage(null);
		}
	}
	
	/**
	 * textName is assigned only in createControl, so calling this earlier throws a
	 * NullPointerException.
	 */
	public String getMappingName(){
		return textName.getText();
	}
	
	public String getId(){
		return textId.getText();
	}

	public String getGroup(){
		return textGroup.getText();
	}
}
