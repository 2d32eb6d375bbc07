/*
 * An Eclipse view part that shows the persons of the controller's feedback model as side-by-side
 * columns of painted entries, with one or more columns per group, and keeps them current as the
 * controller reports changes. createPartControl builds a vertical sash with a scrolled area above
 * a not-found button. It restores two toggles from a per-view XML file, or else from the memento,
 * adds menu and toolbar actions, and registers the view with FeedbackController. createControl
 * disposes every earlier column and painter and rebuilds them. update only refreshes the title and
 * the not-found hint, and repaints painters that already exist, which it finds through
 * mapOfEntries. Both check actions and updateAvailability lead back to createControl, and the
 * actions then persist the toggles through saveViewSettings.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSize;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;
import de.jaldavo.monitor.view.feedback.data.interfaces.IAvailabilityView;
import de.jaldavo.monitor.view.feedback.data.interfaces.IFeedbackView;
import de.jaldavo.monitor.view.feedback.view.Messages;
import de.jaldavo.monitor.view.feedback.view.adapter.ResizePersonFeedbackListener;
import de.jaldavo.monitor.view.feedback.view.persons.helper.AdditionalColumnsCalculator;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FeedbackPersonView extends ViewPart implements IFeedbackView, IAvailabilityView {
	/**
	 * Static, so every open instance of this view shares it; createControl overwrites it from the
	 * feedback size before each build.
	 */
	private static int height = 50;
	/**
	 * Also static; createControl fills it from the groupSize preference, and group name rows and
	 * header rows get half of it.
	 */
	private static int headerHeight = 50;

	/**
	 * Orders the persons inside each block between header entries when sort runs.
	 */
	private static AvailabilityComperator comparator = new AvailabilityComperator();

	private Composite parent;
	private Composite statusComposite;
	private SashForm sash;

	private org.eclipse.swt.widgets.Button btnNotFound;
	private Action actNotFound;
	private String txtNotFound;
	/**
	 * Null when the model reports no missing persons; the action and the button listener both
	 * return early in that case.
	 */
	private List<FeedbackPerson> lstNotFound;
	/**
	 * The button's handler, which builds the same dialog as actNotFound.
	 */
	private final NotFoundSelectionListener listener = new NotFoundSelectionListener();
	private ScrolledComposite scrolledComposite;

	private Action hideNotAvailableAction;
	private Action automaticallySplitColumnsAction;

	private boolean automaticallySplitColumns = false;
	private boolean showFunctions = true;
	private IMemento memento;
	private boolean hideNotAvailable = false;
	private boolean sortAfterAvailability = false;
	/**
	 * The first weight goes to the scrolled area and the second to the not-found button, so the
	 * button starts with no space; update switches to 95/5 when persons are missing.
	 */
	private final int[] weights = {100, 0};
	/**
	 * Filled by addToComposite for non-header persons only. createControl clears it and disposes
	 * its painters on every build, and update uses it to redraw without rebuilding.
	 */
	private final Map<FeedbackPerson, FeedbackPersonPainter> mapOfEntries = new HashMap<>();
	/**
	 * Every column composite from the last build, disposed at the start of the next build.
	 */
	private final List<FeedbackPersonGroupComposite> listOfGroupingComposite = new ArrayList<>();

	/**
	 * Column height limit. It is taken from the parent's bounds on the first build that finds it
	 * still zero; while it stays 0 the column break in createControl never fires.
	 */
	private int maxHeight = 0;
	private ResizePersonFeedbackListener resizeListener;
	private AdditionalColumnsCalculator columnCalculator = new AdditionalColumnsCalculator();

	/**
	 * ID des Views für die Erweiterungspunkte
	 */
	public final static String ID = "de.jaldavo.monitor.view.feedback.view.new"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parentComp) {
		// Kept so later builds can read its bounds and force a layout pass.
		parent = parentComp;
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		sash = new SashForm(parent, SWT.VERTICAL);

		// Scroll bars exist only when the showScroll preference is true; otherwise the
		// ScrolledComposite gets no bars.
		scrolledComposite = new ScrolledComposite(sash, Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showScroll") ? SWT.H_SCROLL | SWT.V_SCROLL : SWT.NONE); //$NON-NLS-1$
		// The button is the sash's second child, so it receives the second entry of weights.
		btnNotFound = new Button(sash, SWT.PUSH);
		btnNotFound.setText(Messages.FeedbackModernViewPart_NotFoundHint);
		btnNotFound.addSelectionListener(listener);
		// Called after both children exist, because SashForm needs one weight per child.
		sash.setWeights(weights);

		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		statusComposite.setLayout(new FormLayout());

		// The listener is handed both composites; createControl later calls it to decide whether
		// scroll bars are needed after the content is laid out.
		resizeListener = new ResizePersonFeedbackListener(statusComposite, scrolledComposite);
		statusComposite.addControlListener(resizeListener);
		scrolledComposite.setContent(statusComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

	    // A settings file takes precedence; the memento is read only when no file exists or
	    // loading it failed.
	    boolean loadedFromSettingsFile = loadViewSettings();

		if( !loadedFromSettingsFile ) {
			if (null != memento && null != memento.getChild("persons")) { //$NON-NLS-1$
				hideNotAvailable = memento.getChild("persons").getBoolean("hideNotAvailable"); //$NON-NLS-1$
  			      // IMemento.getBoolean returns a Boolean that is null for a missing key, so this
  			      // check keeps the default false instead of unboxing null.
  			      if (null != memento.getChild("persons").getBoolean("automaticallySplitColumns")) { //$NON-NLS-1$
					automaticallySplitColumns = memento.getChild("persons").getBoolean("automaticallySplitColumns"); //$NON-NLS-1$
				}
			}
		}

        if (ThemeManager.THEME ==  ETheme.DARK) {
        	Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
            parentComp.setBackground(black);
            statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
        } else {
        	Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"); //$NON-NLS-1$
        	statusComposite.setBackground(background);
        	statusComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
        }

		// The first build runs after the toggles are restored, so hideNotAvailable and
		// automaticallySplitColumns already hold the saved values.
		createControl(FeedbackController.getInstance().getModel());

		IActionBars bars = getViewSite().getActionBars();

		// Opens another instance of this view with the current millisecond time as its secondary
		// id. Because the settings file name contains that id, each copy stores its own toggles.
		Action duplicate = new Action() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					page.showView(ID,
							String.valueOf(System.currentTimeMillis()),
							IWorkbenchPage.VIEW_VISIBLE);
				} catch (PartInitException e) {
					Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", //$NON-NLS-1$
							Messages.FeedbackPersonView_CouldNotDuplicate, e));
				}

			}
		};
		duplicate.setText(Messages.FeedbackPersonView_Duplicate);
		duplicate.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("de.jaldavo.monitor.view.feedback", "icons/copy_edit_co.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		bars.getMenuManager().add(duplicate);


		hideNotAvailableAction = new Action(Messages.FeedbackPersonView_HideNotAvailable, IAction.AS_CHECK_BOX) {
			public void run() {
				// Reads the new check state, pushes it into the calculator, rebuilds the columns
				// with it and then writes both toggles to disk.
				hideNotAvailable =  hideNotAvailableAction.isChecked();
				columnCalculator.setHideNotAvailable(hideNotAvailable);
			    createControl(FeedbackController.getInstance().getModel());
			    saveViewSettings();
			}
		};
		bars.getMenuManager().add(hideNotAvailableAction);
		// Shows the restored state in the menu.
		hideNotAvailableAction.setChecked(hideNotAvailable);

		automaticallySplitColumnsAction = new Action(Messages.FeedbackPersonView_ColumnGenerating, IAction.AS_CHECK_BOX) {
			public void run() {
				// Switching column splitting needs a full rebuild, because column count and widths
				// depend on it.
				automaticallySplitColumns =  automaticallySplitColumnsAction.isChecked();
		    	createControl(FeedbackController.getInstance().getModel());
		    	saveViewSettings();
			}
		};
		bars.getMenuManager().add(automaticallySplitColumnsAction);
		automaticallySplitColumnsAction.setChecked(automaticallySplitColumns);

		// A toolbar warning button that stays disabled until update finds missing persons.
		actNotFound = new Action(Messages.FeedbackPersonView_NoHints, IAction.AS_PUSH_BUTTON) {
			public void run() {
				if (null == lstNotFound || lstNotFound.size() == 0) {
					return;
				}
				StringBuffer buf = new StringBuffer(Messages.FeedbackModernViewPart_NotFoundPersonsMessagePart1);
				for (FeedbackPerson s : lstNotFound) {
					buf.append("- '" + s.getName() + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.FeedbackModernViewPart_NotFoundPersonsTitle, buf.toString());
			}
		};

		actNotFound.setImageDescriptor(Activator.getDefault().getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_WARN_TSK));
		actNotFound.setEnabled(false);
		bars.getToolBarManager().add(actNotFound);

		// Registration comes last so controller callbacks only arrive once every widget and action
		// exists.
		FeedbackController.getInstance().registerView(this);
		FeedbackController.getInstance().registerAvailabilityView(this);
	}

	/**
	 * Writes both toggles as XML into the plugin state location. The file is named after the
	 * class's simple name, plus an underscore and the secondary id for duplicated views, for
	 * example FeedbackPersonView_42.xml. An IOException is logged and not rethrown.
	 */
	private void saveViewSettings() {
	    final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.feedback"); //$NON-NLS-1$
	    settings.put("hideNotAvailable", hideNotAvailable);
	    settings.put("automaticallySplitColumns", automaticallySplitColumns);

	    final IPath stateLocation = Activator.getDefault().getStateLocation();

	    final String secondaryId = this.getViewSite().getSecondaryId();
	    String fileName = this.getClass().getSimpleName().concat(".xml");

        if (secondaryId != null) {
            fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
        }

        final File path = stateLocation.append(fileName).toFile();

        try {
            settings.save(path.getAbsolutePath());
        } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackPersonView_CouldNotSave, e)); //$NON-NLS-1$
        }
	}

   /**
    * Builds the same file name as saveViewSettings. It returns true only when that file exists and
    * loads without an IOException, and on that path it also sets both toggles.
    */
   private boolean loadViewSettings() {
       final IPath stateLocation = Activator.getDefault().getStateLocation();

       final String secondaryId = this.getViewSite().getSecondaryId();
       String fileName = this.getClass().getSimpleName().concat(".xml");

       if (secondaryId != null) {
           fileName = String.format("%s_%s.xml", this.getClass().getSimpleName(), secondaryId);
       }

       final File path = stateLocation.append(fileName).toFile();

       if (path.exists() && path.isFile()) {
           final DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.feedback"); //$NON-NLS-1$

           try {
               settings.load(path.getAbsolutePath());
               hideNotAvailable = settings.getBoolean("hideNotAvailable");
               automaticallySplitColumns = settings.getBoolean("automaticallySplitColumns");
               return true;
           } catch (IOException e) {
               Activator.getDefault().getLog().log(
                       new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackPersonView_CouldNotLoad, e)); //$NON-NLS-1$
           }
           return false;
       }
       return false;
  }

	@Override
	public void init(IViewSite site, IMemento mem) throws PartInitException {
		// Stored before createPartControl runs, which reads it when no settings file is found.
		memento = mem;
		super.init(site, mem);
	}

	@Override
	public void createControl(FeedbackModel model) {
		showFunctions = FeedbackController.getInstance().showFunctions();
		EFeedbackSize size = FeedbackController.getInstance().getFeedbackSize();
		// Maps the controller's feedback size to a base row height; heightCurrent adds 20, so
		// MEDIUM gives 40 and then 60.
		switch (size) {
		case SMALL:
			height = 30;
			break;
		case MEDIUM:
			height = 40;
			break;
		case LARGE:
			height = 65;
			break;
		case HUGE:
			height = 140;
			break;
		default:
			height = 50;
			break;
		}
		int heightCurrent = height + 20;

		// Parses the groupSize preference after trimming it: " 80 " gives 80, while 0, a negative
		// value or unparseable text gives 60, and only the unparseable case is logged.
		try {
			String groupSize = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.modern.groupSize"); //$NON-NLS-1$
			headerHeight = Integer.parseInt(groupSize.trim());
			if (headerHeight <= 0) {
				headerHeight = 60;
			}
		} catch (NumberFormatException e) {
			headerHeight = 60;
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackPersonView_InvalidNumber, Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.modern.groupSize")))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Must run before any columnCalculator query, so the calculator sees the current hide
		// flag, function flag and header height.
		updateHelper();

		for (FeedbackPersonGroupComposite g : listOfGroupingComposite) {
			if (!g.isDisposed()) {
				g.dispose();
			}
		}

		listOfGroupingComposite.clear();
		// Painters are children of the group composites disposed above, so many are already
		// disposed here; the check skips those.
		for (FeedbackPerson unit : mapOfEntries.keySet()) {
			FeedbackPersonPainter e = mapOfEntries.get(unit);
			if (e.isDisposed()) {
				continue;
			}
			e.dispose();
		}
		mapOfEntries.clear();

		Control firstOne = null;
		boolean showGroupname = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showGroupName"); //$NON-NLS-1$
		int nbrOfComposites = 0;

		// Counts columns across all groups. For 3 columns, 100 / 3 gives 33 percent per column.
		int listOfGroupsSize = calculateNbrOfFeedbackPersonGroups(model, showGroupname, heightCurrent);
		int percent = listOfGroupsSize > 0 ? (int)Math.ceil(100 / listOfGroupsSize) : 100;

		if (maxHeight == 0) {
			maxHeight  = parent.getBounds().height;
		}

		for (int i = 0; i < model.getListOfGroups().size(); i++) {
			int nbrOfGroups = 1;
			FeedbackPersonGroup group = model.getListOfGroups().get(i);
			String headerTitle = group.getName();
			// A group spans several columns only when splitting is switched on and the calculator
			// finds it taller than maxHeight; otherwise it gets exactly one column.
			if (columnCalculator.isGroupToLarge(group, maxHeight, showGroupname, heightCurrent) && automaticallySplitColumns) {
				nbrOfGroups = columnCalculator.calculateNbrOfComposites(group, maxHeight, showGroupname, heightCurrent);
			}

			List<FeedbackPerson> persons = new ArrayList<>();
			// Copied so that sorting and filtering never change the group's own list.
			persons.addAll(group.getPersons());

			if (sortAfterAvailability) {
				persons = sort(persons);
			}
			// Shared across the columns of one group, so each column continues at the person where
			// the previous column stopped.
			int index = 0;

			for (int ii = 0; ii < nbrOfGroups; ii++) {
				int currentHeightOfGroupingComposite = 0;
				final FeedbackPersonGroupComposite groupingComposite = new FeedbackPersonGroupComposite(statusComposite);
				FormData formData = new FormData();
				formData.top = new FormAttachment(0,0);
				formData.bottom = new FormAttachment(100, 0);
				// The first column spans from 0 to percent. Each later column attaches to the
				// right edge of the previous one and ends at percent times its position, and the
				// last column is stretched to 100. With percent 33 the edges fall at 33, 66 and
				// 100.
				if(firstOne == null) {
					formData.left = new FormAttachment(0, 0);
					formData.right = new FormAttachment(percent, 0);
				} else {
					formData.left = new FormAttachment(firstOne, 0, SWT.RIGHT);
					int percentage = percent * (nbrOfComposites + 1);
					if (nbrOfComposites == listOfGroupsSize - 1) {
						percentage = 100;
					}
					formData.right = new FormAttachment(percentage, 0);
				}
				nbrOfComposites++;

				firstOne = groupingComposite;
				groupingComposite.setLayoutData(formData);
				listOfGroupingComposite.add(groupingComposite);

				// Reset for each column, so every column of a group starts with a name row showing
				// the current headerTitle.
				boolean firstEntry = true;
				List<FeedbackPerson> filtered = filter(persons);
				for (; index < filtered.size(); index++) {
					if (showGroupname && firstEntry) {
						GroupNameEntry nameEntry = new GroupNameEntry(groupingComposite, headerHeight / 2, SWT.NONE);
						nameEntry.setName(headerTitle);
						GridData grid = new GridData();
						grid.grabExcessHorizontalSpace = true;
						grid.horizontalAlignment = GridData.FILL;
						grid.heightHint = headerHeight / 2;
						nameEntry.setLayoutData(grid);
						currentHeightOfGroupingComposite += grid.heightHint;
						firstEntry = false;
					}

					FeedbackPerson person = filtered.get(index);
					currentHeightOfGroupingComposite += columnCalculator.calculateHeightForElement(person, heightCurrent);
					// The check runs before the person is added and before index grows, so that
					// person becomes the first entry of the next column.
					if (automaticallySplitColumns && currentHeightOfGroupingComposite > maxHeight && maxHeight != 0) {
						// the person that does not fit starts the next column
						break;
					}

					if (person.getType() == EPersonType.HEADER) {
						// A header entry renames the title, so later columns of the same group
						// show the latest header name instead of the group name.
						headerTitle = person.getName();
					}
					addToComposite(person, groupingComposite, heightCurrent);
				}

				// Once every filtered person is placed, index is reset to 0.
				if (index >= filtered.size()) {
					index = 0; // all persons placed, start over
				}
			}
		}

		// Layout passes run before the scroll check, so the listener sees the new content sizes.
		parent.redraw();
		parent.layout();
		parent.update();

		statusComposite.redraw();
		statusComposite.layout();
		statusComposite.update();

		resizeListener.calculateIfScrollBarsAreNecessary();
	}

	private void addToComposite(FeedbackPerson person, Composite parent,
			int heightCurrent) {
		// Font size to start from, derived from the row height: with a border of b, a
		// heightCurrent of 60 gives 40 - 2b.
		int startFont = heightCurrent - 2 * FeedbackPersonPainter.border - 20;
		// Header persons get only a name row and no map entry, so update never redraws them.
		if (person.getType() == EPersonType.HEADER) {
			final GroupNameEntry nameEntry = new GroupNameEntry(parent, headerHeight / 2, SWT.NONE);
			nameEntry.setName(person.getName());
			GridData grid = new GridData();
			grid.grabExcessHorizontalSpace = true;
			grid.horizontalAlignment = GridData.FILL;
			grid.heightHint = headerHeight / 2;
			nameEntry.setLayoutData(grid);
		} else {
			final FeedbackPersonPainter entry = new FeedbackPersonPainter(parent, person, heightCurrent, startFont, SWT.NONE);
			if (FeedbackController.getInstance().hasFixedFontSize()) {
				entry.setFixedFontSize(FeedbackController.getInstance().getFixedFontSize());
			}
			GridData grid = new GridData();
			grid.grabExcessHorizontalSpace = true;
			grid.horizontalAlignment = GridData.FILL;
			// Rows without function lines are shorter: a heightCurrent of 60 becomes round(46.15)
			// = 46.
			if (!person.hasFunctions() || !showFunctions) {
				grid.heightHint = Math.round(heightCurrent / 1.3f);
			} else {
				grid.heightHint = heightCurrent;
			}
			entry.setLayoutData(grid);
			mapOfEntries.put(person, entry);
		}
	}

	@Override
	public void update(FeedbackModel model, boolean updateFreeText) {
		// The title carries the time of this update, formatted by the controller.
		setViewTitle(Messages.FeedbackPersonView_Persons + FeedbackController.FORMATTER.format(new Date()), false);

		// Nicht gefundene Personen
		int notFound = model.getListOfNotFoundPersonsAsList().size();
		// 0 missing persons shows the plain hint, 1 shows the singular message, and any larger
		// count is bound into the plural message.
		switch (notFound) {
		case 0:
			txtNotFound = Messages.FeedbackModernViewPart_NotFoundHint;
			break;
		case 1:
			txtNotFound = Messages.FeedbackModernViewPart_OnePersonNotFound;
			break;
		default:
			txtNotFound = NLS.bind(Messages.FeedbackModernViewPart_ManyPersonsNotFound, notFound);
		}
		btnNotFound.setText(txtNotFound);
		actNotFound.setText(txtNotFound);
		actNotFound.setEnabled(notFound != 0);
		lstNotFound = notFound != 0 ? model.getListOfNotFoundPersonsAsList() : null;
		// The button gets a share of the sash only when persons are missing and the showUnknown
		// preference is set; otherwise weights hides it again.
		if (notFound != 0 && Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showUnknown")) { //$NON-NLS-1$
			sash.setWeights(new int[] { 95, 05 });
		} else {
			sash.setWeights(weights);
		}

		// Only persons that already have a painter are repainted; a person new to the model
		// appears only after the next createControl.
		for (FeedbackPerson gr : model.getListOfPersons()) {
			if (mapOfEntries.containsKey(gr)) {
				final FeedbackPersonPainter personPainter = mapOfEntries.get(gr);
				if (!personPainter.isDisposed()) {
					personPainter.redraw();
				}
			}
		}

		// The final true also redraws all children within the given area.
		parent.redraw(0, 0, parent.getSize().x, parent.getSize().y, true);
		parent.layout();
		parent.update();

		statusComposite.redraw();
	}

	/**
	 * Copies the view's state into the calculator, which createControl and
	 * calculateNbrOfFeedbackPersonGroups then query.
	 */
	private void updateHelper() {
		columnCalculator.setHideNotAvailable(hideNotAvailable);
		columnCalculator.setDisplayFunctions(showFunctions);
		columnCalculator.setHeaderHeight(headerHeight);
	}

	/**
	 * Replaces the scrolled area and its content with empty new ones; entries appear again only at
	 * the next createControl, whose isDisposed checks cope with the stale widgets still listed.
	 */
	public void reset() {
		if (statusComposite != null) {
			statusComposite.dispose();
		}
		if (scrolledComposite != null) {
			scrolledComposite.dispose();
		}

		scrolledComposite = new ScrolledComposite(sash, Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.modern.showScroll") ? SWT.H_SCROLL | SWT.V_SCROLL : SWT.NONE); //$NON-NLS-1$
		// Keeps the new scrolled area as the first sash child, so the weight order still matches
		// the scrolled area and then the button.
		scrolledComposite.moveAbove(btnNotFound);
		statusComposite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(statusComposite);
		statusComposite.setLayout(new FormLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		resizeListener = new ResizePersonFeedbackListener(statusComposite, scrolledComposite);
		statusComposite.addControlListener(resizeListener);

		if (ThemeManager.THEME ==  ETheme.DARK) {
			Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			statusComposite.setBackground(black);
			scrolledComposite.setBackground(black);
			getViewSite().getShell().setBackground(black);
        } else {
        	Color background = ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"); //$NON-NLS-1$
        	statusComposite.setBackground(background);
        	statusComposite.setBackground(background);
			getViewSite().getShell().setBackground(background);
        }

		sash.setWeights(weights);
	}

	/**
	 * Returns one column per group plus the extra columns of split groups. For example, 3 groups
	 * where one splits into 3 give 3 + 3 - 1 = 5. While statusComposite has no height yet, or
	 * splitting is off, it returns the plain group count.
	 */
	private int calculateNbrOfFeedbackPersonGroups(FeedbackModel model, boolean showGroupname, int heightCurrent) {
		int listOfGroupsSize = model.getListOfGroups().size();
		if (statusComposite.getBounds().height == 0 || !automaticallySplitColumns) {
			return listOfGroupsSize;
		}

		int maxHeight = statusComposite.getBounds().height;
		for (int i = 0; i < model.getListOfGroups().size(); i++) {
			FeedbackPersonGroup group = model.getListOfGroups().get(i);
			if (columnCalculator.isGroupToLarge(group, maxHeight, showGroupname, heightCurrent)) {
				int splitted = columnCalculator.calculateNbrOfComposites(group, maxHeight, showGroupname, heightCurrent);
				listOfGroupsSize = listOfGroupsSize + splitted - 1;
			}
		}

		return listOfGroupsSize;
	}

	/**
	 * Returns a new list in the same order that leaves out NOT_AVAILABLE persons while
	 * hideNotAvailable is set.
	 */
	private List<FeedbackPerson> filter(List<FeedbackPerson> notFiltered) {
		List<FeedbackPerson> filtered = new ArrayList<FeedbackPerson>();

		for (FeedbackPerson p : notFiltered) {
			if (hideNotAvailable && p.getAvailability() == EAvailability.NOT_AVAILABLE) {
				continue;
			}
			filtered.add(p);
		}

		return filtered;
	}

	/**
	 * Headers keep their positions and each block between them is sorted by itself with a stable
	 * sort. For example, A, B, H1, C, D becomes sorted(A, B), H1, sorted(C, D).
	 */
	private static List<FeedbackPerson> sort(List<FeedbackPerson> notSorted) {
		List<FeedbackPerson> sorted = new ArrayList<FeedbackPerson>();
		List<FeedbackPerson> tmp = new ArrayList<FeedbackPerson>();

		for (FeedbackPerson person : notSorted) {
			if (person.getType() == EPersonType.HEADER) {
				Collections.sort(tmp, comparator);
				sorted.addAll(tmp);
				sorted.add(person);
				tmp.clear();
				continue;
			}

			tmp.add(person);
		}

		if (!tmp.isEmpty()) {
			Collections.sort(tmp, comparator);
			sorted.addAll(tmp);
		}

		return sorted;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering stops the controller from calling into disposed widgets.
		FeedbackController.getInstance().unregisterView(this);
		FeedbackController.getInstance().unregisterAvailabilityView(this);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void setViewTitle(String title, boolean isError) {
		String prefix = Messages.FeedbackView_FE2;
		if (isError) {
			// On error the given title is ignored and the error text is shown after the prefix.
			setPartName(NLS.bind("({0}) - {1}", prefix, Messages.FeedbackView_Error)); //$NON-NLS-1$
		} else {
			setPartName(NLS.bind("({0}) - {1}", prefix, title));
		}
	}

	@Override
	public void load() {
		// Shows a loading title until the next update sets the timestamp.
		setViewTitle(Messages.FeedbackModernViewPart_Loading, false);
	}

	@Override
	public void updateAvailability(FeedbackModel model) {
		// A change in availability can change filtering and column splits, so the view does a full
		// rebuild and then runs update for the title and the not-found hint.
		createControl(model);
		update(model, false);
	}

	class NotFoundSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			// Same behaviour as actNotFound: it lists every missing name on its own line in an
			// information dialog.
			if (null == lstNotFound || lstNotFound.size() == 0) {
				return;
			}
			StringBuffer buf = new StringBuffer(Messages.FeedbackModernViewPart_NotFoundPersonsMessagePart1);
			for (FeedbackPerson s : lstNotFound) {
				buf.append("- '" + s.getName() + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.FeedbackModernViewPart_NotFoundPersonsTitle, buf.toString());
		}
	}
}
