package de.jaldavo.monitor.perspectives;

import org.eclipse.jface.wizard.Wizard;

public class MappingWizard extends Wizard{
	
	protected MappingWizardPage page1;
	private String keyword;
	private String perspective;
	
	public MappingWizard() {
		setWindowTitle(Messages.MappingWizard_Title);
	}
	
	public MappingWizard(String[] mapping) {
		setWindowTitle(Messages.MappingWizard_Title);
		this.keyword = mapping[0];
		this.perspective = mapping[1];
	}

	@Override
	public boolean performFinish() {
		if(keyword != null)
			PerspectiveController.getInstance().removeMapping(keyword);
		
		keyword = page1.getKeyword();
		perspective = page1.getPerspective();
		PerspectiveController.getInstance().addMapping(keyword, perspective);
		
		return true;
	}
	
	@Override
	public void addPages() {
		if(keyword != null && perspective != null)
			page1 = new MappingWizardPage(keyword, perspective);
		else
			page1 = new MappingWizardPage();
		addPage(page1);
	}
}
