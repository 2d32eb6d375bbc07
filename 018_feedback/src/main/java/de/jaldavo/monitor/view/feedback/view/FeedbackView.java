/*
 * Shows the feedback of the current alarm as an Eclipse view part, in one of two layouts chosen by
 * the design preference. createPartControl only stores the parent and registers the view with
 * FeedbackController, and every later change arrives through update. update keeps a
 * name-to-feedback cache and the alarm id, so it can skip a redraw when nothing relevant changed.
 * Otherwise it rebuilds the scroller and content through resetFeedback, then fills it state by
 * state in the order of toSearch. The view is unregistered again in dispose.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.interfaces.IFeedbackView;
import de.jaldavo.monitor.view.utils.ResourceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * Feedback view, which shows the feedback messages graphically.
 */
public class FeedbackView extends ViewPart implements IFeedbackView {

	/** The scrolled composite. */
	private ScrolledComposite scrolledComposite;

	/** The feedback composite. */
	private Composite feedbackComposite;

	/** The parent. */
	private Composite parent;
	
	/**
	 * Group whose name setViewTitle replaces with an error title; it is only touched when it is
	 * non-null and not disposed.
	 */
	private FeedbackGroupComposite defaultGroup;
	
	/**
	 * True selects the painted ListOfPersonEntries layout, false a grid of per-group
	 * FeedbackGroupComposite widgets; the value left by the last resetFeedback also decides how
	 * update sizes the scroll area.
	 */
	private boolean newStyle;
	
	public FeedbackView() {
		// Default until createPartControl and resetFeedback read the design preference.
		newStyle = true;
	}

	/** The offset. */
	private final int offset = 5;

	/** The to search. */
	private final EFeedback[] toSearch = { EFeedback.HERE, EFeedback.YES, EFeedback.TIME, EFeedback.FREE,
			EFeedback.READ, EFeedback.NO, EFeedback.ABSENT };

	/** The current model. */
	private final Map<String, EFeedback> currentModel = new HashMap<>();

	/** The current id. */
	private String currentId = null;

	@Override
	public void createPartControl(Composite parentComposite) {
		// No content is built here; the first update creates it through resetFeedback, and
		// FillLayout makes that scroller fill the whole view.
		parent = parentComposite;
		parent.setLayout(new FillLayout());
		parent.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$
		// A design preference value ending in "1" selects the new painted layout; any other value,
		// including an empty one, selects the grid layout.
		newStyle = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.design").endsWith("1"); //$NON-NLS-1$ //$NON-NLS-2$
		FeedbackController.getInstance().registerView(this);
	}

	/**
	 * Reset feedback: Creates a scroller composite and a feedback composite.
	 */
	private void resetFeedback() {
		// The old content and scroller are disposed before new ones are created, so each rebuild
		// leaves exactly one scroller under the parent instead of stacking them.
		if (feedbackComposite != null) {
			feedbackComposite.dispose();
		}
		if (scrolledComposite != null) {
			scrolledComposite.dispose();
		}
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		// The preference is read again on every rebuild, so a changed design takes effect at the
		// next redraw without reopening the view.
		newStyle = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.feedback.design").endsWith("1"); //$NON-NLS-1$ //$NON-NLS-2$
		if (newStyle) {
			feedbackComposite = new ListOfPersonEntries(scrolledComposite, SWT.NONE);
		} else {
			feedbackComposite = new Composite(scrolledComposite, SWT.NONE);
			feedbackComposite.setLayout(new GridLayout());
		}
		// With both expand flags set, the content fills the viewport, and scrollbars depend only
		// on the minimum size that update sets after filling.
		scrolledComposite.setContent(feedbackComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		feedbackComposite.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$
	}

	@Override
	public void update(FeedbackModel model, boolean updateFreeText) {
		// Without an alarm the view is emptied and the cache cleared; an empty cache skips the
		// comparison below, so the next alarm is always drawn.
		if (!model.isAlarm()) {
			resetFeedback();
			currentModel.clear();
			currentId = null;
			return;
		}

		// Free text updates are ignored here
		if (updateFreeText) {
			return;
		}

		// The comparison runs only after a previous draw. It triggers a redraw in four cases: the
		// alarm id changed (the cache is cleared), a listed person is not cached yet, a cached
		// state differs, or a person is FREE, whose free text is not cached.
		if (currentModel.size() != 0 && currentId != null) {
			boolean hasToBeUpdaded = false;
			if (!currentId.equals(model.getCurrentAlarm())) {
				hasToBeUpdaded = true;
				currentModel.clear();
			}
			for (FeedbackPerson person : model.getListOfPersons()) {
				if (!currentModel.containsKey(person.getName())) {
					hasToBeUpdaded = true;
					break;
				}
				if (currentModel.get(person.getName()) != person.getFeedback()) {
					hasToBeUpdaded = true;
					break;
				}
				if (person.getFeedback() == EFeedback.FREE) {
					hasToBeUpdaded = true;
					break;
				}
			}
			for (FeedbackPerson person : model.getListOfNotFoundPersonsAsList()) {
				if (!currentModel.containsKey(person.getName())) {
					hasToBeUpdaded = true;
					break;
				}
				if (currentModel.get(person.getName()) != person.getFeedback()) {
					hasToBeUpdaded = true;
					break;
				}
			}
			if (!hasToBeUpdaded) {
				Activator.getDefault().getLog()
						.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackView_DontNeedToUpdateView)); //$NON-NLS-1$
				return;
			}
		}

		// When set, READ persons are left out of the view.
		boolean hideRead = Activator.getDefault().getPreferenceStore()
				.getBoolean("de.jaldavo.monitor.view.feedback.hide.readreceived"); //$NON-NLS-1$

		// The cache is refreshed from every group and not-found group. Names are the keys, so when
		// a name occurs twice the state put last wins.
		for (FeedbackPersonGroup group : model.getListOfGroups()) {
			for (FeedbackPerson person : group.getPersons()) {
				currentModel.put(person.getName(), person.getFeedback());
			}
		}
		for (FeedbackPersonGroup group : model.getListOfNotFoundPersons()) {
			for (FeedbackPerson person : group.getPersons()) {
				currentModel.put(person.getName(), person.getFeedback());
			}
		}
		resetFeedback();

		// Counts every drawn person; the new layout derives its scroll height from this count.
		int cnt = 0;
		currentId = model.getCurrentAlarm();
		EFeedback lastFeedbackInIteration = EFeedback.NONE;
		// Iterating states on the outside orders the output by state: all HERE persons first, then
		// YES, TIME, FREE, READ, NO and ABSENT. Within one state, normal groups come before
		// not-found groups. Persons whose state is not in toSearch are never drawn.
		for (EFeedback feedback : toSearch) {

			// NO and ABSENT are shown only when the controller allows showing persons who don't
			// come.
			if ((feedback == EFeedback.NO || feedback == EFeedback.ABSENT)
					&& !FeedbackController.getInstance().showDontCome()) {
				continue;
			} else if (feedback == EFeedback.READ || feedback == EFeedback.RECEIVED) {
				if (hideRead) {
					continue;
				}
			}

			// Function letters and their descriptions from the preferences
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			// Each function letter is the first character of its preference. The matching text is
			// kept so that full function names can be mapped to the same letter.
			char f1 = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.1")).charAt(0); //$NON-NLS-1$
			String f1Str = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.1.text")); //$NON-NLS-1$
			char f2 = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.2")).charAt(0); //$NON-NLS-1$
			String f2Str = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.2.text")); //$NON-NLS-1$
			char f3 = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.3")).charAt(0); //$NON-NLS-1$
			String f3Str = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.3.text")); //$NON-NLS-1$
			char f4 = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.4")).charAt(0); //$NON-NLS-1$
			String f4Str = ((String) store.getString("de.jaldavo.monitor.view.feedback.function.4.text")); //$NON-NLS-1$

			for (FeedbackPersonGroup group : model.getListOfGroups()) {
				FeedbackGroupComposite g = null;
				for (FeedbackPerson person : group.getPersons()) {
					if (person.getFeedback() == feedback) {
						cnt++;
						if (feedbackComposite instanceof ListOfPersonEntries) {
							PersonListEntry personEntry = new PersonListEntry();
							personEntry.setFeedback(feedback);
							personEntry.setName(person.getName());
							if (feedback == EFeedback.FREE) {
								personEntry.setFreeText(person.getFree());
							}

							// A one-character function is compared with the four letters, a longer
							// one with the four texts, and the first match adds its letter. For
							// example, with letter 'X' and text "Xyz", both "X" and "Xyz" add 'X',
							// and unmatched functions are dropped.
							List<String> functions = person.getFunctions();
							for (String function : functions) {
								if (function.length() == 1) {
									if (function.charAt(0) == f1) {
										personEntry.addProperty(f1);
										continue;
									} else if (function.charAt(0) == f2) {
										personEntry.addProperty(f2);
										continue;
									} else if (function.charAt(0) == f3) {
										personEntry.addProperty(f3);
										continue;
									} else if (function.charAt(0) == f4) {
										personEntry.addProperty(f4);
										continue;
									}
								} else if (function.equals(f1Str)) {
									personEntry.addProperty(f1);
									continue;
								} else if (function.equals(f2Str)) {
									personEntry.addProperty(f2);
									continue;
								} else if (function.equals(f3Str)) {
									personEntry.addProperty(f3);
									continue;
								} else if (function.equals(f4Str)) {
									personEntry.addProperty(f4);
									continue;
								}
							}
							((ListOfPersonEntries) feedbackComposite).addPerson(personEntry);
						} else {
							// The group composite is created lazily on the first matching person
							// and reset for every state. Groups without a person in this state get
							// no composite, and a group with persons in several states appears
							// once per state.
							if (g == null) {
								g = new FeedbackGroupComposite(feedbackComposite, SWT.NONE);
								g.setGroupName(group.getName());
								GridData gridData = new GridData();
								gridData.horizontalAlignment = SWT.FILL;
								gridData.grabExcessHorizontalSpace = true;
								g.setLayoutData(gridData);
							}
							if (lastFeedbackInIteration == EFeedback.TIME && feedback == EFeedback.READ) {
								g.addSeperator();
								lastFeedbackInIteration = feedback;
							}
							g.addPerson(person);
						}
					}
				}
				lastFeedbackInIteration = feedback;
			}

			// Same filling as above for the not-found persons, placed after all normal groups of
			// the same state.
			for (FeedbackPersonGroup group : model.getListOfNotFoundPersons()) {
				FeedbackGroupComposite g = null;
				for (FeedbackPerson person : group.getPersons()) {
					if (person.getFeedback() == feedback) {
						cnt++;
						if (feedbackComposite instanceof ListOfPersonEntries) {
							PersonListEntry personEntry = new PersonListEntry();
							personEntry.setFeedback(feedback);
							personEntry.setName(person.getName());
							if (feedback == EFeedback.FREE) {
								personEntry.setFreeText(person.getFree());
							}

							List<String> functions = person.getFunctions();
							for (String function : functions) {
								if (function.length() == 1) {
									if (function.charAt(0) == f1) {
										personEntry.addProperty(f1);
										continue;
									} else if (function.charAt(0) == f2) {
										personEntry.addProperty(f2);
										continue;
									} else if (function.charAt(0) == f3) {
										personEntry.addProperty(f3);
										continue;
									} else if (function.charAt(0) == f4) {
										personEntry.addProperty(f4);
										continue;
									}
								} else if (function.equals(f1Str)) {
									personEntry.addProperty(f1);
									continue;
								} else if (function.equals(f2Str)) {
									personEntry.addProperty(f2);
									continue;
								} else if (function.equals(f3Str)) {
									personEntry.addProperty(f3);
									continue;
								} else if (function.equals(f4Str)) {
									personEntry.addProperty(f4);
									continue;
								}
							}
							((ListOfPersonEntries) feedbackComposite).addPerson(personEntry);
						} else {
							if (g == null) {
								g = new FeedbackGroupComposite(feedbackComposite, SWT.NONE);
								g.setGroupName(group.getName());
								GridData gridData = new GridData();
								gridData.horizontalAlignment = SWT.FILL;
								gridData.grabExcessHorizontalSpace = true;
								g.setLayoutData(gridData);
							}
							if (lastFeedbackInIteration == EFeedback.TIME && feedback == EFeedback.READ) {
								g.addSeperator();
								lastFeedbackInIteration = feedback;
							}
							g.addPerson(person);
						}
					}
				}
				lastFeedbackInIteration = feedback;
			}
		}

		// Repaints the new widgets right away and lays out the parent, so children have real sizes
		// before the scroll height is summed below.
		feedbackComposite.redraw();
		feedbackComposite.update();
		parent.redraw();
		parent.update();
		if (!parent.isDisposed()) {
			parent.layout();
		}

		// In the old layout the height is the sum of the child heights plus 5 px per child; for
		// example, three children of 40 px give 120 + 15 = 135. In the new layout each person
		// takes pixel*2 + 5, so with pixel 20 and four persons the height is 4 * 45 = 180.
		if (cnt != 0) {
			if (!newStyle) {
				int y = 0;
				for (Control c : feedbackComposite.getChildren()) {
					// In the old layout every child of the content is a FeedbackGroupComposite,
					// which makes the cast hold.
					Composite comp = (Composite) c;
					y += comp.getSize().y;
				}
				scrolledComposite.setMinSize(-1, y + (feedbackComposite.getChildren().length * offset));
			} else {
				scrolledComposite.setMinSize(-1, cnt * ((FeedbackController.getInstance()
						.getFeedbackSize().getPixel() * 2) + offset));
			}
		} else {
			// With nobody drawn, the minimum size is reset and the content only fills the
			// viewport.
			scrolledComposite.setMinSize(-1, -1);
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void load() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Undoes the registration made in createPartControl.
		FeedbackController.getInstance().unregisterView(this);
	}

	@Override
	public void createControl(FeedbackModel model) {
	}

	@Override
	public void setViewTitle(String title, boolean isError) {
		// An error sets the error part name and writes the title into defaultGroup; a non-error
		// call restores only the part name and leaves the group name as it was.
		if (isError)  {
			setPartName(Messages.FeedbackView_Error);
			if (defaultGroup != null && !defaultGroup.isDisposed()) {
				defaultGroup.setGroupName(title);
				defaultGroup.redraw();
			}
			
		} else {
			setPartName(Messages.FeedbackView_Title);
		}
	}

}
