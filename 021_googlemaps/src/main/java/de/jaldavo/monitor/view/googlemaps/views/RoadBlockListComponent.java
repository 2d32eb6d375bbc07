/*
 * Vertical list container that turns a road block holder into a column of entry widgets. The
 * setters only store the display options: entry size, important-only, hidden types and notes.
 * setRoadBlocks reads them when it runs, so they must be set before it to affect that batch.
 * Active blocks are added first, then future ones when requested, each as a fixed-height row.
 * Dispose tears down every child entry.
 */
package de.jaldavo.monitor.view.googlemaps.views;

import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;
import de.jaldavo.monitor.view.googlemaps.helper.predicates.RoadblockIsImportantPredicate;
import de.jaldavo.monitor.view.googlemaps.helper.predicates.RoadblockTypeFilterPredicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RoadBlockListComponent extends Composite {

	/**
	 * Base row height, passed with the entry size to GET_SIZE for both the height hint and the
	 * minimum height so that rows do not shrink below it.
	 */
	private static final int HEIGHT = 80;

	private ERoadBlockEntrySize entrySize = ERoadBlockEntrySize.SMALL;

	private boolean showOnlyImportant = false;
	private boolean hideTypeClosed;
	private boolean hideTypeIncident;
	private boolean hideTypeWork;

	private boolean showNote;

	public RoadBlockListComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
	}

	/**
	 * Builds the predicates from the current flags, then creates one entry per passing block. Each
	 * call adds new children without removing earlier ones, and no layout pass is triggered here.
	 */
	public void setRoadBlocks(RoadBlockHolder roadblocks, boolean showFuture) {
		final RoadblockIsImportantPredicate importantPredicate = new RoadblockIsImportantPredicate(showOnlyImportant);
		final RoadblockTypeFilterPredicate typePredicate = new RoadblockTypeFilterPredicate(hideTypeClosed, hideTypeIncident, hideTypeWork);

		roadblocks.getActive().stream()
				.filter(importantPredicate)
				.filter(typePredicate)
				.forEach(roadblock -> {
					// Active entries are created with isActive true, which gives remaining-time
					// text, a bold from label and colored icons.
					final RoadBlockEntryComponent entry = new RoadBlockEntryComponent(this, SWT.NONE, entrySize, roadblock, showNote, true);

					GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
					gd.heightHint = RoadBlockController.GET_SIZE(entrySize, HEIGHT);
					gd.minimumHeight = RoadBlockController.GET_SIZE(entrySize, HEIGHT);
					entry.setLayoutData(gd);
				});

		if (showFuture) {
			roadblocks.getFuture().stream()
					.filter(importantPredicate)
					.filter(typePredicate)
					.forEach(roadblock -> {
						// Future entries are placed after the active ones and use the inactive
						// style, with the start date and a gray icon.
						final RoadBlockEntryComponent entry = new RoadBlockEntryComponent(this, SWT.NONE, entrySize, roadblock, showNote, false);

						GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
						gd.heightHint = RoadBlockController.GET_SIZE(entrySize, HEIGHT);
						gd.minimumHeight = RoadBlockController.GET_SIZE(entrySize, HEIGHT);
						entry.setLayoutData(gd);
					});
		}
	}

	public void setEntrySize(ERoadBlockEntrySize entrySize) {
		this.entrySize = entrySize;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public boolean isShowOnlyImportant() {
		return showOnlyImportant;
	}

	public void setShowOnlyImportant(boolean showOnlyImportant) {
		this.showOnlyImportant = showOnlyImportant;
	}

	public void setTypeFilter(boolean hideTypeClosed, boolean hideTypeIncident, boolean hideTypeWork) {
		this.hideTypeClosed = hideTypeClosed;
		this.hideTypeIncident = hideTypeIncident;
		this.hideTypeWork = hideTypeWork;
	}

	public boolean isShowNote() {
		return showNote;
	}

	public void setShowNote(boolean showNote) {
		this.showNote = showNote;
	}

	@Override
	public void dispose() {

		// SWT does not call an overridden dispose on children when their parent is disposed, so
		// each child is handed to Activator.DISPOSE first to let the entries release their fonts
		// and images. This is skipped if the widget is already disposed.
		if (!isDisposed())
			for (Control c: getChildren())
				Activator.DISPOSE(c);

		super.dispose();
	}

}
