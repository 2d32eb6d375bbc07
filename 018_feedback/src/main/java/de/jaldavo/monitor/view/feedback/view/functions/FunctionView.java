/*
 * Builds an Eclipse view that shows function groups as equal-width columns of status entries
 * inside a scrolling area, and refreshes their counts and title whenever the feedback controller
 * pushes a model. createPartControl builds the scrolled container and applies the theme
 * background. It then fills the columns from the function controller's groups and registers with
 * the feedback controller; dispose unregisters. createControl rebuilds every column and records
 * each non-spacer FunctionStatus with its FunctionEntry in mapOfEntries, which update later walks
 * to copy counts from the model. The isAlarm flag chooses which counts are written and which title
 * is shown, and the scroll minimum height follows the tallest column.
 */
package de.jaldavo.monitor.view.feedback.view.functions;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.FunctionController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FunctionGroup;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionStatusType;
import de.jaldavo.monitor.view.feedback.data.interfaces.IAvailabilityView;
import de.jaldavo.monitor.view.feedback.data.interfaces.IFeedbackView;
import de.jaldavo.monitor.view.feedback.view.Messages;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class FunctionView extends ViewPart implements IFeedbackView, IAvailabilityView {
	
	/** Parent-Composite */
	private Composite parent;
	/** Content composite of the scrolledComposite, holding the GroupingComposites. */
	private Composite statusComposite;
	/** Scrolledcomposite for automatic scrolling. */
	private ScrolledComposite scrolledComposite;
	/**
	 * Set from the model in update(FeedbackModel, boolean). When true, feedback counts and the
	 * feedback title are used; when false, availability counts and title. It is also passed to
	 * every FunctionEntry, including new ones built in createControl.
	 */
	private boolean isAlarm;
	/** Map holding all FunctionEntries added to this composite. */
	private final Map<FunctionStatus, FunctionEntry> mapOfEntries = new HashMap<>();
	/** List of all GroupingComposites including FunctionEntries. */
	private final List<GroupingComposite> listOfGroupingComposite = new ArrayList<>();	
	/**
	 * Formats the current time as hours and minutes for the part name after each update.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	
	public static final String ID = "de.jaldavo.monitor.view.feedback.views.FunctionView";


	@Override
	public void createPartControl(Composite parentComp) {

		parent = parentComp;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The expand flags let the content fill the viewport; setMinSize below decides when
		// scrollbars appear.
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		statusComposite.setLayout(new GridLayout());
		addResizeListener(statusComposite);

		scrolledComposite.setContent(statusComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// The dark theme uses system black, otherwise a named color from ResourceHelper. It is
		// applied to the parent, both composites and the shell so every visible area matches.
		if (ThemeManager.THEME == ETheme.DARK) {
			final var black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			parentComp.setBackground(black);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		} else {
			final var background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND");
			parentComp.setBackground(background);
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}

		// Entries are built before registering, so the first pushed update already finds them in
		// mapOfEntries.
		createControl(FeedbackController.getInstance().getModel());

		// Register the views to receive updates
		FeedbackController.getInstance().registerView(this);
		
		FeedbackController.getInstance().registerAvailabilityView(this);
	}
	
	
	private void addResizeListener(final Composite statComposite) {
		statComposite.addControlListener(new ControlAdapter() {
			
			@Override
			public void controlResized(final ControlEvent e) {
				super.controlResized(e);
				
				// Each child is cast to Composite (the grouping columns), and max ends as the
				// entry count of the tallest column.
				if (statComposite.getChildren().length != 0) {
                    int max = 0;
                    for (final Control c : statComposite.getChildren()) {
                        final Composite comp = (Composite) c;
                        final int childCount = comp.getChildren().length;
                        if (childCount > max) {
                            max = childCount;
                        }
                    }
					// For example, columns of 3 and 5 entries give max 5, so the minimum height is
					// calculateHeight(5).
					scrolledComposite.setMinSize(-1, calculateHeight(max));
				} else {
                    // With no columns, the minimum size is set to -1 in both directions.
                    scrolledComposite.setMinSize(-1, -1);
				}
			}
			
			@Override
			public void controlMoved(final ControlEvent e) {
				super.controlMoved(e);
				
				if (statComposite.getChildren().length != 0) {
                    int max = 0;
                    for (final Control c : statComposite.getChildren()) {
                        final Composite comp = (Composite) c;
                        final int childCount = comp.getChildren().length;
                        if (childCount > max) {
                            max = childCount;
                        }
                    }
                    // Unlike controlResized, one extra row is added here, as in createControl.
                    max++;
					scrolledComposite.setMinSize(-1, calculateHeight(max));
                } else {
                    scrolledComposite.setMinSize(-1, -1);
				}
			}
		});
	}


	public void createControl(final List<FunctionGroup> groups) {
		// Dispose old GroupingComposites
		for (final GroupingComposite g : listOfGroupingComposite) {
			if (!g.isDisposed()) {
				g.dispose();
			}
		}
		listOfGroupingComposite.clear();

		// Dispose old FunctionEntries
		for (final FunctionStatus func : mapOfEntries.keySet()) {
			final FunctionEntry e = mapOfEntries.get(func);
			if ((e != null) && !e.isDisposed()) {
				e.dispose();
			}
		}
		mapOfEntries.clear();

		final GridLayout gridLayout = (GridLayout) statusComposite.getLayout();
		// There is one column per group, all of equal width; an empty group list gives zero
		// columns and the -1 minimum size at the end.
		gridLayout.numColumns = groups.size();
		gridLayout.makeColumnsEqualWidth = true;
		// Entry height is the feedback size in pixels times 4, the same base that calculateHeight
		// uses.
		final int height = FeedbackController.getInstance().getFeedbackSize().getPixel()*4;

		for (var i = 0; i < groups.size(); i++) {	
			final FunctionGroup group = groups.get(i);
			final GroupingComposite groupingComposite = new GroupingComposite(statusComposite);
			final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			groupingComposite.setLayoutData(gridData);
			listOfGroupingComposite.add(groupingComposite);

			final List<FunctionStatus> functions = group.getFunctionEntries();	
			for (final FunctionStatus function : functions) {				
				// Spacers get the same height and layout but are not put into mapOfEntries.
				if (function.getFunctionType() == EFunctionStatusType.SPACER) {
					final SpacerEntry spacer = new SpacerEntry(groupingComposite, height, SWT.NONE);

					final GridData grid = new GridData();
					grid.grabExcessHorizontalSpace = true;
					grid.horizontalAlignment = GridData.FILL;
					grid.heightHint = height;
					spacer.setLayoutData(grid);
				} else {
					final FunctionEntry entry = new FunctionEntry(groupingComposite, height, SWT.NONE);
					entry.setStatus(function, isAlarm);

					// Color.decode parses the color string as a decimal, hex or octal integer and
					// throws NumberFormatException otherwise, which stops the rebuild part way
					// through.
					final java.awt.Color cc = java.awt.Color.decode(function.getColor());
					entry.setBackground(cc.getRed(), cc.getGreen(), cc.getBlue());

					// Yes, no and font foreground colors are applied only when the status defines
					// them; otherwise the entry keeps its own defaults.
					if (function.hasForeground()) {
						final java.awt.Color fY = java.awt.Color.decode(function.getForegroundYes());
						final java.awt.Color fN = java.awt.Color.decode(function.getForegroundNo());
						final java.awt.Color fFont = java.awt.Color.decode(function.getForegroundFont());
						entry.setForeground(fY.getRed(), fY.getGreen(), fY.getBlue(), fN.getRed(), fN.getGreen(), fN.getBlue());
						entry.setForegroundFont(fFont.getRed(), fFont.getGreen(), fFont.getBlue());
					}

					final GridData grid = new GridData();
					grid.grabExcessHorizontalSpace = true;
					grid.horizontalAlignment = GridData.FILL;
					grid.heightHint = height;
					entry.setLayoutData(grid);

					mapOfEntries.put(function, entry);
				}
			}
		}

		// The layout runs again so the new children get their sizes before the minimum height is
		// set.
		parent.redraw();
		parent.layout();
		parent.update();
		statusComposite.redraw();
		statusComposite.layout();
		statusComposite.update();
		if (statusComposite.getChildren().length != 0) {
			int max = 0;
			for (final Control c : statusComposite.getChildren()) {
				final Composite comp = (Composite) c;
				final int childCount = comp.getChildren().length;
				if (childCount > max) {
					max = childCount;
				}
			}
			// One extra row is added for spacing. For example, columns of 4 and 6 entries give max
			// 7.
			max++;
			scrolledComposite.setMinSize(-1, calculateHeight(max));
		} else {
            scrolledComposite.setMinSize(-1, -1);
		}
	}

	/**
	 * Calculates the height of the given number of entries, adding a tenth of the entry height as spacing.
	 *
	 * @param  max Maximal number of entries.
	 *
	 * @return The complete height.
	 */
	private static int calculateHeight(final int max) {
		// Integer arithmetic: with 10 pixels, hh is 40, plus 40/10 = 44, so max 7 gives 308. The
		// tenth is truncated, so 35 becomes 38.
		int hh = FeedbackController.getInstance().getFeedbackSize().getPixel()*4;
		hh = hh+((hh*1)/10);
		final int h = hh * max;
		return h;
	}
	

	/**
	 * Updates the graphical elements of the {@link #statusComposite} and the {@link #parent}.
	 */
	public void updateUI() {
		parent.redraw();
		parent.layout();
		parent.update();
		statusComposite.redraw();
	}

	/**
	 * Disposes the composites and creates new, empty ones.
	 */
	public void reset() {
		// Requires that createPartControl has already set parent. New composites are created under
		// it with the same setup and theme colors.
		if (statusComposite != null) {
			statusComposite.dispose();
		}
		if (scrolledComposite != null) {
			scrolledComposite.dispose();
		}

		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(statusComposite);
		statusComposite.setLayout(new GridLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		addResizeListener(statusComposite);

		if (ThemeManager.THEME == ETheme.DARK) {
			final var black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
		} else {
			final var background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND");
			statusComposite.setBackground(background);
			scrolledComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
		}
	}
	

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering stops the controller from pushing updates to this disposed view.
		FeedbackController.getInstance().unregisterView(this);
		FeedbackController.getInstance().unregisterAvailabilityView(this);
	}

	@Override
	public void setFocus() {	}


	@Override
	public void updateAvailability(final FeedbackModel model) {		
		// update(model) picks the counts from model.isAlarm() but passes the stored isAlarm to the
		// entries; this method leaves the field unchanged.
		update(model);
		
		final Date d = new Date();
		// In alarm mode the title from the last feedback update is kept.
		if (!isAlarm) {
			setPartName(NLS.bind(Messages.FunctionView_AvailabilityAtTime, formatter.format(d)));
		} 
	}
	
	@Override
	public void setViewTitle(final String title, final boolean isError) {
		if (isError) {
			setPartName(Messages.FeedbackView_Error);
		} else {
			setPartName(title);
		}	
	}

	@Override
	public void load() {
		setViewTitle(Messages.FeedbackModernViewPart_Loading, false);		
	}
	
	@Override
	public void createControl(final FeedbackModel model) {
		// The model argument is ignored; columns always come from FunctionController's current
		// group list.
		createControl(FunctionController.getInstance().getListOfGroups());		
	}
	
	private void update(final FeedbackModel model) {
		// Each value array holds available, not available, feedback yes and feedback no at indexes
		// 0 to 3. Functions missing from the map keep their previous values but are still redrawn.
		final Map<String, Integer[]> data = model.getFunctions();
		if (model.isAlarm()) {
			for (final FunctionStatus function : mapOfEntries.keySet()) {
				if (data.containsKey(function.getFunction())) {
					final Integer[] arr = data.get(function.getFunction());
					function.setFeedbackYes(arr[2]);
					function.setFeedbackNo(arr[3]);
				}
				mapOfEntries.get(function).setStatus(function, isAlarm);
			}
		} else {
			for (final FunctionStatus function : mapOfEntries.keySet()) {
				if (data.containsKey(function.getFunction())) {
					final Integer[] arr = data.get(function.getFunction());
					function.setAvailable(arr[0]);
					function.setNotAvailable(arr[1]);
				}
				mapOfEntries.get(function).setStatus(function, isAlarm);
			}
		}		
	}
	
	@Override
	public void update(final FeedbackModel model, final boolean updateFreeText) {
		// The flag is stored before update so that the entries are redrawn in the new mode.
		isAlarm = model.isAlarm();
		final Date d = new Date();
		update(model);

		if (isAlarm) {
			setPartName(NLS.bind(Messages.FunctionView_FeedbackAtTime, formatter.format(d)));
		} else {
			setPartName(NLS.bind(Messages.FunctionView_AvailabilityAtTime, formatter.format(d)));
		}

	}
}
