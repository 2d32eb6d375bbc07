/*
 * Workbench view that fills its area with one scaling image label and registers itself with the
 * shared LogoController, which can then hand it logos through the two setLogo overloads. It
 * unregisters again when disposed.
 */
package de.jaldavo.monitor.view.logo.views;

import de.jaldavo.monitor.view.logo.controller.LogoController;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LogoView extends ViewPart {
	
	private ImageScalingLabel lblImage;

	public static final String ID = "de.jaldavo.monitor.view.logo";
	
	public LogoView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setBackground(parent.getBackground());
		parent.setLayout(new FillLayout());
		lblImage = new ImageScalingLabel(parent, SWT.NONE);
		
		// Registration comes only after the label exists, because a setLogo call before
		// createPartControl would dereference a null label.
		LogoController.getInstance().registerView(this);
	}

	public void setLogo(File imageFile) {
		lblImage.setFile(imageFile);
	}
	
	public void setLogo(ImageDescriptor input) {
		lblImage.setFile(input);
	}
	
	@Override
	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		super.dispose();
		LogoController.getInstance().unregisterView(this);
	}

}
