/*
 * Shows a road block type icon, loaded from this plugin's bundle, filling its cell. setTypeAndSize
 * records the type, size and active state and rebuilds the image. The previous image is released
 * before each new one is created, and again on dispose.
 */
package de.jaldavo.monitor.view.googlemaps.views;

import de.jaldavo.firemergency.alarmmonitor.enums.ERoadblockType;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TypeComponent extends Composite {

	private Label imgLabel;
	private Image img;
	
	private ERoadblockType type = ERoadblockType.INCIDENT;
	private ERoadBlockEntrySize size = ERoadBlockEntrySize.SMALL;
	private boolean isActive = true;
	
	public TypeComponent(Composite parent, int style) {
		super(parent, style | SWT.NO_BACKGROUND);
		setLayout(new FillLayout());
		
		imgLabel = new Label(this, SWT.NONE);
	}
	
	public void setTypeAndSize(ERoadblockType type, ERoadBlockEntrySize size, boolean isActive) {
		this.type = type;
		this.size = size;
		this.isActive = isActive;
		updateUI();
	}
	
	private void updateUI() {
		final String s;
		Activator.DISPOSE(img);
		if (isActive) {
			// E.g. INCIDENT with SMALL gives icons/roadblocks/INCIDENT_SMALL.png; inactive entries
			// read the same file name from the gray subfolder.
			s = String.format("icons/roadblocks/%s_%s.png", type.name(), size.name());
		} else {
			s = String.format("icons/roadblocks/gray/%s_%s.png", type.name(), size.name());
		}
		// Each call creates a new Image owned by this component, which is why the old one is
		// disposed first.
		img = AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.googlemaps", s).createImage();
		imgLabel.setImage(img);
		imgLabel.update();
		imgLabel.redraw();
		redraw();
	}

	@Override
	public void dispose() {
		Activator.DISPOSE(img);
		super.dispose();
	}
	
}
