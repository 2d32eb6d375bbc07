/*
 * Shows road blocks as a single column of entry widgets, with active blocks first and, when
 * requested, future blocks after them. Call setEntrySize before setRoadBlocks, because each entry
 * reads the size only when it is built. On dispose, each child goes to Activator.DISPOSE before
 * the composite itself is disposed.
 */
package de.jaldavo.monitor.view.googlemaps.views;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RoadBlockListComponent extends Composite {

	/**
	 * Entries already created keep the size they were built with.
	 */
	private ERoadBlockEntrySize entrySize = ERoadBlockEntrySize.SMALL;
	private static final int HEIGHT = 80;
	
	public RoadBlockListComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
	}
	
	public void setRoadBlocks(RoadBlockHolder roadblocks, boolean showFuture) {
		for (RoadBlock roadblock : roadblocks.getActive()) {
			RoadBlockEntryComponent entry = new RoadBlockEntryComponent(this, SWT.NONE, entrySize, roadblock, true);
			// Each row fills the column width, and GET_SIZE(entrySize, 80) serves as both height
			// hint and minimum so the grid cannot squeeze rows.
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd.heightHint = RoadBlockController.GET_SIZE(entrySize, 80);
			gd.minimumHeight = RoadBlockController.GET_SIZE(entrySize, 80);
			entry.setLayoutData(gd);
		}
		if (showFuture) {
			for (RoadBlock roadblock : roadblocks.getFuture()) {
				// The false flag marks an entry as future rather than active.
				RoadBlockEntryComponent entry = new RoadBlockEntryComponent(this, SWT.NONE, entrySize, roadblock, false);
				GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				gd.heightHint = RoadBlockController.GET_SIZE(entrySize, 80);
				gd.minimumHeight = RoadBlockController.GET_SIZE(entrySize, 80);
				entry.setLayoutData(gd);
			}
		}
	}
	
	public void setEntrySize(ERoadBlockEntrySize entrySize) {
		this.entrySize = entrySize;
	}

	/**
	 * Left empty so SWT's default subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public void dispose() {
		// getChildren throws on an already disposed widget, so the children are handed off only
		// while it is alive.
		if (!isDisposed()) {
			for (Control c : getChildren()) {
				Activator.DISPOSE(c);
			}
		}
		super.dispose();
	}

}
